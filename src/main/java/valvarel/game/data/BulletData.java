package valvarel.game.data;

import valvarel.game.engine.Gun;

import galmetia.resources.ParticleEffectPool;
import galmetia.resources.SoundEffect;
import galmetia.resources.XTextureRegion;

/**
 * Invariant bullet data.
 *
 */
public final class BulletData {
    /**
     * Fields are final but keep the references exactly as passed, so the region, sound and effect
     * pools may be shared by every bullet built from this data.
     */
    public final SoundEffect hitSound;
    public final float explosionSizePercent;
    public final Gun.Bullet.ModifierPool modifierPool;
    public final XTextureRegion region;
    public final ParticleEffectPool traceEffectPool;
    public final ParticleEffectPool hitEffectPool;
    public final ParticleEffectPool monsterHitEffectPool;
    public final ParticleEffectPool monsterHitOverlayEffectPool;


    public final float damage;
    public final float speed;

    /**
     *
     * @param region texture
     * @param damage damage
     * @param speed speed
     * @param modifierPool pool
     * @param explosionSizePercent explosion size percent
     * @param traceEffectPool trace effect
     * @param hitEffectPool hit effect
     * @param monsterHitEffectPool hit monster
     * @param monsterHitOverlayEffectPool hit monster
     * @param hitSound sound
     */
    public BulletData(
            XTextureRegion region, float damage, float speed, Gun.Bullet.ModifierPool modifierPool,
            float explosionSizePercent, ParticleEffectPool traceEffectPool,
            ParticleEffectPool hitEffectPool,
            ParticleEffectPool monsterHitEffectPool, ParticleEffectPool monsterHitOverlayEffectPool,
            SoundEffect hitSound) {
        // Parameters come in a different order from the field declarations; damage and speed, and
        // the four effect pools, are same-typed neighbours that can be swapped without a compile
        // error.
        this.region=region;
        this.speed = speed;
        this.explosionSizePercent = explosionSizePercent;
        this.damage = damage;
        this.modifierPool = modifierPool;
        this.traceEffectPool = traceEffectPool;
        this.hitEffectPool = hitEffectPool;
        this.monsterHitEffectPool = monsterHitEffectPool;
        this.monsterHitOverlayEffectPool = monsterHitOverlayEffectPool;
        this.hitSound = hitSound;
    }
}
