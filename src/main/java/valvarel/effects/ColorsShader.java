/*
 * Holds contrast, light, sepia, dark and grayscale values plus optional night values (intensity,
 * filter, barrier), and uploads them as shader uniforms. Uniform locations are cached once at
 * construction. The night locations are looked up and written only when the compiled program has a
 * "barrier" uniform. Each setter stores its value and calls change(). applyUniforms sends the
 * stored values, and the inherited apply wraps it in begin and end.
 */
package valvarel.effects;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector3;

public final class ColorsShader extends CustomShader {
    private float contrast, light, sepia, dark, grayscale, nightIntensity;
    private float barrier;
    private boolean empty;

    /**
     * Field initializers run after the ShaderProgram constructor has compiled the sources, so
     * hasUniform can already query the linked program here.
     */
    private final boolean hasBarrier = hasUniform("barrier");
    /**
     * These three locations are assigned only when hasBarrier is true; otherwise they keep their
     * default of 0 and are never used.
     */
    private int nightIntensityLocation;
    private int barrierLocation;
    private int nightFilterLocation;
    private final int contrastLocation;
    private final int lightLocation;
    private final int sepiaLocation;
    private final int darkLocation;
    private final int grayscaleLocation;

    private Vector3 nightFilter;

    public ColorsShader(FileHandle vertexFile, FileHandle fragmentFile) {
        super(vertexFile.readString(), fragmentFile.readString());
        if (hasBarrier) {
            nightIntensityLocation = getUniformLocation("nightIntensity");
            barrierLocation = getUniformLocation("barrier");
            nightFilterLocation = getUniformLocation("nightFilter");
        }
        contrastLocation = getUniformLocation("contrastIntensity");
        lightLocation = getUniformLocation("lightIntensity");
        sepiaLocation = getUniformLocation("sepiaIntensity");
        darkLocation = getUniformLocation("darkIntensity");
        grayscaleLocation = getUniformLocation("grayscaleIntensity");
    }

    /**
     * The night setters skip change() when the program has no barrier uniform, because
     * applyUniforms never sends their values in that case.
     */
    public void setNightIntensity(float nightIntensity) {
        this.nightIntensity = nightIntensity;
        if (hasBarrier) change();
    }

    public float getNightIntensity() {
        return nightIntensity;
    }

    public void setNightFilter(Vector3 nightFilter) {
        this.nightFilter = nightFilter;
        if (hasBarrier) change();
    }

    public Vector3 getNightFilter() {
        return nightFilter;
    }

    public void setBarrier(float barrier) {
        this.barrier = barrier;
        if (hasBarrier) change();
    }

    public float getBarrier() {
        return barrier;
    }

    public boolean hasBarrier() {
        return hasBarrier;
    }

    public final void setContrast(float contrast) {
        this.contrast = contrast;
        change();
    }

    public final float getContrast() {
        return contrast;
    }

    public final void setLight(float light) {
        this.light = light;
        change();
    }

    public final float getLight() {
        return light;
    }

    public final void setSepia(float sepia) {
        this.sepia = sepia;
        change();
    }

    public final float getSepia() {
        return sepia;
    }

    public final void setDark(float dark) {
        this.dark = dark;
        change();
    }

    public final float getDark() {
        return dark;
    }

    public final void setGrayscale(float grayscale) {
        this.grayscale = grayscale;
        change();
    }

    public final float getGrayscale() {
        return grayscale;
    }

    public boolean isEmpty() {
        return empty;
    }

    /**
     * Zeroes every value and drops the filter; empty becomes false again only after an
     * applyUniforms call that reaches its last line.
     */
    public void reset() {
        contrast = light = sepia = dark = grayscale = barrier = nightIntensity = 0f;
        empty = true;
        nightFilter = null;
        change();
    }

    @Override
    protected void applyUniforms() {
        setUniformf(contrastLocation, contrast);
        setUniformf(lightLocation, light);
        setUniformf(sepiaLocation, sepia);
        setUniformf(darkLocation, dark);
        setUniformf(grayscaleLocation, grayscale);
        // nightIntensity is sent before the filter check, so it reaches the shader even when
        // nightFilter is null.
        if (hasBarrier) setUniformf(nightIntensityLocation, nightIntensity);
        if (hasBarrier) {
            // With no filter, the return skips the filter and barrier uniforms and leaves empty
            // unchanged, so a reset shader still reports empty.
            if (nightFilter == null) return;
            setUniformf(nightIntensityLocation, nightIntensity);
            setUniformf(nightFilterLocation, nightFilter);
            setUniformf(barrierLocation, barrier);
        }
        empty = false;
    }
}
