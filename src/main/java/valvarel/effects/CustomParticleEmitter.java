/*
 * Base for particle emitters that keep one progress value per unique particle and draw each one
 * duplicationCount times; subclasses implement draw. It holds the shared drawing state: position,
 * particle size, origin, rotation, scale, duration, region and color. updateData packs the color
 * into a float batch color and an RGB int. BaseActor wraps an emitter as a non-touchable scene2d
 * actor: color changes mark it dirty, act repacks and records the frame delta, and draw passes
 * position, combined alpha and that delta.
 */
package valvarel.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.NumberUtils;

import galmetia.scene.XActor;

public abstract class CustomParticleEmitter {
    public static final int SPRITE_SIZE = 20;

    protected final Color color = new Color(1f, 1f, 1f, 1f);

    protected float x, y;
    protected float particleWidth, particleHeight;
    protected float particleOriginX, particleOriginY, particleRotation;
    protected float particleScaleX = 1f, particleScaleY = 1f;

    protected float particleDuration;
    protected float colorBits;
    /**
     * Holds 0x00BBGGRR without alpha; colorBits is the same colour with alpha, packed as a float
     * for Batch vertices.
     */
    protected int colorSolidBits;

    protected TextureRegion particleRegion;
    protected Texture particleTexture;

    protected final int duplicationCount;
    /**
     * Its length is the unique particle count; the total drawn count multiplies it by
     * duplicationCount.
     */
    protected final float[] particleProgresses;

    public CustomParticleEmitter(int particleCount, int duplicationCount) {
        // The product must exceed 1: 1×1 or any zero count is rejected, while 1×2 and 2×1 are
        // accepted.
        if (particleCount * duplicationCount <= 1) {
            throw new IllegalArgumentException("particleCount * duplicationCount has to be greater than 1.");
        }
        this.duplicationCount = duplicationCount;
        particleProgresses = new float[particleCount];
    }

    public int getParticleCount() {
        // For example, 10 unique particles with duplication 3 give 30 drawn particles.
        return particleProgresses.length * duplicationCount;
    }

    public int getUniqueParticleCount() {
        return particleProgresses.length;
    }

    public int getDuplicationCount() {
        return duplicationCount;
    }

    /**
     * The texture is cached so subclasses need no getTexture call per draw; a null region fails
     * here with a NullPointerException.
     */
    public void setParticleRegion(TextureRegion particleRegion) {
        this.particleRegion = particleRegion;
        particleTexture = particleRegion.getTexture();
    }

    public TextureRegion getParticleRegion() {
        return particleRegion;
    }

    public Texture getParticleTexture() {
        return particleTexture;
    }

    /**
     * Copies the values into the emitter's own Color; the packed bits stay stale until updateData
     * runs.
     */
    public void setColor(Color color) {
        this.color.set(color);
    }

    public void setColor(float r, float g, float b, float a) {
        this.color.set(r, g, b, a);
    }

    public Color getColor() {
        return color;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setParticleRotation(float particleRotation) {
        this.particleRotation = particleRotation;
    }

    public float getParticleRotation() {
        return particleRotation;
    }

    public void setParticleWidth(float particleWidth) {
        this.particleWidth = particleWidth;
    }

    public void setParticleHeight(float particleHeight) {
        this.particleHeight = particleHeight;
    }

    public void setParticleSize(float particleWidth, float particleHeight) {
        this.particleWidth = particleWidth;
        this.particleHeight = particleHeight;
    }

    public float getParticleWidth() {
        return particleWidth;
    }

    public float getParticleHeight() {
        return particleHeight;
    }

    public void setParticleScaleX(float particleScaleX) {
        this.particleScaleX = particleScaleX;
    }

    public void setParticleScaleY(float particleScaleY) {
        this.particleScaleY = particleScaleY;
    }

    public float getParticleScaleX() {
        return particleScaleX;
    }

    public float getParticleScaleY() {
        return particleScaleY;
    }

    public void setParticleScale(float particleScale) {
        particleScaleX = particleScale;
        particleScaleY = particleScale;
    }

    public void setParticleScale(float particleScaleX, float particleScaleY) {
        this.particleScaleX = particleScaleX;
        this.particleScaleY = particleScaleY;
    }

    public void setParticleDuration(float particleDuration) {
        this.particleDuration = particleDuration;
    }

    public float getParticleDuration() {
        return particleDuration;
    }

    public void setParticleOriginX(float particleOriginX) {
        this.particleOriginX = particleOriginX;
    }

    public void setParticleOriginY(float particleOriginY) {
        this.particleOriginY = particleOriginY;
    }

    public void setParticleOrigin(float particleOriginX, float particleOriginY) {
        this.particleOriginX = particleOriginX;
        this.particleOriginY = particleOriginY;
    }

    public float getParticleOriginX() {
        return particleOriginX;
    }

    public float getParticleOriginY() {
        return particleOriginY;
    }

    /**
     * Needs a region even though only the colour is packed, so a missing region surfaces on the
     * first update.
     */
    public void updateData() {
        if (particleRegion == null) throw new RuntimeException("particleRegion cannot be null.");

        // Each channel is truncated, not rounded. For (1, 0.5, 0, 1): r=255, g=127, b=0 give
        // 0x00007FFF, and alpha 255 gives 0xFF007FFF.
        colorSolidBits = ((int) (color.b * 255));
        colorSolidBits = (colorSolidBits << 8) | ((int) (color.g * 255));
        colorSolidBits = (colorSolidBits << 8) | ((int) (color.r * 255));

        int alphaBits = ((int) (color.a * 255));
        alphaBits = (alphaBits << 24) | colorSolidBits;
        // libGDX intToFloatColor clears the lowest alpha bit, so the packed int always converts to
        // a usable float colour.
        colorBits = NumberUtils.intToFloatColor(alphaBits);
    }

    /**
     * deltaTime is the time recorded by the last act, and parentAlpha already includes the actor's
     * own alpha.
     */
    public abstract void draw(Batch batch, float parentAlpha, float deltaTime);

    public abstract static class BaseActor<T extends CustomParticleEmitter> extends XActor {
        protected float deltaTime;
        /**
         * Starts true so the first act calls updateData; the emitter needs its region set before
         * that first act, or updateData throws.
         */
        protected boolean dirty = true;

        protected final T emitter;

        public BaseActor(T emitter) {
            if (emitter == null) throw new IllegalArgumentException("emitter cannot be null.");

            this.emitter = emitter;
            setTouchable(Touchable.disabled);
        }

        public T getEmitter() {
            return emitter;
        }

        /**
         * Both colour overrides keep the actor and emitter colours equal and request repacking on
         * the next act.
         */
        @Override
        public void setColor(Color color) {
            super.setColor(color);
            emitter.color.set(color);
            dirty = true;
        }

        @Override
        public void setColor(float r, float g, float b, float a) {
            super.setColor(r, g, b, a);
            emitter.color.set(r, g, b, a);
            dirty = true;
        }

        @Override
        public void act(float delta) {
            super.act(delta);

            if (dirty) {
                dirty = false;
                emitter.updateData();
            }
            // Stored for the next draw, which resets it to zero, so a second draw without an act
            // in between advances particles by nothing.
            this.deltaTime = delta;
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            emitter.setPosition(getX(), getY());
            emitter.draw(batch, getColor().a * parentAlpha, deltaTime);
            deltaTime = 0f;
        }
    }
}
