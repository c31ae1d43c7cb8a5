package valvarel.game.data;

import galmetia.resources.ParticleEffectPool;
import galmetia.resources.SoundEffect;

/**
 * GunTubeData invariant data for Gun.
 *
 */
public final class GunTubeData {
    public final BulletData bulletData;
    public final int streamCount;
    public final float angleError;
    public final float layoutStep;
    public final float sessionDelay;
    public final float sessionRest;
    public final int sessionSize;
    public final ParticleEffectPool particleEffectPool;
    public final SoundEffect shootSound;
    public final float screenShake;

    /**
     *
     * @param screenShake screen shake
     * @param bulletData bulletData
     * @param streamCount streamCount
     * @param angleError angleError
     * @param layoutStep layoutStep
     * @param sessionDelay sessionDelay
     * @param sessionRest sessionRest
     * @param sessionSize sessionSize
     * @param particleEffectPool particleEffectPool
     * @param shootSound shootSound
     */
    public GunTubeData(BulletData bulletData, int streamCount, float angleError,
                        float layoutStep, float sessionDelay, float sessionRest,
                        int sessionSize,
                        ParticleEffectPool particleEffectPool, float screenShake, SoundEffect shootSound) {
        // angleError, layoutStep, sessionDelay and sessionRest are consecutive floats. screenShake
        // sits between the pool and the sound, out of field order. A swapped argument still
        // compiles and silently yields wrong values. bulletData is stored by reference and may be
        // shared between tubes.
        this.streamCount = streamCount;
        this.angleError = angleError;
        this.layoutStep = layoutStep;
        this.sessionDelay = sessionDelay;
        this.sessionRest = sessionRest;
        this.sessionSize = sessionSize;
        this.bulletData = bulletData;
        this.particleEffectPool = particleEffectPool;
        this.screenShake = screenShake;
        this.shootSound = shootSound;
    }
}
