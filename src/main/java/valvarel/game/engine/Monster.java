/*
 * Monster is a pooled scene actor that walks a Spine skeleton down the field, takes hits and
 * leaves visual remains when it dies. setData fills it from a MonsterData and takes a skeleton
 * from a pool, and setLifeStep attaches the step that moves it. Each frame, act advances the walk
 * animation in step with how far the actor moved down, turns animation events into footstep shakes
 * and sounds, and drops alternating footprints; draw then renders the shadow and skeleton. damage
 * and kill lead to die, which spawns particles, body and death-effect actors on the ground layer
 * and then removes the actor, and removal notifies the destruction listener. A shared sleep
 * counter links stun and vanish, and reset clears per-use state so the pool can reuse the object.
 */
package valvarel.game.engine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import valvarel.Config;
import valvarel.game.data.MonsterData;
import valvarel.game.data.MovementHint;
import valvarel.game.engine.steps.MonsterLifeStep;
import valvarel.game.engine.steps.MonsterSleepStep;
import valvarel.game.engine.steps.MonsterVanishStep;

import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import galmetia.playback.Playback;
import galmetia.resources.ParticleEffectPool;
import galmetia.resources.ParticleEmitter;
import galmetia.resources.SkeletonAnimation;
import galmetia.resources.SkeletonPool;
import galmetia.resources.SoundEffect;
import galmetia.resources.XTextureRegion;
import galmetia.scene.PooledParticleEffectActor;
import galmetia.scene.PooledSkeletonActor;
import galmetia.scene.PooledTextureActor;
import galmetia.scene.StepAction;
import galmetia.scene.XActor;
import galmetia.scene.XGroup;
import galmetia.scene.steps.ActorSteps;
import galmetia.step.Steps;

/**
 * Main game entity
 */
public final class Monster extends XActor implements Pool.Poolable, ActionField.CollisionObject {

    /** monster removed from field */
    public static interface DestructionListener {
        /**
         * Called from setParent whenever the monster is detached from its parent, including the
         * remove() at the end of die.
         */
        void onDestroyed(Monster monster);
    }

    /**
     * walkAnimation.apply fills this with the events passed between lastStateTime and stateTime;
     * act treats any entry as a footstep and then clears it.
     */
    private final Array<Event> DUMMY_EVENT_ARRAY = new Array<Event>();
    /**
     * Reused so that getUpdatedPositionOnStage does not allocate; getPositionOnStage returns
     * whatever the last update wrote here.
     */
    private final Vector2 positionOnStage = new Vector2();
    /**
     * Filled by onSleep just before the stun tint is applied, and written back by onWake.
     */
    private final Color preStunColor = new Color();
    private final SkeletonRenderer skeletonRenderer;
    private final Wall wall;
    private final GameField.ParticleLayer particleLayer;
    private final XGroup groundLayer;
    private final GameField gameField;
    /**
     * The downward distance in Y the monster must cover between two footprints in act.
     */
    private final float footprintInterval;
    private final GameField.FootprintLayer footprintLayer;
    private final SoundEffect[] hitSounds, deathSounds, stepSounds;
    private MonsterData dataSource;
    private ParticleEffectPool deathEffectPool, hurtEffectPool, vanishEffectPool, attackEffectPool;
    private XTextureRegion[] deadBodyRegions;
    /**
     * stateTime and lastStateTime bound the walk-animation window applied each frame;
     * lifeStateTime grows only while neither stunned nor vanished; lastY and lastFootprintY hold
     * the Y of the previous frame and of the previous footprint.
     */
    private float screenShake, health, stateTime, lastStateTime, lifeStateTime, damage,
            walkAnimationMultiplier, lastFootprintY, lastY, shadowSize, shadowYAlign;
    private boolean killed, immuneToEffects, stunned, variation, provideRandomPowerUp,
            vanishOnLowHealth, lastFootprintLeft, vanished;
    private Vector2 skeletonBounds, skeletonDisplacement;
    /**
     * sleepCount is a nesting counter: the monster counts as sleeping and stunned while it is
     * above zero.
     */
    private int uid, sleepCount, treasure;
    private Sprite leftFootprint, rightFootprint, shadow;
    private DestructionListener destructionListener;
    private Animation walkAnimation;
    private Color bloodColor;
    private XTextureRegion decal;
    private SkeletonPool.PooledSkeleton skeleton;
    private MonsterLifeStep lifeStep;
    private StepAction lifeStepWrapper;
    private SoundEffect voiceSound, altVoiceSound;
    private SkeletonPool[] deathEffectSkeletonPool;

    public Monster(SkeletonRenderer skeletonRenderer, Wall wall,
            GameField.ParticleLayer particleLayer, XGroup groundLayer, GameField gameField,
            float footprintInterval, GameField.FootprintLayer footprintLayer,
            SoundEffect[] hitSounds, SoundEffect[] deathSounds,
            SoundEffect[] stepSounds) {
        this.skeletonRenderer = skeletonRenderer;
        this.wall = wall;
        this.particleLayer = particleLayer;
        this.groundLayer = groundLayer;
        this.gameField = gameField;
        this.footprintInterval = footprintInterval;
        this.footprintLayer = footprintLayer;
        this.hitSounds = hitSounds;
        this.deathSounds = deathSounds;
        this.stepSounds = stepSounds;
    }

    public void setProvideRandomPowerUp(boolean provideRandomPowerUp) {
        this.provideRandomPowerUp = provideRandomPowerUp;
    }

    public boolean getProvideRandomPowerUp() {
        return provideRandomPowerUp;
    }

    public Color getBloodColor() {
        return bloodColor;
    }

    public void setBloodColor(Color bloodColor) {
        this.bloodColor = bloodColor;
    }

    public XTextureRegion getDecal() {
        return decal;
    }

    public void setDecal(XTextureRegion decal) {
        this.decal = decal;
    }

    public boolean isVariation() {
        return variation;
    }

    /**
     * The movement values are only stored here for other code to read; reset returns each of them
     * to zero or null.
     */
    private float movementStartXPercent = 0f;

    public void setMovementStartXPercent(float movementStartXPercent) {
        this.movementStartXPercent = movementStartXPercent;
    }

    public float getMovementStartXPercent() {
        return this.movementStartXPercent;
    }

    private float movementStartYPercent = 0f;

    public void setMovementStartYPercent(float movementStartYPercent) {
        this.movementStartYPercent = movementStartYPercent;
    }

    public float getMovementStartYPercent() {
        return this.movementStartYPercent;
    }

    private float movementRandomFloat1 = 0f;

    public void setMovementRandomFloat1(float movementRandomFloat1) {
        this.movementRandomFloat1 = movementRandomFloat1;
    }

    public float getMovementRandomFloat1() {
        return this.movementRandomFloat1;
    }

    private float movementRandomFloat2 = 0f;

    public void setMovementRandomFloat2(float movementRandomFloat2) {
        this.movementRandomFloat2 = movementRandomFloat2;
    }

    public float getMovementRandomFloat2() {
        return this.movementRandomFloat2;
    }

    private float movementDuration = 0f;

    public void setMovementDuration(float duration) {
        this.movementDuration = duration;
    }

    public float getMovementDuration() {
        return this.movementDuration;
    }

    private MovementHint movementHint = null;

    public void setMovementHint(MovementHint hint) {
        this.movementHint = hint;
    }

    public MovementHint getMovementHint() {
        return this.movementHint;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getUid() {
        return this.uid;
    }

    public SkeletonRenderer getSkeletonRenderer() {
        return this.skeletonRenderer;
    }

    public Wall getWall() {
        return this.wall;
    }

    public XGroup getParticleLayer() {
        return this.particleLayer;
    }

    /**
     * Sets up a pooled monster for a new life; it must run before the first act or draw, since
     * both use the skeleton, the walk animation and the bounds set here.
     */
    public void setData(MonsterData source) {
        this.dataSource = source;
        this.variation = false;
        // A second look is chosen with even odds, and only when the data provides a variation
        // skeleton pool.
        if (source.skeletonPoolVariation != null) {
            this.variation = MathUtils.randomBoolean();
        }

        // The walk animation and skeleton come from the same branch, so a variation skeleton
        // always plays the variation walk.
        if (this.variation) {
            setWalkAnimation(source.walkAnimationVariation);
            setSkeleton(source.skeletonPoolVariation.obtain());
        } else {
            setWalkAnimation(source.walkAnimation);
            setSkeleton(source.skeletonPool.obtain());
        }

        // Health is one more than defense, so with defense 2 the monster has 3 health, and a hit
        // of 1 leaves it at 2.
        setHealth(source.defense + 1);
        setDamage(source.damage);
        setImmuneToEffects(source.immuneToEffects);
        setWalkAnimationMultiplier(source.walkAnimationMultiplier);
        setSkeletonDisplacement(source.skeletonDisplacement);
        // This also sizes the actor, which the shadow, effects, footprints and the walk-speed
        // formula in act all rely on.
        setSkeletonBounds(source.skeletonBounds);
        setShadow(source.shadow, source.shadowSize, source.shadowYAlign);
        setVanishOnLowHealth(source.vanishOnLowHealth);
        setDeathEffectPool(source.deathEffectPool);
        setHurtEffectPool(source.hurtEffectPool);
        setVanishEffectPool(source.vanishEffectPool);
        setAttackEffectPool(source.attackEffectPool);
        setDeadBodyRegions(source.deadBodyRegions);
        setScreenShake(source.screenShake);
        setFootprints(source.leftFootprint, source.rightFootprint);
        setTreasure(source.treasure);
        setDeathEffectSkeletonPool(source.deathEffectSkeletonPool);
        setVoiceSound(source.voice);
        setAltVoiceSound(source.voiceAlt);
        setDecal(source.decal);
        setBloodColor(source.bloodColor);
    }

    public MonsterData getDataSource() {
        return dataSource;
    }

    public void setVoiceSound(SoundEffect sound) {
        this.voiceSound = sound;
    }

    public SoundEffect getVoiceSound() {
        return this.voiceSound;
    }

    public SoundEffect getAltVoiceSound() {
        return this.altVoiceSound;
    }

    public void setAltVoiceSound(SoundEffect sound) {
        this.altVoiceSound = sound;
    }

    public void setDeathEffectSkeletonPool(SkeletonPool[] pools) {
        this.deathEffectSkeletonPool = pools;
    }

    public SkeletonPool[] getDeathEffectSkeletonPool() {
        return this.deathEffectSkeletonPool;
    }

    public void setTreasure(int value) {
        this.treasure = value;
    }

    public int getTreasure() {
        return this.treasure;
    }

    public void setFootprints(Sprite left, Sprite right) {
        this.leftFootprint = left;
        this.rightFootprint = right;
    }

    public Sprite getLeftFootprint() {
        return this.leftFootprint;
    }

    public Sprite getRightFootprint() {
        return this.rightFootprint;
    }

    public void setShadow(Sprite region, float size, float yAlign) {
        this.shadow = region;
        this.shadowSize = size;
        this.shadowYAlign = yAlign;
    }

    public Sprite getShadow() {
        return this.shadow;
    }

    public float getShadowSize() {
        return this.shadowSize;
    }

    public float getShadowYAlign() {
        return this.shadowYAlign;
    }

    public void setScreenShake(float screenShake) {
        this.screenShake = screenShake;
    }

    public float getScreenShake() {
        return this.screenShake;
    }

    public void setDeadBodyRegions(XTextureRegion[] regions) {
        this.deadBodyRegions = regions;
    }

    public TextureRegion[] getDeadBodyRegions() {
        return this.deadBodyRegions;
    }

    public void setDeathEffectPool(ParticleEffectPool pool) {
        this.deathEffectPool = pool;
    }

    public ParticleEffectPool getDeathEffectPool() {
        return this.deathEffectPool;
    }

    public void setHurtEffectPool(ParticleEffectPool pool) {
        this.hurtEffectPool = pool;
    }

    public ParticleEffectPool getHurtEffectPool() {
        return this.hurtEffectPool;
    }

    public void setVanishEffectPool(ParticleEffectPool pool) {
        this.vanishEffectPool = pool;
    }

    public ParticleEffectPool getVanishEffectPool() {
        return this.vanishEffectPool;
    }

    public void setAttackEffectPool(ParticleEffectPool pool) {
        this.attackEffectPool = pool;
    }

    public ParticleEffectPool getAttackEffectPool() {
        return this.attackEffectPool;
    }

    public void setVanishOnLowHealth(boolean vanish) {
        this.vanishOnLowHealth = vanish;
    }

    public boolean getVanishOnLowHealth() {
        return this.vanishOnLowHealth;
    }

    public void setImmuneToEffects(boolean immune) {
        this.immuneToEffects = immune;
    }

    public boolean getImmuneToEffects() {
        return this.immuneToEffects;
    }

    public void setSkeleton(SkeletonPool.PooledSkeleton skeleton) {
        // A null skeleton is stored without further work, but draw and act both need a non-null
        // one.
        this.skeleton = skeleton;
        if (skeleton != null) {
            // Resetting to the setup pose clears bone state left over from the skeleton's previous
            // user before the first frame.
            skeleton.setToSetupPose();
            skeleton.updateWorldTransform();
        }
    }

    public Skeleton getSkeleton() {
        return this.skeleton;
    }

    public void setWalkAnimationMultiplier(float multiplier) {
        this.walkAnimationMultiplier = multiplier;
    }

    public float getWalkAnimationMultiplier() {
        return this.walkAnimationMultiplier;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    public float getDamage() {
        return this.damage;
    }

    public void setWalkAnimation(Animation animation) {
        this.walkAnimation = animation;
        // Starting at a random point in the cycle keeps monsters out of step with each other;
        // because lastStateTime equals stateTime, the first apply covers an empty window and fires
        // no events.
        this.lastStateTime = this.stateTime = MathUtils.random(0, animation.getDuration());
    }

    public Animation getWalkAnimation() {
        return this.walkAnimation;
    }

    public void setSkeletonBounds(Vector2 bounds) {
        this.skeletonBounds = bounds;
        // act divides by bounds.y, so the bounds must have a non-zero height.
        setSize(bounds.x, bounds.y);
    }

    public Vector2 getSkeletonBounds() {
        return this.skeletonBounds;
    }

    public void setSkeletonDisplacement(Vector2 displacement) {
        this.skeletonDisplacement = displacement;
    }

    public boolean isKilled() {
        return this.killed;
    }

    public void setDestructionListener(DestructionListener listener) {
        this.destructionListener = listener;
    }

    public DestructionListener getDestructionListener() {
        return this.destructionListener;
    }

    /**
     * Removes the previous wrapper action first, so that only one life step drives the monster at
     * a time.
     */
    public void setLifeStep(MonsterLifeStep step) {
        if (lifeStepWrapper != null) {
            removeAction(lifeStepWrapper);
        }

        this.lifeStep = step;
        // sleep and wake call lifeStep.setSleep, so a life step must be set before either is used.
        lifeStepWrapper = StepAction.obtain(step);
        addAction(lifeStepWrapper);
    }

    public boolean hasLifeStep() {
        return this.lifeStep != null;
    }

    public MonsterLifeStep getLifeStep() {
        return this.lifeStep;
    }

    /**
     * Reference-counted: only the first call pauses the life step, marks the monster stunned and
     * runs the callback, and later calls just increment the count; for example, a stun followed by
     * a low-health vanish leaves the count at 2, so two wakes are needed.
     */
    public void sleep(Runnable callback) {
        if (sleepCount == 0) {

            lifeStep.setSleep(true);
            stunned = true;

            if (callback != null) {
                callback.run();
            }

        }

        sleepCount++;
    }

    /**
     * A wake while not sleeping is ignored; the callback runs only on the call that brings the
     * count back to zero.
     */
    public void wake(Runnable callback) {
        if (sleepCount > 0) {

            sleepCount--;

            if (sleepCount == 0) {

                lifeStep.setSleep(false);
                stunned = false;

                if (callback != null) {
                    callback.run();
                }

            }
        }
    }

    /**
     * This test is the same as the one in isStunned.
     */
    public boolean isSleeping() {
        return sleepCount > 0;
    }

    /**
     * Saves the current color before tinting, so that onWake can restore a tint other than white.
     */
    private final Runnable onSleep = new Runnable() {

        @Override
        public void run() {
            preStunColor.set(getColor());
            setColor(Config.Resources.Colors.MONSTER_STUN);
        }

    };

    private final Runnable onWake = new Runnable() {

        @Override
        public void run() {
            setColor(preStunColor);
        }

    };

    /**
     * The stun is refused for a dead, immune or vanished monster, and the return value reports
     * whether it was applied.
     */
    public boolean stun(float duration) {
        boolean result = false;
        if (health > 0 && !immuneToEffects && !vanished) {

            sleep(onSleep);

            // After duration seconds this runs a MonsterSleepStep built with false, the onWake
            // callback and this monster.
            addAction(StepAction.obtain(
                    Steps.delay(
                            duration,
                            MonsterSleepStep.obtain(false, onWake, this))));

            result = true;
        }
        return result;
    }

    public boolean isStunned() {
        return sleepCount > 0;
    }

    /**
     * While vanished the monster ignores damage, stun and kill, and lifeStateTime stops advancing.
     */
    public void vanish() {
        setVisible(false);
        vanished = true;
        createSmoke();
    }

    public void appear() {
        setVisible(true);
        vanished = false;
        createSmoke();
    }

    /**
     * Puts a smoke effect at the centre of the actor's bounds, and does nothing when the data
     * provides no vanish pool.
     */
    public void createSmoke() {
        if (vanishEffectPool != null) {
            PooledParticleEffectActor actor = Pools.obtain(PooledParticleEffectActor.class);
            actor.setEffect(vanishEffectPool.obtain());
            actor.setPosition(
                    this.getX() + (this.getWidth() / 2f),
                    this.getY() + (this.getHeight() / 2f));
            actor.start();
            particleLayer.addEffect(actor);
        }
    }

    public void createBlood() {
        if (hurtEffectPool != null) {
            PooledParticleEffectActor actor = Pools.obtain(PooledParticleEffectActor.class);

            ParticleEffectPool.PooledEffect effect = hurtEffectPool.obtain();
            Array<ParticleEmitter> emitters = effect.getEmitters();

            // The blood tint is bloodColor with each channel lowered by 0.2 and held at 0; for
            // example, (0.9, 0.1, 0.1) becomes (0.7, 0, 0).
            float cr = bloodColor.r - .2f;
            float cg = bloodColor.g - .2f;
            float cb = bloodColor.b - .2f;

            if (cr < 0) {
                cr = 0;
            }

            if (cg < 0) {
                cg = 0;
            }

            if (cb < 0) {
                cb = 0;
            }

            // Writes the first RGB entry of each emitter's tint gradient on the pooled effect,
            // overwriting whatever a previous user left there.
            for (int i = 0, n = emitters.size; i < n; i++) {
                ParticleEmitter emitter = emitters.get(i);
                ParticleEmitter.GradientColorValue color = emitter.getTint();
                color.getColors()[0] = cr;
                color.getColors()[1] = cg;
                color.getColors()[2] = cb;
            }

            actor.setEffect(effect);
            actor.setPosition(
                    this.getX() + (this.getWidth() / 2f),
                    this.getY() + (this.getHeight() / 2f));
            actor.start();
            particleLayer.addEffect(actor);
        }
    }

    public boolean isVanished() {
        return this.vanished;
    }

    /**
     * The effect is optional, but the wall is hit for this monster's damage on every call.
     */
    public void attack() {
        if (attackEffectPool != null) {

            PooledParticleEffectActor actor = Pools.obtain(PooledParticleEffectActor.class);
            actor.setEffect(attackEffectPool.obtain());
            actor.setPosition(
                    this.getX() + (this.getWidth() / 2f),
                    this.getY() + (this.getHeight() / 2f));
            actor.start();
            particleLayer.addEffect(actor);
        }

        wall.hit(damage);
    }

    /**
     * Ignored while vanished; health is clamped at zero, so a hit equal to the remaining health
     * kills, for example 3 damage against 3 health goes to 0 and calls die.
     */
    public void damage(float damage, float angle, boolean sound) {
        if (!vanished) {

            if (this.health > damage) {
                this.health -= damage;
            } else {
                this.health = 0f;
            }

            if (this.health <= 0f) {
                this.health = 0f;
                this.killed = true;
                this.die(angle, sound);
            } else {

                // A hit sound plays only when the monster survives, because die plays its own
                // death sound.
                if (sound) {
                    hitSounds[MathUtils.random(0, hitSounds.length - 1)].play();
                }

                // One-shot: the first non-lethal hit clears the flag, puts the monster to sleep
                // and hides it, then after 2 seconds runs MonsterSleepStep(false) followed by
                // MonsterVanishStep(false).
                if (vanishOnLowHealth) {
                    vanishOnLowHealth = false;
                    sleep(null);
                    vanish();
                    addAction(StepAction.obtain(Steps.delay(2f,
                            Steps.sequence(
                                    MonsterSleepStep.obtain(false),
                                    MonsterVanishStep.obtain(false)))));
                }
            }

        }
    }

    /**
     * Bounds are captured up front so every spawned effect is placed relative to where the monster
     * stood when it died.
     */
    private void die(float angle, boolean sound) {
        float x = this.getX(), y = this.getY(), w = this.getWidth(), h = this.getHeight();

        if (sound) {
            deathSounds[MathUtils.random(0, deathSounds.length - 1)].play();
            // A voice line plays only when both voices are set; it has a 70% chance, split evenly,
            // so each voice plays about 35% of the time.
            if (altVoiceSound != null && voiceSound != null) {
                if (MathUtils.randomBoolean(0.7f)) {
                    if (MathUtils.randomBoolean()) {
                        altVoiceSound.play();
                    } else {
                        voiceSound.play();
                    }
                }
            }
        }

        if (deathEffectPool != null) {
            PooledParticleEffectActor actor = Pools.obtain(PooledParticleEffectActor.class);

            ParticleEffectPool.PooledEffect effect = deathEffectPool.obtain();
            Array<ParticleEmitter> emitters = effect.getEmitters();

            // The same darkened blood tint as in createBlood is applied to the death particles.
            float cr = bloodColor.r - .2f;
            float cg = bloodColor.g - .2f;
            float cb = bloodColor.b - .2f;

            if (cr < 0) {
                cr = 0;
            }

            if (cg < 0) {
                cg = 0;
            }

            if (cb < 0) {
                cb = 0;
            }

            for (int i = 0, n = emitters.size; i < n; i++) {
                ParticleEmitter emitter = emitters.get(i);
                ParticleEmitter.GradientColorValue color = emitter.getTint();
                color.getColors()[0] = cr;
                color.getColors()[1] = cg;
                color.getColors()[2] = cb;
            }

            actor.setEffect(effect);
            actor.setPosition(w / 2 + x, h / 2 + y);
            actor.start();
            particleLayer.addEffect(actor);
        }

        // The body texture is rotated by the hit angle, centred horizontally and sunk 30% of its
        // height below the monster's y; it pops from 0.2 to full scale in 0.15 s, fades over 4 s
        // and removes itself.
        if (deadBodyRegions != null) {
            PooledTextureActor actor = Pools.obtain(PooledTextureActor.class);
            actor.setRegion(deadBodyRegions[MathUtils.random(0, deadBodyRegions.length - 1)]);

            float aw = actor.getWidth(), ah = actor.getHeight();
            actor.setColor(bloodColor);
            actor.setOrigin(0.5f * aw, 0.5f * ah);
            actor.setRotation(angle);
            actor.setPosition(x + (w / 2) - (aw / 2), y - (ah * 0.3f));
            actor.setScale(0.2f);
            actor.addAction(StepAction.obtain(
                    Steps.sequence(
                            ActorSteps.scaleTo(1f, 1f, 0.15f, Interpolation.circleOut),
                            ActorSteps.alphaTo(0f, 4f),
                            ActorSteps.remove())));

            groundLayer.addActor(actor);
            // On a 10% chance, when a decal exists, it is thrown to a random point within the
            // body's bounds, extended by the decal's own size to the left and below, and spun to a
            // random angle while it slides.
            if (MathUtils.randomBoolean(0.1f) && decal != null) {
                PooledTextureActor head = Pools.obtain(PooledTextureActor.class);
                head.setRegion(decal);
                head.setColor(bloodColor);
                head.getColor().lerp(Color.WHITE, 0.2f);
                head.setPosition(x + (w / 2) - (head.getWidth() / 2), y + h - head.getHeight());
                head.setOrigin(head.getWidth() / 2, head.getHeight() / 2);
                head.setScale(0.7f);
                float destx = MathUtils.random(actor.getX() - head.getWidth(), actor.getRight());
                float desty = MathUtils.random(actor.getY() - head.getHeight(), actor.getTop());
                float rot = MathUtils.random(0f, 360f);

                head.addStep(Steps.sequence(Steps.parallel(
                        ActorSteps.moveTo(destx, desty, 0.15f, Interpolation.circleOut),
                        ActorSteps.rotateTo(rot, 0.15f, Interpolation.circleOut)),
                        ActorSteps.alphaTo(0f, 4f),
                        ActorSteps.remove()));
                groundLayer.addActor(head);
            }

            // One death-effect skeleton pool is chosen at random; the effect removes itself after
            // the length of the first animation in that pool's skeleton data.
            SkeletonPool pool = deathEffectSkeletonPool[MathUtils.random(0, deathEffectSkeletonPool.length - 1)];

            PooledSkeletonActor deathEffect = Pools.obtain(PooledSkeletonActor.class);
            SkeletonAnimation animation = new SkeletonAnimation();
            animation.setAnimation(pool.skeletonData.getAnimations().first());
            animation.setPlayback(new Playback());
            animation.getPlayback().setTimeScale(1f);

            deathEffect.clearActions();
            deathEffect.addAction(Steps.action(
                    Steps.delay(
                            animation.getAnimation().getDuration(),
                            ActorSteps.remove())));
            deathEffect.setColor(bloodColor);
            deathEffect.getColor().lerp(Color.WHITE, 0.15f);
            deathEffect.setAnimation(animation);
            deathEffect.setRenderer(skeletonRenderer);
            deathEffect.setSkeleton(pool.obtain());
            deathEffect.getSkeleton().setToSetupPose();
            deathEffect.updateWorldTransform();
            deathEffect.setPosition(
                    this.getX() + (this.getWidth() / 2f),
                    this.getY() + (this.getHeight() / 2f));
            // Rotating the root bone by up to 15 degrees either way varies each death splash.
            deathEffect.getRootBone().setRotation(MathUtils.random(-15, 15));
            groundLayer.addActor(deathEffect);
        }

        // Detaching goes through setParent(null), which is what fires the destruction listener.
        this.remove();
    }

    /**
     * Bypasses health entirely; it is refused, returning false, for vanished or immune monsters,
     * and the body is laid at angle 0.
     */
    public boolean kill(boolean sound) {
        boolean result = true;
        if (!vanished && !immuneToEffects) {
            this.killed = true;
            this.health = 0f;
            this.die(0f, sound);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Health can reach zero only through damage or kill, and those also set killed.
     */
    public boolean isAlive() {
        return this.health > 0f;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public float getHealth() {
        return this.health;
    }

    /**
     * Converts the local origin (0, 0) to stage coordinates, writing into the shared
     * positionOnStage vector.
     */
    @Override
    public Vector2 getUpdatedPositionOnStage() {
        positionOnStage.x = 0;
        positionOnStage.y = 0;
        return localToStageCoordinates(positionOnStage);
    }

    @Override
    public Vector2 getPositionOnStage() {
        return positionOnStage;
    }

    /**
     * Requires the batch to be a PolygonSpriteBatch, because of the cast before the skeleton is
     * drawn.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        float x = getX(), y = getY();

        if (shadow != null) {
            float width = getWidth();
            // The shadow is a square of actor width times shadowSize, centred horizontally and
            // pushed down by shadowYAlign sizes; with width 100 and shadowSize 0.8 it is 80 wide
            // and starts at x + 10. It is drawn at 40% of the combined alpha.
            float size = width * shadowSize;
            shadow.setBounds(x + (width / 2) - (size / 2), y - (shadowYAlign * size), size, size);
            shadow.draw(batch, 0.4f * (parentAlpha * color.a));
        }

        // The skeleton is placed every frame from the actor's position plus the configured offset,
        // so moving the actor alone moves the drawing.
        skeleton.setX(skeletonDisplacement.x + x);
        skeleton.setY(skeletonDisplacement.y + y);
        skeleton.updateWorldTransform();

        // The actor color, which includes any stun tint, is copied into the skeleton, and its
        // alpha is multiplied by the parent's.
        Color skelColor = skeleton.getColor();
        skelColor.r = color.r;
        skelColor.g = color.g;
        skelColor.b = color.b;
        skelColor.a = color.a * parentAlpha;

        skeletonRenderer.draw((PolygonSpriteBatch) batch, skeleton);
    }

    public float getLifeStateTime() {
        return this.lifeStateTime;
    }

    private float timeScale = 1f;

    /**
     * The walk animation is driven by the movement itself: the downward distance since the last
     * frame, relative to the skeleton height, sets its speed.
     */
    @Override
    public void act(float delta) {
        if (!stunned && !vanished) {
            lifeStateTime += delta;
        }
        float cy = this.getY();
        // For example, a move from y 500 to 495 with bounds height 50 and multiplier 2 gives 0.2,
        // and stateTime then grows by 0.2 times delta; upward or no movement clamps to 0 and
        // freezes the legs.
        timeScale = ((lastY - cy) / this.skeletonBounds.y) * walkAnimationMultiplier;
        if (timeScale < 0) {
            timeScale = 0f;
        }
        lastY = cy;
        stateTime += timeScale * delta;
        // Plays in a loop and collects the events crossed in this window into DUMMY_EVENT_ARRAY.
        walkAnimation.apply(skeleton, lastStateTime, stateTime, true, DUMMY_EVENT_ARRAY, 1f, false, false);
        lastStateTime = stateTime;

        // Any event counts as a footstep: the field shakes and one of the first two step sounds
        // plays, chosen by which foot was last printed.
        if (DUMMY_EVENT_ARRAY.size != 0) {
            gameField.shake(screenShake);
            stepSounds[((lastFootprintLeft) ? 0 : 1)].play();
            DUMMY_EVENT_ARRAY.clear();
        }

        float deltaY = cy - lastFootprintY;

        // A footprint is added after moving down by more than footprintInterval, or when
        // lastFootprintY is 0 as it is after reset; prints alternate, the right one at 20% of the
        // width and the left one ending at 80%, both at mid-height.
        if (deltaY < -footprintInterval || lastFootprintY == 0f) {
            if (lastFootprintLeft) {
                footprintLayer.addFootprint(getX() + (getWidth() * .2f), (getHeight() / 2) + cy, rightFootprint);
            } else {
                footprintLayer.addFootprint(getX() + (getWidth() * .8f) - leftFootprint.getWidth(), (getHeight() / 2) + cy, leftFootprint);
            }

            lastFootprintLeft = !lastFootprintLeft;
            lastFootprintY = cy;
        }

        // Actions, including the life step that moves the monster, run after the animation, so the
        // Y change they make is picked up on the next frame.
        super.act(delta);
    }

    /**
     * Any detachment from a parent, not only death, fires the destruction listener.
     */
    @Override
    public void setParent(Group parent) {
        super.setParent(parent);
        if (parent == null && destructionListener != null) {
            destructionListener.onDestroyed(this);
        }
    }

    @Override
    public void reset() {
        // Returns the skeleton to its pool before the reference is dropped.
        if (skeleton != null) {
            skeleton.free();
        }
        // Fields not cleared here are all set again by the next setData.
        provideRandomPowerUp = false;
        uid = 0;
        lifeStateTime = 0f;
        leftFootprint = null;
        movementHint = null;
        movementStartXPercent = 0;
        movementStartYPercent = 0;
        movementRandomFloat1 = 0;
        movementRandomFloat2 = 0;
        movementDuration = 0;
        rightFootprint = null;
        deadBodyRegions = null;
        lastStateTime = 0f;
        deathEffectPool = null;
        hurtEffectPool = null;
        vanishEffectPool = null;
        attackEffectPool = null;
        // Setting white clears any stun tint left over from the previous use.
        setColor(Color.WHITE);
        setVisible(true);
        // Drops the life-step wrapper and any pending stun or vanish timers, so lifeStepWrapper is
        // nulled below and setLifeStep will not try to remove a stale action.
        clearActions();
        dataSource = null;
        destructionListener = null;
        immuneToEffects = false;
        stunned = false;
        skeleton = null;
        walkAnimation = null;
        skeletonDisplacement = null;
        skeletonBounds = null;
        lastFootprintLeft = false;
        // Zero makes the first act after reuse place a footprint straight away.
        lastFootprintY = 0f;
        lastY = 0f;
        health = 0f;
        lifeStep = null;
        lifeStepWrapper = null;
        vanished = false;
        sleepCount = 0;
        killed = false;
        timeScale = 1f;
        stateTime = 0f;
        deathEffectSkeletonPool = null;
        variation = false;
        decal = null;
    }

}
