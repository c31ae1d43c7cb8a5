/*
 * A libGDX TextureRegion with a preferred display size that is kept apart from its pixel bounds.
 * Each constructor seeds that size from the texture, region or explicit width and height, and the
 * setters can override it later. The integer-metrics flag is only stored and returned here;
 * XTextureRegionFetcher sets it to match how it rounded the size.
 */
package galmetia.resources;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class XTextureRegion extends TextureRegion {
    /**
     * Defaults to 0 when the no-argument constructor is used or a null texture or region is
     * passed.
     */
    private float prefWidth;
    private float prefHeight;

    private boolean usesIntMetrics;

    public XTextureRegion() {

    }
    public XTextureRegion(Texture texture) {
        super(texture);
        if (texture != null) {
            this.prefWidth = texture.getWidth();
            this.prefHeight = texture.getHeight();
        }
    }
    public XTextureRegion(Texture texture, int width, int height) {
        super(texture, width, height);
        this.prefWidth = width;
        this.prefHeight = height;
    }
    /**
     * The preferred size is the given width and height as passed, not a value derived from the
     * texture.
     */
    public XTextureRegion(Texture texture, int x, int y, int width, int height) {
        super(texture, x, y, width, height);
        this.prefWidth = width;
        this.prefHeight = height;
    }
    /**
     * Width and height come from the region size computed from the UV coordinates, so fractional
     * UVs give the rounded pixel size.
     */
    public XTextureRegion(Texture texture, float u, float v, float u2, float v2) {
        super(texture, u, v, u2, v2);
        if (texture != null) {
            this.prefWidth = this.getRegionWidth();
            this.prefHeight = this.getRegionHeight();
        }
    }
    public XTextureRegion(TextureRegion region) {
        super(region);
        if (region != null) {
            this.prefWidth = this.getRegionWidth();
            this.prefHeight = this.getRegionHeight();
        }
    }
    /**
     * The scale applies only to the preferred size; for example, a 64x32 region at 0.5 gets 32x16
     * while still drawing the full region.
     */
    public XTextureRegion(TextureRegion region, float scale) {
        super(region);
        if (region != null) {
            this.prefWidth = region.getRegionWidth() * scale;
            this.prefHeight = region.getRegionHeight() * scale;
        }
    }
    public XTextureRegion(TextureRegion region, int x, int y, int width, int height) {
        super(region, x, y, width, height);
        this.prefWidth = width;
        this.prefHeight = height;
    }

    public void setPrefWidth(float width) {
        this.prefWidth = width;
    }
    public float getPrefWidth() {
        return prefWidth;
    }

    public void setPrefHeight(float height) {
        this.prefHeight = height;
    }
    public float getPrefHeight() {
        return prefHeight;
    }

    public void setPrefSize(float width, float height) {
        this.prefWidth = width;
        this.prefHeight = height;
    }

    public void setUsesIntMetrics(boolean usesIntMetrics) {
        this.usesIntMetrics = usesIntMetrics;
    }
    public boolean getUsesIntMetrics() {
        return usesIntMetrics;
    }
}
