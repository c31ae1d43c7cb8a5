/*
 * Holds a resolution pair and an intensity and uploads them as shader uniforms. Both uniform
 * locations are looked up once, after the ShaderProgram constructor has compiled the sources. Each
 * setter stores its value and calls change(). applyUniforms sends the current values, and the
 * inherited apply wraps that in begin and end.
 */
package valvarel.effects;

import com.badlogic.gdx.files.FileHandle;

public final class FlashShader extends CustomShader {
    private final int resolutionLocation = getUniformLocation("resolution");
    private final int intensityLocation = getUniformLocation("intensity");
    private float resolutionWidth, resolutionHeight;
    private float intensity;

    public FlashShader(FileHandle vertexFile, FileHandle fragmentFile) {
        super(vertexFile.readString(), fragmentFile.readString());
    }

    public final void setResolutionWidth(float resolutionWidth) {
        this.resolutionWidth = resolutionWidth;
        change();
    }

    public final float getResolutionWidth() {
        return resolutionWidth;
    }

    public final void setResolutionHeight(float resolutionHeight) {
        this.resolutionHeight = resolutionHeight;
        change();
    }

    public final float getResolutionHeight() {
        return resolutionHeight;
    }

    /**
     * Sets both dimensions with a single change() call instead of two.
     */
    public final void setResolution(float resolutionWidth, float resolutionHeight) {
        this.resolutionWidth = resolutionWidth;
        this.resolutionHeight = resolutionHeight;
        change();
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        change();
    }

    public final float getIntensity() {
        return intensity;
    }

    @Override
    protected void applyUniforms() {
        // Width and height go as one two-component uniform.
        setUniformf(resolutionLocation, resolutionWidth, resolutionHeight);
        setUniformf(intensityLocation, intensity);
    }
}
