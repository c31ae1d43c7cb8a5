/*
 * Draws a field of drifting fog sprites: each particle slot sweeps horizontally across a width by
 * height area, left to right or right to left, in one of verticalPositions evenly spaced lanes.
 * updateData precomputes one textured quad (corners, color, UVs) and the lane spacing. initialize
 * seeds each particle's progress and each copy's lane and direction. draw advances progress by
 * delta, re-rolls lane and direction when a sweep wraps, and offsets the shared quad for each copy
 * before handing it to the Batch. The nested Actor copies scene2d size and bounds changes into the
 * emitter.
 */
package valvarel.effects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.NumberUtils;

public final class FogParticles extends CustomParticleEmitter {
   /**
    * Corners of the particle quad after scaling about the particle origin: 1 bottom-left, 2
    * top-left, 3 top-right, 4 bottom-right; draw adds a per-copy offset to these.
    */
   private float x1;
   private float y1;
   private float x2;
   private float y2;
   private float x3;
   private float y3;
   private float x4;
   private float y4;
   /**
    * Extent of the quad along x and y, measured in updateData; sweeps use it to start and end with
    * the sprite fully past the area edges.
    */
   private float realParticleWidth;
   private float realParticleHeight;
   private float width;
   private float height;
   /**
    * Vertical spacing between lanes, cached by updateData from height, so a new height or lane
    * count changes spacing only after updateData runs again.
    */
   private float positionHeight;
   /**
    * Optional rectangle in emitter-local coordinates; when null, each copy is drawn.
    */
   private Rectangle cullingArea;
   /**
    * One quad in Batch vertex layout: four vertices of five floats each (x, y, packed color, u,
    * v); draw rewrites only positions and colors in place and reuses it for every copy.
    */
   private final float[] textureVertices = new float[20];
   /**
    * Lane count; lane indices are stored as shorts, so the count must fit a short.
    */
   private short verticalPositions = 32000;
   /**
    * Lane index per copy, indexed particle * duplicationCount + copy.
    */
   private final short[] particleVerticalPositions;
   /**
    * Direction per copy, same indexing: true moves left to right as progress grows, false right to
    * left.
    */
   private final boolean[] particleRights;

    /**
     * Both per-copy arrays hold maxParticleCount * duplications entries; initialize and draw index
     * them as i * duplicationCount + k over particleProgresses, which fits only if
     * particleProgresses has maxParticleCount entries and duplicationCount equals duplications.
     */
    public FogParticles(int maxParticleCount, int duplications) {
        super(maxParticleCount, duplications);
        this.particleVerticalPositions = new short[maxParticleCount * duplications];
        this.particleRights = new boolean[maxParticleCount * duplications];
    }

    /**
     * The rectangle is kept by reference, so later edits to it apply on the next draw.
     */
    public void setCullingArea(Rectangle cullingArea) {
        this.cullingArea = cullingArea;
    }

    public Rectangle getCullingArea() {
        return this.cullingArea;
    }

    /**
     * Returns the live array, which draw overwrites every frame.
     */
    public float[] getTextureVertices() {
        return this.textureVertices;
    }

    /**
     * Unlike the Actor's overrides, these only store the size; lane spacing follows height only
     * after the next updateData.
     */
    public void setWidth(float width) {
        this.width = width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return this.width;
    }

    public float getHeight() {
        return this.height;
    }

    /**
     * Spacing follows after updateData, lane choice on the next initialize or sweep wrap; lanes
     * already stored from a larger count keep their old index until then.
     */
    public void setVerticalPositions(short verticalPositions) {
        this.verticalPositions = verticalPositions;
    }

    public short getVerticalPositions() {
        return this.verticalPositions;
    }

    /**
     * With isRepeat true each progress is random in [0, 1), scattering fog across the area as if
     * already running; with false each progress is 0, so a right-moving copy starts off the left
     * edge and a left-moving one off the right. Lanes and directions are re-rolled either way.
     */
    public void initialize(boolean isRepeat) {
        this.updateData();

        float[] particleProgresses = this.particleProgresses;
        short[] particleVerticalPositions = this.particleVerticalPositions;
        int duplicationCount = this.duplicationCount;
        int verticalPositions = this.verticalPositions;
        float maxProgress = isRepeat ? 1.0F : 0.0F;
        int n = particleProgresses.length;

        for (int i = 0; i < n; ++i) {
            particleProgresses[i] = MathUtils.random(0.0F, maxProgress);
            int j = i * duplicationCount;

            for (int nj = j + duplicationCount; j < nj; ++j) {
                this.particleRights[j] = MathUtils.randomBoolean();
                // The float is truncated toward zero, e.g. 12.7 becomes lane 12.
                particleVerticalPositions[j] = (short)((int)MathUtils.random(0.0F, verticalPositions));
            }
        }

    }

    @Override
    public void updateData() {
        super.updateData();
        float[] textureVertices = this.textureVertices;
        float worldOriginX = this.particleOriginX;
        float worldOriginY = this.particleOriginY;
        float fx = -this.particleOriginX;
        float fy = -this.particleOriginY;
        float fx2 = this.particleWidth - this.particleOriginX;
        float fy2 = this.particleHeight - this.particleOriginY;
        // At unit scale the multiplication is skipped; the corners come out the same.
        if (this.particleScaleX != 1.0F || this.particleScaleY != 1.0F) {
            fx *= this.particleScaleX;
            fy *= this.particleScaleY;
            fx2 *= this.particleScaleX;
            fy2 *= this.particleScaleY;
        }

        this.x1 = fx + worldOriginX;
        this.y1 = fy + worldOriginY;
        this.x2 = fx + worldOriginX;
        this.y2 = fy2 + worldOriginY;
        this.x3 = fx2 + worldOriginX;
        this.y3 = fy2 + worldOriginY;
        this.x4 = fx2 + worldOriginX;
        this.y4 = fy + worldOriginY;
        // Bottom corners take getV2 and top corners getV, matching libGDX regions where v grows
        // downward, so the image is drawn upright.
        float u = this.particleRegion.getU();
        float v = this.particleRegion.getV2();
        float u2 = this.particleRegion.getU2();
        float v2 = this.particleRegion.getV();
        int i = 0;
        textureVertices[i++] = this.x1;
        textureVertices[i++] = this.y1;
        // The base colorBits fills the color slots here; draw replaces them with a value whose
        // alpha includes parentAlpha.
        textureVertices[i++] = this.colorBits;
        textureVertices[i++] = u;
        textureVertices[i++] = v;
        textureVertices[i++] = this.x2;
        textureVertices[i++] = this.y2;
        textureVertices[i++] = this.colorBits;
        textureVertices[i++] = u;
        textureVertices[i++] = v2;
        textureVertices[i++] = this.x3;
        textureVertices[i++] = this.y3;
        textureVertices[i++] = this.colorBits;
        textureVertices[i++] = u2;
        textureVertices[i++] = v2;
        textureVertices[i++] = this.x4;
        textureVertices[i++] = this.y4;
        textureVertices[i++] = this.colorBits;
        textureVertices[i++] = u2;
        textureVertices[i++] = v;
        // Scans the x and y of each vertex, stepping by the five-float stride, to track the
        // smallest and largest coordinates.
        float minX = Float.MAX_VALUE;
        float maxX = Float.MIN_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = Float.MIN_VALUE;
        int n = textureVertices.length;

        for(int i1 = 0; i1 < n; i1 += 5) {
            float x = textureVertices[i1];
            float y = textureVertices[i1 + 1];
            if (x < minX) {
                minX = x;
            }

            if (x > maxX) {
                maxX = x;
            }

            if (y < minY) {
                minY = y;
            }

            if (y > maxY) {
                maxY = y;
            }
        }

        this.realParticleWidth = maxX - minX;
        this.realParticleHeight = maxY - minY;
        // Example: height 600, quad height 100 and 32000 lanes give (600 + 200) / 32000 = 0.025
        // per lane, so lane 0 sits one quad height below the area and the top lane at 699.975,
        // about one quad height above its top.
        this.positionHeight = (this.height + this.realParticleHeight * 2.0F) / this.verticalPositions;
    }

    @Override
    public void draw(Batch batch, float parentAlpha, float delta) {
        if (delta != 0.0F) {
            // Example: delta 0.016 with particleDuration 8 adds 0.002, so a full sweep takes 500
            // such frames.
            float deltaProgress = delta / this.particleDuration;
            short verticalPositions = this.verticalPositions;
            float[] particleProgresses = this.particleProgresses;
            short[] particleVerticalPositions = this.particleVerticalPositions;
            boolean[] particleRights = this.particleRights;
            int j = this.duplicationCount;
            Texture particleTexture = this.particleTexture;
            float positionHeight = this.positionHeight;
            float[] textureVertices = this.textureVertices;
            float x1 = this.x1;
            float y1 = this.y1;
            float x2 = this.x2;
            float y2 = this.y2;
            float x3 = this.x3;
            float y3 = this.y3;
            float x4 = this.x4;
            float y4 = this.y4;
            float realParticleWidth = this.realParticleWidth;
            float realParticleHeight = this.realParticleHeight;
            float myX = this.x;
            float myY = this.y;
            // A sweep runs from one quad width left of x to x + width, so totalWidth is the
            // distance covered from progress 0 to 1.
            float minX = this.x - realParticleWidth;
            float minY = this.y - realParticleHeight;
            float totalWidth = realParticleWidth + this.width;
            // The alpha byte is 255 * parentAlpha * color.a truncated, e.g. 0.5 * 1.0 gives 127,
            // shifted into the top byte and combined with colorSolidBits.
            float colorBits = NumberUtils.intToFloatColor(
                (int)(255.0F * parentAlpha * this.color.a) << 24 | this.colorSolidBits
            );
            // Only the color slot of each five-float vertex is set here; positions are written per
            // copy below.
            textureVertices[2] = colorBits;
            textureVertices[7] = colorBits;
            textureVertices[12] = colorBits;
            textureVertices[17] = colorBits;
            int n = particleProgresses.length;

            for(int i = 0; i < n; ++i) {
                float nProgress = particleProgresses[i] + deltaProgress;
                boolean ended = false;
                // Wrapping keeps the overshoot, so 0.95 + 0.1 becomes 0.05 rather than 0, and
                // ended makes all copies of this particle take new lanes and directions.
                if (nProgress >= 1.0F) {
                    nProgress %= 1.0F;
                    ended = true;
                }

                particleProgresses[i] = nProgress;
                float progress = nProgress;
                float myProgress;
                float x;
                float y;
                short position;
                boolean particleRight;
                int nj;
                // The four branches differ only in whether lanes and directions are re-rolled and
                // whether culling is applied; each writes the same vertex slots.
                if (this.cullingArea == null) {
                    if (ended) {
                        j = i * this.duplicationCount;

                        for(nj = j + this.duplicationCount; j < nj; ++j) {
                            // Like initialize, the lane falls in 0..verticalPositions-1.
                            position = (short)MathUtils.random(0, verticalPositions - 1);
                            particleRight = MathUtils.randomBoolean();
                            particleVerticalPositions[j] = position;
                            particleRights[j] = particleRight;
                            // Left-moving copies mirror progress, so at progress 0.25 such a copy
                            // is three quarters of the way across.
                            if (particleRight) {
                                myProgress = progress;
                            } else {
                                myProgress = 1.0F - progress;
                            }

                            // x and y are offsets added to the precomputed corners; minX and minY
                            // already include the emitter position.
                            x = minX + totalWidth * myProgress;
                            y = minY + position * positionHeight;
                            textureVertices[0] = x1 + x;
                            textureVertices[1] = y1 + y;
                            textureVertices[5] = x2 + x;
                            textureVertices[6] = y2 + y;
                            textureVertices[10] = x3 + x;
                            textureVertices[11] = y3 + y;
                            textureVertices[15] = x4 + x;
                            textureVertices[16] = y4 + y;
                            // The same 20-float array is submitted for every copy, so this relies
                            // on the batch consuming the vertices during the call.
                            batch.draw(particleTexture, textureVertices, 0, 20);
                        }
                    } else {
                        // Stored lanes and directions are reused, so a copy keeps its lane for a
                        // whole sweep.
                        j = i * this.duplicationCount;

                        for(nj = j + this.duplicationCount; j < nj; ++j) {
                            position = particleVerticalPositions[j];
                            particleRight = particleRights[j];
                            if (particleRight) {
                                myProgress = progress;
                            } else {
                                myProgress = 1.0F - progress;
                            }

                            x = minX + totalWidth * myProgress;
                            y = minY + position * positionHeight;
                            textureVertices[0] = x1 + x;
                            textureVertices[1] = y1 + y;
                            textureVertices[5] = x2 + x;
                            textureVertices[6] = y2 + y;
                            textureVertices[10] = x3 + x;
                            textureVertices[11] = y3 + y;
                            textureVertices[15] = x4 + x;
                            textureVertices[16] = y4 + y;
                            batch.draw(particleTexture, textureVertices, 0, 20);
                        }
                    }
                } else {
                    // Culling is tested in local coordinates, before the emitter position is added.
                    float cullX = this.cullingArea.x;
                    // A copy is drawn when its box from (x, y) to (x + realParticleWidth, y +
                    // realParticleHeight) touches or overlaps this rectangle.
                    float cullY = this.cullingArea.y;
                    float cullRight = cullX + this.cullingArea.width;
                    float cullTop = cullY + this.cullingArea.height;
                    float localX;
                    float localY;
                    if (ended) {
                        j = i * this.duplicationCount;

                        for(nj = j + this.duplicationCount; j < nj; ++j) {
                            // Re-rolled even for copies that end up culled, so every copy's lane
                            // stays in step with its particle's new sweep.
                            position = (short)MathUtils.random(0, verticalPositions - 1);
                            particleRight = MathUtils.randomBoolean();
                            particleVerticalPositions[j] = position;
                            particleRights[j] = particleRight;
                            if (particleRight) {
                                myProgress = progress;
                            } else {
                                myProgress = 1.0F - progress;
                            }

                            // These offsets omit the emitter position so they compare directly
                            // with the local culling rectangle; myX and myY are added only for
                            // drawn copies.
                            x = -realParticleWidth + totalWidth * myProgress;
                            y = -realParticleHeight + position * positionHeight;
                            if (!(x + realParticleWidth < cullX) && !(x > cullRight) && !(y + realParticleHeight < cullY) && !(y > cullTop)) {
                                localX = x + myX;
                                localY = y + myY;
                                textureVertices[0] = x1 + localX;
                                textureVertices[1] = y1 + localY;
                                textureVertices[5] = x2 + localX;
                                textureVertices[6] = y2 + localY;
                                textureVertices[10] = x3 + localX;
                                textureVertices[11] = y3 + localY;
                                textureVertices[15] = x4 + localX;
                                textureVertices[16] = y4 + localY;
                                batch.draw(particleTexture, textureVertices, 0, 20);
                            }
                        }
                    } else {
                        j = i * this.duplicationCount;

                        for(nj = j + this.duplicationCount; j < nj; ++j) {
                            position = particleVerticalPositions[j];
                            particleRight = particleRights[j];
                            if (particleRight) {
                                myProgress = progress;
                            } else {
                                myProgress = 1.0F - progress;
                            }

                            x = -realParticleWidth + totalWidth * myProgress;
                            y = -realParticleHeight + position * positionHeight;
                            if (!(x + realParticleWidth < cullX) && !(x > cullRight) && !(y + realParticleHeight < cullY) && !(y > cullTop)) {
                                localX = x + myX;
                                localY = y + myY;
                                textureVertices[0] = x1 + localX;
                                textureVertices[1] = y1 + localY;
                                textureVertices[5] = x2 + localX;
                                textureVertices[6] = y2 + localY;
                                textureVertices[10] = x3 + localX;
                                textureVertices[11] = y3 + localY;
                                textureVertices[15] = x4 + localX;
                                textureVertices[16] = y4 + localY;
                                batch.draw(particleTexture, textureVertices, 0, 20);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Scene2d actor wrapping a FogParticles emitter; it ignores input, and each size or bounds
     * change is written into the emitter's fields and sets dirty.
     */
    public static class Actor extends BaseActor<FogParticles> {
        public Actor(FogParticles emitter) {
           super(emitter);
           this.setTouchable(Touchable.disabled);
        }

        /**
         * The emitter's width sets the sweep length on the next draw; its height affects lanes
         * only once updateData runs again.
         */
        @Override
        public void setWidth(float width) {
           super.setWidth(width);
           this.emitter.width = width;
           this.dirty = true;
        }

        @Override
        public void setHeight(float height) {
           super.setHeight(height);
           this.emitter.height = height;
           this.dirty = true;
        }

        @Override
        public void setSize(float width, float height) {
           super.setSize(width, height);
           this.emitter.width = width;
           this.emitter.height = height;
           this.dirty = true;
        }

        /**
         * Deltas are added to the emitter's own size, so it stays equal to the actor's only if
         * both matched before.
         */
        @Override
        public void sizeBy(float width, float height) {
           super.sizeBy(width, height);
           this.emitter.width += width;
           this.emitter.height += height;
           this.dirty = true;
        }

        @Override
        public void sizeBy(float size) {
           super.sizeBy(size);
           this.emitter.width += size;
           this.emitter.height += size;
           this.dirty = true;
        }

        /**
         * Also copies x and y, which draw reads as the emitter position.
         */
        @Override
        public void setBounds(float x, float y, float width, float height) {
           super.setBounds(x, y, width, height);
           this.emitter.x = x;
           this.emitter.y = y;
           this.emitter.width = width;
           this.emitter.height = height;
           this.dirty = true;
        }

        /**
         * isContinues is passed as isRepeat: true scatters fog across the area, false starts every
         * copy at an edge.
         */
        public void initialize(boolean isContinues) {
            this.emitter.initialize(isContinues);
        }
    }
}
