/*
 * Immutable per-monster record grouping combat values (damage, defense, treasure), Spine skeleton
 * pools with walk animations plus a second variation pair, shadow and footprint sprites, voice
 * sounds, effect pools, dead-body regions, a decal and a blood color. Every field is final and
 * assigned once in the constructor. Arrays, vectors, sprites and the color are stored by
 * reference, so code that later changes one of those objects changes what this record exposes, and
 * any monster sharing it.
 */
package valvarel.game.data;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;

import com.esotericsoftware.spine.Animation;
import galmetia.resources.ParticleEffectPool;
import galmetia.resources.SkeletonPool;
import galmetia.resources.SoundEffect;
import galmetia.resources.XTextureRegion;

public final class MonsterData {
    public final int index;
    public final float damage;
    public final float defense;
    public final int treasure;
    public final SkeletonPool skeletonPool;
    public final Animation walkAnimation;
    /**
     * The variation pair arrives as the 24th and 25th constructor arguments, far from the primary
     * skeletonPool and walkAnimation at 6th and 7th.
     */
    public final SkeletonPool skeletonPoolVariation;
    public final Animation walkAnimationVariation;
    /**
     * Kept as the passed Vector2 instances; a mutation through either field is seen by every
     * holder of the same vector.
     */
    public final Vector2 skeletonBounds;
    public final Vector2 skeletonDisplacement;

    public final float walkAnimationMultiplier;
    public final Sprite shadow;
    public final float shadowSize;
    public final float shadowYAlign;
    public final Sprite leftFootprint;
    public final Sprite rightFootprint;

    public final SoundEffect voice;
    public final SoundEffect voiceAlt;
    public final boolean immuneToEffects;
    public final boolean vanishOnLowHealth;

    public final ParticleEffectPool deathEffectPool;
    public final ParticleEffectPool hurtEffectPool;
    public final ParticleEffectPool vanishEffectPool;
    public final ParticleEffectPool attackEffectPool;
    public final SkeletonPool[] deathEffectSkeletonPool;

    /**
     * Stored as the passed array, so its element order and length are whatever the caller built.
     */
    public final XTextureRegion[] deadBodyRegions;
    public final float screenShake;
    public final XTextureRegion decal;
    public final Color bloodColor;

    /**
     * Takes 29 arguments, one per field; since every field is final, Java requires each to be
     * assigned exactly once here, so a new field needs both a parameter and an assignment or the
     * class will not compile.
     */
    public MonsterData(int index, float defense, boolean immuneToEffects, float walkAnimationMultiplier,
                        float damage,
                        SkeletonPool skeletonPool, Animation walkAnimation,
                        Vector2 skeletonBounds,
                        Vector2 skeletonDisplacement,
                        Sprite shadow, float shadowSize, float shadowYAlign,
                        boolean vanishOnLowHealth,
                        ParticleEffectPool deathEffectPool,
                        ParticleEffectPool hurtEffectPool,
                        ParticleEffectPool vanishEffectPool,
                        ParticleEffectPool attackEffectPool,
                        XTextureRegion[] deadBodyRegions,
                        float screenShake, Sprite leftFootprint, Sprite rightFootprint,
                        int treasure, SkeletonPool[] deathEffectSkeletonPool,
                        SkeletonPool skeletonPoolVariation, Animation walkAnimationVariation,
                        SoundEffect voice, SoundEffect voiceAlt, XTextureRegion decal,Color bloodColor) {
        // The parameter order bears no relation to the field order: damage follows
        // walkAnimationMultiplier, and treasure comes near the end. Same-typed runs such as the
        // four effect pools, the two footprint sprites, voice and voiceAlt, or skeletonBounds and
        // skeletonDisplacement can be swapped without a compile error.
        this.index = index;
        this.defense = defense;
        this.immuneToEffects = immuneToEffects;
        this.walkAnimationMultiplier = walkAnimationMultiplier;
        this.damage = damage;
        this.skeletonPool = skeletonPool;
        this.walkAnimation = walkAnimation;
        this.skeletonBounds = skeletonBounds;
        this.skeletonDisplacement = skeletonDisplacement;
        this.shadow = shadow;
        this.vanishOnLowHealth = vanishOnLowHealth;
        this.deathEffectPool = deathEffectPool;
        this.hurtEffectPool = hurtEffectPool;
        this.vanishEffectPool = vanishEffectPool;
        this.attackEffectPool = attackEffectPool;
        this.deadBodyRegions = deadBodyRegions;
        this.screenShake = screenShake;
        this.shadowSize = shadowSize;
        this.shadowYAlign = shadowYAlign;
        this.leftFootprint = leftFootprint;
        this.rightFootprint = rightFootprint;
        this.treasure = treasure;
        this.deathEffectSkeletonPool = deathEffectSkeletonPool;
        this.skeletonPoolVariation = skeletonPoolVariation;
        this.walkAnimationVariation = walkAnimationVariation;
        this.voice = voice;
        this.voiceAlt = voiceAlt;
        this.decal = decal;
        this.bloodColor = bloodColor;
    }

}
