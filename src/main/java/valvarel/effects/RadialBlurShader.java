/*
 * Holds the parameters of a radial blur shader and sends them as uniforms. Each setter stores
 * resolution, viewport, center point or intensity and calls change(); applyUniforms writes all
 * four to uniform locations looked up once at construction. The point starts at (0.5, 0.5), the
 * other values at 0 until set.
 */
package valvarel.effects;

import com.badlogic.gdx.files.FileHandle;

public class RadialBlurShader extends CustomShader {
    private float pointX = 0.5F;
    private float pointY = 0.5F;
    private float resolutionWidth;
    private float resolutionHeight;
    private float viewportWidth;
    private float viewportHeight;
    private float intensity;
    /**
     * Field initializers run after the super constructor has built the program from both sources,
     * so the uniform names can be looked up here.
     */
    private final int resolutionLocation = this.getUniformLocation("resolution");
    private final int viewportLocation = this.getUniformLocation("viewport");
    private final int pointLocation = this.getUniformLocation("point");
    private final int intensityLocation = this.getUniformLocation("intensity");

    public RadialBlurShader(FileHandle vertexFile, FileHandle fragmentFile) {
        // Both files are read fully into strings and passed as vertex and fragment source.
        super(vertexFile.readString(), fragmentFile.readString());
    }

    /**
     * Each setter, single or paired, stores its value and then calls change(); getters only return
     * the stored value.
     */
    public void setResolutionWidth(float width) {
        this.resolutionWidth = width;
        this.change();
    }

    public float getResolutionWidth() {
        return this.resolutionWidth;
    }

    public void setResolutionHeight(float height) {
        this.resolutionHeight = height;
        this.change();
    }

    public float getResolutionHeight() {
        return this.resolutionHeight;
    }

    public void setResolution(float width, float height) {
        this.resolutionWidth = width;
        this.resolutionHeight = height;
        this.change();
    }

    public void setViewportWidth(float width) {
        this.viewportWidth = width;
        this.change();
    }

    public float getViewportWidth() {
        return this.viewportWidth;
    }

    public void setViewportHeight(float height) {
        this.viewportHeight = height;
        this.change();
    }

    public float getViewportHeight() {
        return this.viewportHeight;
    }

    public void setViewport(float width, float height) {
        this.viewportWidth = width;
        this.viewportHeight = height;
        this.change();
    }

    public void setPointX(float x) {
        this.pointX = x;
        this.change();
    }

    public float getPointX() {
        return this.pointX;
    }

    public void setPointY(float y) {
        this.pointY = y;
        this.change();
    }

    public float getPointY() {
        return this.pointY;
    }

    public void setPoint(float x, float y) {
        this.pointX = x;
        this.pointY = y;
        this.change();
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
        this.change();
    }

    public float getIntensity() {
        return this.intensity;
    }

    @Override
    protected void applyUniforms() {
        this.setUniformf(this.resolutionLocation, this.resolutionWidth, this.resolutionHeight);
        this.setUniformf(this.viewportLocation, this.viewportWidth, this.viewportHeight);
        this.setUniformf(this.pointLocation, this.pointX, this.pointY);
        this.setUniformf(this.intensityLocation, this.intensity);
    }
}
