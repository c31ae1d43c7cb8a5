package valvarel.util;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;

/**
 * An off-screen buffer whose colour texture is also given as a region the right way up for a
 * y-up camera.
 */
public class FrameBufferExt extends FrameBuffer {
    private final TextureRegion region;

    public FrameBufferExt(Pixmap.Format format, int width, int height, boolean hasDepth) {
        super(format, width, height, hasDepth);
        region = new TextureRegion(getColorBufferTexture());
        region.flip(false, true);
    }

    public TextureRegion getRegion() {
        return region;
    }
}
