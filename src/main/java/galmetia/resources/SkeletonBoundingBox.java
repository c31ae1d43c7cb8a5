/*
 * Measures the world-space axis-aligned bounds of a skeleton's visible region and mesh
 * attachments. scan optionally drops slots through a Filter, refreshes the skeleton's world
 * transform, then hands the slots to the shared Scanner. The resulting size and offset are kept in
 * fields and read through the getters until the next scan. Each instance reuses one scratch slot
 * array, so one box must not be scanned from two places at once.
 */
package galmetia.resources;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;

public class SkeletonBoundingBox {

    /**
     * Returning true from ignore excludes that slot's attachment from the bounds.
     */
    public interface Filter {

        boolean ignore(Skeleton skeleton, Slot slot);
    }
    /**
     * Scanner has no fields, so one shared instance serves every box.
     */
    public static final Scanner SCANNER = new Scanner();
    private final Vector2 size = new Vector2();
    private final Vector2 displacement = new Vector2();
    /**
     * Scratch list filled only when a filter is set, and emptied again at the end of each scan.
     */
    private final Array<Slot> tmpArray = new Array<>();
    private Filter filter;
    public SkeletonBoundingBox(Filter filter) {
        this.filter = filter;
    }

    public SkeletonBoundingBox() {
        this(null);
    }

    public SkeletonBoundingBox setFilter(Filter filter) {
        this.filter = filter;
        return this;
    }
    public Filter getFilter() {
        return filter;
    }

    /**
     * The filtered path copies slot references into tmpArray; the unfiltered path passes the
     * skeleton's own slot array straight through. Pass updateVertices as true unless the
     * attachments' world vertices were already recomputed since the last pose change. Otherwise
     * stale vertices are measured.
     */
    public SkeletonBoundingBox scan(Skeleton skeleton, boolean updateVertices) {
        if (skeleton == null) {
            throw new IllegalArgumentException("skeleton cannot be null.");
        }
        final Array<Slot> tmpArray;
        if (filter != null) {
            tmpArray = this.tmpArray;
            final Array<Slot> slots = skeleton.getSlots();
            for (int i = 0, n = slots.size; i < n; ++i) {
                final Slot slot = slots.get(i);
                if (filter.ignore(skeleton, slot) == false) {
                    tmpArray.add(slot);
                }
            }
        }else {
            tmpArray = skeleton.getSlots();
        }
        // Bone world transforms must be current before attachment vertices are computed from them.
        skeleton.updateWorldTransform();
        final float skeletonX = skeleton.getX();
        final float skeletonY = skeleton.getY();

        SCANNER.scanSize(tmpArray, updateVertices, size, displacement);
        // Adding the skeleton position to the negated minimum gives the skeleton origin's distance
        // from the box's bottom-left corner. For example, vertices spanning x -10..30 and y 5..45
        // with the skeleton at (100, 0) give a 40x40 size and a displacement of (110, -5).
        displacement.x += skeletonX;
        displacement.y += skeletonY;

        // Clears only the scratch list; the skeleton's own slot array is never cleared.
        if (filter != null) {
            tmpArray.clear();
        }
        return this;
    }

    public float getDisplacementX() {
        return displacement.x;
    }
    public float getDisplacementY() {
        return displacement.y;
    }

    public float getWidth() {
        return size.x;
    }
    public float getHeight() {
        return size.y;
    }

    public static final class Scanner {

        /**
         * Merges a per-attachment min/max into a running min/max over all slots. Slots whose
         * attachment is neither a region nor a mesh, including empty slots, are skipped. If no
         * slot contributes, the sentinels remain: the size becomes infinity (|-MAX - MAX|
         * overflows) and the displacement becomes -Float.MAX_VALUE. The size is also written into
         * sizeResultHolder, which is returned.
         */
        public final Vector2 scanSize(Array<Slot> slotsToScan, boolean updateVertices, Vector2 sizeResultHolder, Vector2 displacementResultHolder) {
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
            float maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;

            for (Slot slot : slotsToScan) {
                final Attachment rawAttachment = slot.getAttachment();
                final float[] vertices;

                if (rawAttachment instanceof RegionAttachment) {
                    final RegionAttachment attachment = (RegionAttachment) rawAttachment;
                    // When false, the vertices left by the last update are read as they are.
                    if (updateVertices) {
                        attachment.updateWorldVertices(slot, false);
                    }
                    vertices = attachment.getWorldVertices();
                }else if (rawAttachment instanceof MeshAttachment) {
                    final MeshAttachment attachment = (MeshAttachment) rawAttachment;
                    if (updateVertices) {
                        attachment.updateWorldVertices(slot, false);
                    }
                    vertices = attachment.getWorldVertices();
                }else {
                    continue;
                }

                // Fresh sentinels per attachment, so an empty vertex array leaves the running
                // bounds unchanged.
                float verticeMinX = Float.MAX_VALUE, verticeMinY = Float.MAX_VALUE;
                float verticeMaxX = -Float.MAX_VALUE, verticeMaxY = -Float.MAX_VALUE;
                // each vertex takes five floats, starting with x and y
                for (int i = 0, n = vertices.length; i < n; i += 5) {
                    final float x = vertices[i];
                    final float y = vertices[i + 1];

                    if (x < verticeMinX) {
                        verticeMinX = x;
                    }
                    if (x > verticeMaxX) {
                        verticeMaxX = x;
                    }
                    if (y < verticeMinY) {
                        verticeMinY = y;
                    }
                    if (y > verticeMaxY) {
                        verticeMaxY = y;
                    }
                }

                if (verticeMinX < minX) {
                    minX = verticeMinX;
                }
                if (verticeMaxX > maxX) {
                    maxX = verticeMaxX;
                }
                if (verticeMinY < minY) {
                    minY = verticeMinY;
                }
                if (verticeMaxY > maxY) {
                    maxY = verticeMaxY;
                }
            }

            // Subtracts the running minimum from the running maximum on each axis to get the width
            // and height.
            sizeResultHolder.x = Math.abs(maxX - minX);
            sizeResultHolder.y = Math.abs(maxY - minY);

            // The negated minimum is the offset that moves the box's lower-left corner to the
            // origin.
            displacementResultHolder.x = (-minX);
            displacementResultHolder.y = (-minY);

            return sizeResultHolder;
        }
    }
}
