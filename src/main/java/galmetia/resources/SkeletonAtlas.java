/*
 * Keyed store of Spine skeleton data; dispose empties the map without disposing any entry.
 */
package galmetia.resources;

import com.esotericsoftware.spine.SkeletonData;

public class SkeletonAtlas extends BaseAtlas<SkeletonData> {
    public SkeletonAtlas() {
        this(0);
    }
    public SkeletonAtlas(int size) {
        super(size);
    }

    @Override
    public void dispose() {
        this.getMap().clear();
    }
}
