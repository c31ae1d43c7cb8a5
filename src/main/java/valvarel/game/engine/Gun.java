/*
 * Runs a player's gun: a sprite actor that owns a set of pooled gun tubes, each of which spawns
 * pooled bullets. `shoot` collects the tubes whose timers have run out and works out the muzzle
 * point in bullet-layer coordinates. Each ready tube then fires into a shared holder, and the
 * bullets are added to the bullet layer and the action field, followed by recoil, the shoot
 * animation and a short muzzle flash. `act` advances the tube timers. While auto-shooting, it also
 * rotates the gun to the aim angle plus a sway offset driven by `DeaimStep` actions, then calls
 * `shoot` every frame, relying on the tubes to gate the rate. A bullet removed from its parent
 * notifies its tube, which returns it to the gun's bullet pool.
 */
package valvarel.game.engine;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.TimeUtils;

import valvarel.Config;
import valvarel.Shared;
import valvarel.assets.GameAssets;
import valvarel.game.data.BulletData;
import valvarel.game.data.GunData;
import valvarel.game.data.GunTubeData;

import galmetia.CachablePool;
import galmetia.resources.ParticleEffectPool;
import galmetia.resources.ParticleEmitter;
import galmetia.resources.SoundEffect;
import galmetia.resources.XTextureRegion;
import galmetia.scene.PooledParticleEffectActor;
import galmetia.scene.PooledSpriteActor;
import galmetia.scene.SpriteActor;
import galmetia.scene.StepAction;
import galmetia.scene.XGroup;
import galmetia.scene.steps.ActorSteps;
import galmetia.step.Steps;
import galmetia.step.TemporalStep;

/**
 * The gun's length runs along its local y axis and it pivots at its bottom centre, so a rotation
 * of 0 points the barrel straight up.
 */
public final class Gun extends SpriteActor {
    /**
     * Passed to every bullet fired; a bullet moves this many pixels along its heading for each
     * unit of delta divided by its speed.
     */
    private float bulletPixelsPerSpeed;
    private GunData dataSource;
    /**
     * Sway amplitude in degrees while auto-shooting; 0 disables the sway action entirely.
     */
    private float aimMovement;
    /**
     * Base duration for the sway steps, scaled by 0.25 for the first step and 0.5 for the later
     * ones.
     */
    private float aimMovementSpeed;
    /**
     * Fraction of the gun's width, used both to shift the gun left of the holder's centre and to
     * place the muzzle horizontally.
     */
    private float xAlign;
    /**
     * Recoil strength passed to the player on each shot that fires; values of 0 or less skip the
     * recoil.
     */
    private float shootingImpact;
    /**
     * Active tubes; each is owned by this gun and goes back to gunTubePool when the tubes are
     * replaced or the gun is reused.
     */
    private final Array<GunTube> gunTubes = new Array<>();
    private boolean autoShooting;
    /**
     * Target angle applied to the rotation only in act while auto-shooting; shoot itself fires
     * along the current rotation.
     */
    private float aimAngle;

    /**
     * Layers are read from the game field once here and kept for the gun's lifetime.
     */
    public Gun(Shared s, Session session, GameField gameField,
               ActionField actionField, PlayerCharacter playerCharacter) {
        this.session = session;
        this.gameField = gameField;
        this.bulletLayer = gameField.getBulletLayer();
        this.particleLayer = gameField.getParticleLayer();
        this.groundLayer = gameField.getGroundLayer();
        this.actionField = actionField;
        this.playerCharacter = playerCharacter;
        // Any bullet created here calls newObject, which reads the particleLayer field, so this
        // call must stay after the layer assignments above.
        this.bulletPool.cache(50);
        this.shootHighlight = s.assets.getAssets(GameAssets.class).regions.bulletShotHighlight;
    }

    public void setBulletPixelsPerSpeed(float pixelsPerSpeed) {
        this.bulletPixelsPerSpeed = pixelsPerSpeed;

    }

    public float getBulletPixelsPerSpeed() {
        return bulletPixelsPerSpeed;
    }

    /**
     * Copies the tuning values, rebuilds the tubes from the pool, then sets the region, which also
     * realigns the gun to its holder.
     */
    public void setData(GunData data) {
        dataSource = data;
        this.setShootingImpact(data.shootingImpact);
        this.setAimMovement(data.aimMovement);
        this.setAimMovementSpeed(data.aimMovementSpeed);
        this.setXAlign(data.xAlign);
        this.setGunTubeDatas(data.gunTubeDatas);
        this.setRegion(data.region);
    }

    public GunData getDataSource() {
        return dataSource;
    }

    public void setAimMovement(float aimMovement) {
        this.aimMovement = aimMovement;
    }

    public float getAimMovement() {
        return aimMovement;
    }

    public void setAimMovementSpeed(float aimMovementSpeed) {
        this.aimMovementSpeed = aimMovementSpeed;
    }

    public float getAimMovementSpeed() {
        return aimMovementSpeed;
    }

    /**
     * Width may change with the region, so the pivot is recomputed at the bottom centre and the
     * position is realigned.
     */
    @Override
    public void setRegion(XTextureRegion region) {
        super.setRegion(region);
        this.setOrigin(getWidth() / 2, 0);
        this.alignToHolder();
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        this.setOrigin(getWidth() / 2, 0);
        this.alignToHolder();
    }

    /**
     * Old tubes are freed to the pool before new ones are obtained, so tubes get reused.
     * tmpGunTubes is sized to the tube count so shoot never has to grow it.
     */
    public void setGunTubeDatas(GunTubeData[] gunTubeDatas) {
        this.freeGunTubes();
        final Array<GunTube> gunTubes = this.gunTubes;
        final Pool<GunTube> gunTubePool = this.gunTubePool;
        gunTubes.ensureCapacity(gunTubeDatas.length);
        for (GunTubeData gunTubeData : gunTubeDatas) {
            GunTube gunTube = gunTubePool.obtain();
            gunTube.setData(gunTubeData);
            gunTubes.add(gunTube);
        }
        this.tmpGunTubes.ensureCapacity(gunTubes.size);
    }

    /**
     * Returns every tube to the pool and empties the list; the pool's reset clears each tube's
     * timers and shooter.
     */
    private void freeGunTubes() {
        final Pool<GunTube> gunTubePool = this.gunTubePool;
        for (GunTube gunTube : this.gunTubes) {
            gunTubePool.free(gunTube);
        }
        this.gunTubes.clear();
    }

    public Array<GunTube> getGunTubes() {
        return gunTubes;
    }

    public void setXAlign(float xAlign) {
        this.xAlign = xAlign;
        this.alignToHolder();
    }

    public float getXAlign() {
        return xAlign;
    }

    public void setShootingImpact(float shootingImpact) {
        this.shootingImpact = shootingImpact;
    }

    public float getShootingImpact() {
        return shootingImpact;
    }

    /**
     * Does nothing until the gun has a parent. Example: parent 100x80, gun width 20, xAlign 0.5
     * gives x = 50 - 10 = 40 and y = 80 * 0.6 = 48.
     */
    protected void alignToHolder() {
        Actor p = this.getParent();
        if (p != null) {
            this.setPosition(p.getWidth() / 2 - (this.getWidth() * this.xAlign), p.getHeight() * 0.6f);
        }
    }

    /**
     * The sway repeats three DeaimSteps with targets a, -2a and 2a, where a is aimMovement; each
     * step eases from whatever deaim holds when it begins. Example: a = 5 moves deaim 0→5→-10→10,
     * then on later rounds 10→5→-10→10. Disabling zeroes deaim and clears every action on the gun,
     * not only the sway.
     */
    public void setAutoShootingEnabled(boolean enabled) {
        this.autoShooting = enabled;
        if (enabled) {
            if (this.aimMovement != 0) {
                this.addAction(
                        StepAction.obtain(
                                Steps.repeat(
                                        Steps.sequence(
                                                DeaimStep.obtain(this.aimMovement, this.aimMovementSpeed * 0.25f, this),
                                                Steps.sequence(
                                                        DeaimStep.obtain(-this.aimMovement * 2, this.aimMovementSpeed * 0.5f, this),
                                                        DeaimStep.obtain(this.aimMovement * 2, this.aimMovementSpeed * 0.5f, this)
                                                )
                                        )
                                )
                        )
                );
            }
        } else {
            this.deaim = 0;
            this.clearActions();
        }
    }

    public boolean isAutoShooting() {
        return autoShooting;
    }

    /**
     * Only stores the angle; the gun turns to it on the next act while auto-shooting.
     */
    public void aim(float angle) {
        this.aimAngle = angle;
    }

    public float getAimAngle() {
        return aimAngle;
    }

    /**
     * Multiplies delta for the tube timers in act, so a value of 2 makes every tube become ready
     * twice as often.
     */
    private float shootTimeScale = 1;

    public void setShootTimeScale(float shootTimeScale) {
        this.shootTimeScale = shootTimeScale;
    }

    public float getShootTimeScale() {
        return shootTimeScale;
    }

    /**
     * Ready tubes are gathered first, so a frame with none ready returns before any recoil,
     * animation or flash.
     */
    public void shoot() {
        final Array<GunTube> tmpGunTubes = this.tmpGunTubes;
        for (GunTube t : this.gunTubes) {
            if (t.canShoot()) {
                tmpGunTubes.add(t);
            }
        }
        if (tmpGunTubes.size == 0) {
            return;
        }
        final XGroup bulletLayer = this.bulletLayer;
        final ActionField actionField = this.actionField;
        // Uses the current rotation, which in auto mode already includes the sway offset.
        final float aimAngle = getRotation();
        // Rotation 0 means the barrel points up, while cos/sin measure from the x axis, hence the
        // 90° shift.
        final float gunAngle = aimAngle + 90;
        final float height = getHeight();
        // The muzzle starts at the gun's base point, width times xAlign along local x. It is
        // converted to stage space, moved out by the gun's height along the barrel, then converted
        // into bullet-layer space. Example: rotation 0 gives a barrel angle of 90°, so the offset
        // is (0, height).
        tmp.set(getWidth() * this.xAlign, 0);
        localToStageCoordinates(tmp);
        tmp.set(tmp.x + MathUtils.cosDeg(gunAngle) * height, tmp.y + MathUtils.sinDeg(gunAngle) * height);
        bulletLayer.stageToLocalCoordinates(tmp);
        final float tx = tmp.x;
        final float ty = tmp.y;
        final GameField gameField = this.gameField;
        final GameField.ParticleLayer particleLayer = this.particleLayer;
        // All ready tubes fire from the same muzzle point and angle into the shared holder.
        for (GunTube gt : tmpGunTubes) {
            gt.setShooter(playerCharacter);
            gt.shoot(tmpBulletHolder, gameField, particleLayer, tx, ty, aimAngle, bulletPixelsPerSpeed);
        }
        // Bullets join the scene only after every tube has fired, each registered both for drawing
        // and for collisions.
        for (Bullet bullet : tmpBulletHolder) {
            bulletLayer.addActor(bullet);
            actionField.addBullet(bullet);
        }
        // The scratch vector and both holders are emptied so the next call starts clean; the
        // Arrays keep their capacity.
        tmp.set(0, 0);
        tmpBulletHolder.clear();
        tmpGunTubes.clear();
        final PlayerCharacter playerCharacter = this.playerCharacter;
        if (shootingImpact > 0) {
            // Recoil pushes opposite to the firing direction.
            playerCharacter.impact(shootingImpact, aimAngle - 180);
        }
        playerCharacter.runShootAnimation();

        // Flash sprite scaled by 4, centred on the muzzle and rotated with the gun. It fades to
        // zero alpha over 0.1 s and then removes itself.
        final PooledSpriteActor shootHighlightActor = Pools.obtain(PooledSpriteActor.class);
        shootHighlightActor.setSizeScale(4);
        shootHighlightActor.setRegion(shootHighlight);
        final float shwo2 = shootHighlightActor.getWidth() / 2;
        final float shho2 = shootHighlightActor.getHeight() / 2;
        shootHighlightActor.setOrigin(shwo2, shho2);
        shootHighlightActor.setPosition(tx - shwo2, ty - shho2);
        shootHighlightActor.setRotation(aimAngle);
        shootHighlightActor.setColor(Config.Resources.Colors.SHOOT_HIGHLIGHT_COLOR);
        shootHighlightActor.addAction(StepAction.obtain(Steps.sequence(
                ActorSteps.alphaTo(0, 0.1f, Interpolation.circleOut),
                ActorSteps.remove(shootHighlightActor)
        )));
        groundLayer.addActor(shootHighlightActor);
    }

    /**
     * super.act runs the sway step before the rotation is set, so the rotation uses this frame's
     * deaim. The timers advance before shoot so a tube that just became ready can fire this frame.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        for (GunTube gt : this.gunTubes) {
            gt.update(this.shootTimeScale * delta);
        }
        if (this.autoShooting) {
            this.setRotation(this.aimAngle + deaim);
            this.shoot();
        }
    }

    /**
     * Restores the defaults so a pooled gun can be given new data; the tubes go back to their pool
     * and all actions, including the sway, are cleared.
     */
    public void reuse() {
        this.dataSource = null;
        this.shootingImpact = 0;
        this.aimMovement = 0;
        this.aimMovementSpeed = 0;
        this.xAlign = 0;
        this.setSize(0, 0);
        this.freeGunTubes();
        this.deaim = 0;
        this.clearActions();
        this.setRegion((XTextureRegion) null);
        this.setRotation(0);
        this.autoShooting = false;
        this.aimAngle = 0;
        this.shootTimeScale = 1;
    }

    /**
     * The anonymous subclass reads particleLayer when newObject is called, not when the pool is
     * built.
     */
    private final CachablePool<Bullet> bulletPool = new CachablePool<Bullet>(50) {
        @Override
        protected Bullet newObject() {
            return new Bullet(particleLayer);
        }
    };
    /**
     * Every tube shares this gun's bulletPool, so bullets freed by any tube come back to the same
     * pool.
     */
    private final CachablePool<GunTube> gunTubePool = new CachablePool<GunTube>(2) {
        @Override
        protected GunTube newObject() {
            return new GunTube(bulletPool, session);
        }
    };
    private final Session session;
    private final GameField gameField;
    private final XGroup bulletLayer;
    private final GameField.ParticleLayer particleLayer;
    private final XGroup groundLayer;
    private final ActionField actionField;
    private final PlayerCharacter playerCharacter;
    /**
     * Scratch vector used only inside shoot and reset to zero at its end.
     */
    private final Vector2 tmp = new Vector2();
    private final Array<Bullet> tmpBulletHolder = new Array<>(10);
    private final Array<GunTube> tmpGunTubes = new Array<>(3);
    private final XTextureRegion shootHighlight;
    /**
     * Sway offset in degrees added to aimAngle in act; written only by DeaimStep and zeroed on
     * disable and reuse.
     */
    private float deaim;


    /**
     * Timed step that moves the gun's deaim linearly from its value at begin to a target over the
     * step's duration.
     */
    public static class DeaimStep extends TemporalStep {
        private float deaim;
        private float startDeaim;
        private Gun gun;

        /**
         * Takes an instance through the inherited obtain and sets its duration, target and gun.
         */
        public static DeaimStep obtain(float deaim, float duration, Gun gun) {
            DeaimStep s = obtain(DeaimStep.class);
            s.setDuration(duration);
            s.setDeaim(deaim);
            s.setGun(gun);
            return s;
        }

        /**
         * Copying is refused, so this step cannot be duplicated by code that copies steps.
         */
        @Override
        public DeaimStep getPooledCopy() {
            throw new UnsupportedOperationException("Unsupported");
        }

        @Override
        public DeaimStep getCopy() {
            throw new UnsupportedOperationException("Unsupported");
        }

        @Override
        public void begin(Object holder) {
            super.begin(holder);
            // Captures the current offset so the step continues from wherever the sway stands,
            // with no jump.
            this.startDeaim = gun.deaim;
        }

        @Override
        public void update(float delta, float percent, Object holder) {
            // Example: start 0, target 5, percent 0.4 gives a deaim of 2.
            gun.deaim = startDeaim + ((deaim - startDeaim) * percent);
        }

        public void setGun(Gun gun) {
            this.gun = gun;
        }

        public void setDeaim(float deaim) {
            this.deaim = deaim;
        }

        /**
         * Drops the gun reference so a pooled step does not keep the gun alive.
         */
        @Override
        public void reset() {
            super.reset();
            this.deaim = 0;
            this.startDeaim = 0;
            this.gun = null;
        }
    }

    /**
     * Moves itself each act by a precomputed per-speed vector, acts as a collision object for the
     * action field, and reports its removal from the scene to a listener.
     */
    public static class Bullet extends SpriteActor implements Pool.Poolable, ActionField.CollisionObject {
        private DestructionListener destructionListener;
        private float speed;
        private float movementAngle;
        private BulletData dataSource;
        /**
         * Optional behaviour hook taken from the bullet data's pool; freed when replaced or on
         * reset.
         */
        private Modifier modifier;
        private boolean moving;
        /**
         * Movement per unit of delta divided by speed, recomputed by applyMovement.
         */
        private float moveX;
        private float moveY;
        private float pixelsPerSpeed;
        private float damage;
        private float explosionSizePercent;
        /**
         * Reused buffer; holds the last result of getUpdatedPositionOnStage.
         */
        private final Vector2 positionOnStage = new Vector2();
        private PlayerCharacter shooter;

        public Bullet(GameField.ParticleLayer particleLayer) {
            this.particleLayer = particleLayer;
        }

        public XGroup getParticleLayer() {
            return particleLayer;
        }

        public void setShooter(PlayerCharacter shooter) {
            this.shooter = shooter;
        }

        public PlayerCharacter getShooter() {
            return shooter;
        }

        /**
         * A fresh modifier is obtained for each bullet and applied before speed, damage, region
         * and the effect pools are copied, so those setters run after apply.
         */
        public void setData(BulletData data) {
            this.dataSource = data;
            final ModifierPool modifierPool = data.modifierPool;
            this.setModifier(modifierPool == null ? null : modifierPool.obtainModifier());
            this.setSpeed(data.speed);
            this.setExplosionSizePercent(data.explosionSizePercent);
            this.setDamage(data.damage);
            this.setRegion(data.region);
            this.setTraceEffectPool(data.traceEffectPool);
            this.setHitEffectPool(data.hitEffectPool);
            this.setMonsterHitEffectPool(data.monsterHitEffectPool);
            this.setMonsterHitOverlayEffectPool(data.monsterHitOverlayEffectPool);
            this.setHitSound(data.hitSound);
        }

        public BulletData getDataSource() {
            return dataSource;
        }

        public void setHitSound(SoundEffect hitSound) {
            this.hitSound = hitSound;
        }

        public SoundEffect getHitSound() {
            return hitSound;
        }

        public void setTraceEffectPool(ParticleEffectPool pool) {
            this.traceEffectPool = pool;
        }

        public ParticleEffectPool getTraceEffectPool() {
            return traceEffectPool;
        }

        public void setHitEffectPool(ParticleEffectPool hitEffectPool) {
            this.hitEffectPool = hitEffectPool;
        }

        public ParticleEffectPool getHitEffectPool() {
            return hitEffectPool;
        }


        public void setMonsterHitOverlayEffectPool(ParticleEffectPool monsterHitOverlayEffectPool) {
            this.monsterHitOverlayEffectPool = monsterHitOverlayEffectPool;
        }

        public ParticleEffectPool getMonsterHitOverlayEffectPool() {
            return monsterHitOverlayEffectPool;
        }

        public void setMonsterHitEffectPool(ParticleEffectPool monsterHitEffectPool) {
            this.monsterHitEffectPool = monsterHitEffectPool;
        }

        public ParticleEffectPool getMonsterHitEffectPool() {
            return monsterHitEffectPool;
        }

        /**
         * Re-applies movement only while moving. Passing trace != null means no new trace is ever
         * started here: when a trace exists the trace == null check skips creation, and when none
         * exists createTrace is false.
         */
        public void setMovementAngle(float angle) {
            this.movementAngle = angle;
            if (moving) {
                applyMovement(this.trace != null);
            }
        }

        public float getMovementAngle() {
            return movementAngle;
        }

        public void setDamage(float damage) {
            this.damage = damage;
        }

        public float getDamage() {
            return damage;
        }

        /**
         * The origin is kept at the centre so rotation and the stage position both use the
         * bullet's middle.
         */
        @Override
        public void setRegion(XTextureRegion region) {
            super.setRegion(region);
            this.setOrigin(getWidth() / 2, getHeight() / 2);
        }

        @Override
        public void setSize(float width, float height) {
            super.setSize(width, height);
            this.setOrigin(width / 2, height / 2);
        }

        public void setDestructionListener(DestructionListener destructionListener) {
            this.destructionListener = destructionListener;
        }

        public DestructionListener getDestructionListener() {
            return destructionListener;
        }

        /**
         * The previous modifier is freed before the new one is stored and applied; null just
         * clears it.
         */
        public void setModifier(Modifier modifier) {
            if (this.modifier != null) {
                this.modifier.free();
            }
            this.modifier = modifier;
            if (modifier != null) {
                modifier.apply(this);
            }
        }

        public Modifier getModifier() {
            return modifier;
        }

        /**
         * A changed speed re-runs applyMovement while moving, though moveX and moveY do not depend
         * on speed.
         */
        public void setSpeed(float speed) {
            this.speed = speed;
            if (this.moving) {
                this.applyMovement(this.trace != null);
            }
        }

        public float getSpeed() {
            return speed;
        }

        public void setPixelsPerSpeed(float pixelsPerSpeed) {
            this.pixelsPerSpeed = pixelsPerSpeed;
            if (this.moving) {
                applyMovement(this.trace != null);
            }
        }

        public float getPixelsPerSpeed() {
            return pixelsPerSpeed;
        }

        public void setExplosionSizePercent(float explosionSizePercent) {
            this.explosionSizePercent = explosionSizePercent;
        }

        public float getExplosionSizePercent() {
            return explosionSizePercent;
        }

        /**
         * Converts the centre origin to stage coordinates and stores it, so getPositionOnStage
         * returns this value without recomputing.
         */
        @Override
        public Vector2 getUpdatedPositionOnStage() {
            positionOnStage.x = getOriginX();
            positionOnStage.y = getOriginY();
            return localToStageCoordinates(positionOnStage);
        }

        @Override
        public Vector2 getPositionOnStage() {
            return positionOnStage;
        }

        /**
         * Without a modifier every contact counts as a trigger.
         */
        public boolean trigger(Monster monster) {
            return this.modifier != null ? this.modifier.modifyTrigger(this, monster) : true;
        }

        /**
         * Placed at the bullet's centre in its parent's coordinates; nothing is spawned when no
         * hit effect pool is set.
         */
        public void createHitEffect() {
            final ParticleEffectPool hitEffectPool = this.hitEffectPool;
            if (hitEffectPool != null) {
                PooledParticleEffectActor effectActor = Pools.obtain(PooledParticleEffectActor.class);
                effectActor.setEffect(hitEffectPool.obtain());
                effectActor.setPosition(getX() + getWidth() / 2, getY() + getHeight() / 2);
                effectActor.start();
                this.particleLayer.addEffect(effectActor);
            }
        }

        /**
         * Credits the damage to the shooter, so a shooter must be set or this throws. The last
         * argument to damage is true only when the bullet has no hit sound. Blood is used only
         * when there is no monster hit effect and the monster is still alive after the damage. A
         * modifier's modifyHit result replaces the default true.
         */
        public boolean hit(Monster monster) {
            boolean result = true;
            final PlayerCharacter shooter = this.shooter;
            shooter.registerDamage(damage);
            final SoundEffect hitSound = this.hitSound;
            if (hitSound != null) {
                hitSound.play();
                monster.damage(damage, this.movementAngle, false);
            } else {
                monster.damage(damage, this.movementAngle, true);
            }
            final ParticleEffectPool monsterHitEffectPool = this.monsterHitEffectPool;
            if (monsterHitEffectPool != null) {
                PooledParticleEffectActor effectActor = Pools.obtain(PooledParticleEffectActor.class);
                effectActor.setEffect(monsterHitEffectPool.obtain());
                effectActor.setPosition(monster.getX() + monster.getWidth() / 2, monster.getY() + monster.getHeight() / 2);
                effectActor.start();
                this.particleLayer.addEffect(effectActor);
            } else {
                if (monster.isAlive()) {
                    monster.createBlood();
                }
            }
            final ParticleEffectPool monsterHitOverlayEffectPool = this.monsterHitOverlayEffectPool;
            if (monsterHitOverlayEffectPool != null) {
                PooledParticleEffectActor effectActor = Pools.obtain(PooledParticleEffectActor.class);
                effectActor.setEffect(monsterHitOverlayEffectPool.obtain());
                effectActor.setPosition(monster.getX() + monster.getWidth() / 2, monster.getY() + monster.getHeight() / 2);
                effectActor.start();
                this.particleLayer.addEffect(effectActor);
            }
            return this.modifier != null ? this.modifier.modifyHit(this, monster) : result;
        }

        /**
         * The flag must be set before applyMovement so later setter changes re-apply the movement.
         */
        public void move(boolean createTrace) {
            this.moving = true;
            this.applyMovement(createTrace);
        }

        /**
         * Clears the flag and any actions; the stored moveX and moveY still drive act.
         */
        public void stop() {
            this.moving = false;
            this.clearActions();
        }

        public boolean isMoving() {
            return moving;
        }

        /**
         * Same convention as the gun: angle 0 points up. Example: pixelsPerSpeed 10, angle 0 gives
         * 90° on stage, so moveX = 0 and moveY = 10. A trace starts only when a pool exists, none
         * is active yet and one is requested.
         */
        private void applyMovement(boolean createTrace) {
            this.setRotation(this.movementAngle);
            final float angleOnStage = this.movementAngle + 90;
            this.moveX = this.pixelsPerSpeed * MathUtils.cosDeg(angleOnStage);
            this.moveY = this.pixelsPerSpeed * MathUtils.sinDeg(angleOnStage);
            if (traceEffectPool != null && trace == null && createTrace) {
                trace = Pools.obtain(PooledParticleEffectActor.class);
                trace.setEffect(traceEffectPool.obtain());
                trace.start();
                particleLayer.addEffect(trace);
            }
        }

        /**
         * super.act is not called, so actions on the bullet do not run. Example: delta 0.016,
         * speed 0.5 gives p = 0.032, so moveY 10 moves 0.32 px; a larger speed means slower
         * travel.
         */
        @Override
        public void act(float delta) {
            final float p = delta / this.speed;
            this.moveBy(this.moveX * p, this.moveY * p);
        }

        /**
         * The trace is moved to the bullet's centre each draw so it follows the bullet.
         */
        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (trace != null) {
                trace.setPosition(this.getX() + this.getWidth() / 2, this.getY() + this.getHeight() / 2);
            }
            super.draw(batch, parentAlpha);
        }

        /**
         * Removal from the scene notifies the listener; for a tube that frees the bullet back to
         * the pool, which resets it.
         */
        @Override
        public void setParent(Group parent) {
            super.setParent(parent);
            if (parent == null && this.destructionListener != null) {
                this.destructionListener.onDestroyed(this);
            }
        }

        /**
         * An attached trace is allowed to finish instead of being cut off, and then the reference
         * is dropped. The modifier is freed before its field is cleared.
         */
        @Override
        public void reset() {
            if (modifier != null) {
                this.modifier.free();
            }
            if (trace != null && trace.hasParent()) {
                trace.allowCompletion();
            }
            this.hitSound = null;
            this.trace = null;
            this.traceEffectPool = null;
            this.hitEffectPool = null;
            this.monsterHitOverlayEffectPool = null;
            this.monsterHitEffectPool = null;
            this.dataSource = null;
            this.setRegion((XTextureRegion) null);
            this.clearActions();
            this.setRotation(0);
            this.moving = false;
            this.destructionListener = null;
            this.pixelsPerSpeed = 0;
            this.movementAngle = 0;
            this.speed = 0;
            this.damage = 0;
            this.modifier = null;
            this.setSize(0, 0);
            this.setOrigin(0, 0);
            this.shooter = null;
        }

        private final GameField.ParticleLayer particleLayer;
        private ParticleEffectPool traceEffectPool;
        private PooledParticleEffectActor trace;
        private ParticleEffectPool hitEffectPool;
        private ParticleEffectPool monsterHitEffectPool;
        private ParticleEffectPool monsterHitOverlayEffectPool;
        private SoundEffect hitSound;

        /**
         * apply runs when a modifier is assigned; modifyTrigger decides trigger; modifyHit's
         * return replaces hit's result; free runs when the modifier is replaced or the bullet is
         * reset.
         */
        public interface Modifier {

            void apply(Bullet bullet);

            boolean modifyTrigger(Bullet bullet, Monster monster);

            boolean modifyHit(Bullet bullet, Monster monster);

            void free();
        }

        public interface DestructionListener {
            void onDestroyed(Bullet bullet);
        }

        public interface ModifierPool {
            Modifier obtainModifier();
        }
    }

    /**
     * Fires when time has reached targetTime. Each shot sets time to 0 and the wait to
     * sessionDelay, or to sessionRest after sessionSize shots. Example: delay 0.1, size 3, rest 1
     * fires at 0, 0.1 and 0.2 s, then next at 1.2 s.
     */
    public static final class GunTube implements Pool.Poolable, Bullet.DestructionListener {
        private float targetTime;
        private float time;
        private int shotsInSession;
        private GunTubeData dataSource;
        private int streamCount;
        private float angleError;
        private float layoutStep;
        private float sessionDelay;
        private float sessionRest;
        private int sessionSize;
        private ParticleEffectPool particleEffectPool;
        private float screenShake;
        private BulletData bulletData;
        private SoundEffect shootSound;
        /**
         * Static, so it is shared by every tube: at most one muzzle effect starts per 400 ms
         * across all of them, and resetting any tube zeroes it.
         */
        private static long lastEffectTime;
        private PlayerCharacter shooter;
        private final Pool<Bullet> bulletPool;

        public GunTube(Pool<Bullet> bulletPool, Session session) {
            this.bulletPool = bulletPool;
        }

        public void setShooter(PlayerCharacter shooter) {
            this.shooter = shooter;
        }

        public PlayerCharacter getShooter() {
            return shooter;
        }

        public void setData(GunTubeData data) {
            this.dataSource = data;
            this.setStreamCount(data.streamCount);
            this.setAngleError(data.angleError);
            this.setLayoutStep(data.layoutStep);
            this.setSessionDelay(data.sessionDelay);
            this.setSessionRest(data.sessionRest);
            this.setSessionSize(data.sessionSize);
            this.setBulletData(data.bulletData);
            this.setParticleEffectPool(data.particleEffectPool);
            this.setScreenShake(data.screenShake);
            this.setShootSound(data.shootSound);
        }

        public GunTubeData getDataSource() {
            return dataSource;
        }

        public void setShootSound(SoundEffect shootSound) {
            this.shootSound = shootSound;
        }

        public SoundEffect getShootSound() {
            return shootSound;
        }

        public void setScreenShake(float screenShake) {
            this.screenShake = screenShake;
        }

        public float getScreenShake() {
            return screenShake;
        }

        public void setParticleEffectPool(ParticleEffectPool particleEffectPool) {
            this.particleEffectPool = particleEffectPool;
        }

        public ParticleEffectPool getParticleEffectPool() {
            return particleEffectPool;
        }

        public void setBulletData(BulletData bulletData) {
            this.bulletData = bulletData;
        }

        public BulletData getBulletData() {
            return bulletData;
        }

        public void setSessionSize(int sessionSize) {
            this.sessionSize = sessionSize;
        }

        public int getSessionSize() {
            return sessionSize;
        }

        public void setSessionRest(float sessionRest) {
            this.sessionRest = sessionRest;
        }

        public float getSessionRest() {
            return sessionRest;
        }

        /**
         * At least one bullet per shot is required.
         */
        public void setStreamCount(int streamCount) {
            if (streamCount < 1) throw new IllegalArgumentException("streamCount < 1");
            this.streamCount = streamCount;
        }

        public int getStreamCount() {
            return streamCount;
        }

        public void setAngleError(float angleError) {
            this.angleError = angleError;
        }

        public float getAngleError() {
            return angleError;
        }

        public void setLayoutStep(float layoutStep) {
            this.layoutStep = layoutStep;
        }

        public float getLayoutStep() {
            return layoutStep;
        }

        public void setSessionDelay(float sessionDelay) {
            this.sessionDelay = sessionDelay;
        }

        public float getSessionDelay() {
            return sessionDelay;
        }

        /**
         * Bullets fired by this tube return to the shared bullet pool when removed from their
         * parent.
         */
        @Override
        public void onDestroyed(Bullet bullet) {
            this.bulletPool.free(bullet);
        }

        /**
         * The bullets fan out evenly around angle. Example: 3 streams, step 10, angle 0 gives -10,
         * 0 and 10. Only the first bullet gets a trace effect.
         */
        public void shoot(Array<Bullet> bulletHolder, GameField gameField, GameField.ParticleLayer particleLayer,
                          float tx, float ty, float angle, float pixelsPerSpeed) {
            this.time = 0;
            this.targetTime = this.sessionDelay;
            this.shootSound.play();
            final float layoutStep = this.layoutStep;
            final float startAngle = angle - ((this.streamCount - 1) / 2f * layoutStep);
            final Pool<Bullet> bulletPool = this.bulletPool;
            boolean traceBullet = true;
            for (int i = 0, n = this.streamCount; i < n; i++) {
                Bullet bullet = bulletPool.obtain();
                bullet.setPixelsPerSpeed(pixelsPerSpeed);
                bullet.setShooter(shooter);
                bullet.setData(this.bulletData);
                bullet.setDestructionListener(this);
                // Uses the size set from the bullet data's region to centre the bullet on the
                // muzzle.
                bullet.setPosition(tx - bullet.getWidth() / 2, ty - bullet.getHeight() / 2);
                bullet.setMovementAngle((i * layoutStep) + startAngle);
                bullet.move(traceBullet);
                traceBullet = false;
                bulletHolder.add(bullet);
            }
            gameField.shake(this.screenShake);
            final ParticleEffectPool effectPool = this.particleEffectPool;
            if (effectPool != null) {
                final long millis = TimeUtils.millis();
                // Throttled by the shared timestamp; shots inside the 400 ms window get no muzzle
                // effect.
                if (millis - lastEffectTime > 400) {
                    lastEffectTime = millis;
                    ParticleEffectPool.PooledEffect effect = effectPool.obtain();
                    effect.resetAngle();
                    final Array<ParticleEmitter> emitters = effect.getEmitters();
                    // Each emitter's angle and rotation ranges are offset by the firing angle so
                    // particles spray along the barrel.
                    for (ParticleEmitter emitter : emitters) {
                        final ParticleEmitter.ScaledNumericValue angleValue = emitter.getAngle();
                        angleValue.setLow(angleValue.getLowMin() + angle, angleValue.getLowMax() + angle);
                        angleValue.setHigh(angleValue.getHighMin() + angle, angleValue.getHighMax() + angle);
                        final ParticleEmitter.ScaledNumericValue rotationValue = emitter.getRotation();
                        rotationValue.setLow(rotationValue.getLowMin() + angle, rotationValue.getLowMax() + angle);
                        rotationValue.setHigh(rotationValue.getHighMin() + angle, rotationValue.getHighMax() + angle);
                    }
                    PooledParticleEffectActor e = Pools.obtain(PooledParticleEffectActor.class);
                    e.setEffect(effect);
                    e.setPosition(tx, ty);
                    e.start();
                    particleLayer.addEffect(e);
                }
            }
            // Counting shots per session; when the count reaches sessionSize the longer rest
            // replaces the per-shot delay.
            this.shotsInSession++;
            if (this.shotsInSession >= this.sessionSize) {
                this.targetTime = sessionRest;
                this.shotsInSession = 0;
            }
        }

        /**
         * A new or reset tube has both values at 0, so it can fire immediately.
         */
        public boolean canShoot() {
            return targetTime <= time;
        }

        /**
         * Receives the gun's delta already scaled by shootTimeScale.
         */
        public void update(float delta) {
            time += delta;
        }

        /**
         * Also zeroes the static effect timestamp, which lets the next muzzle effect from any tube
         * start at once.
         */
        @Override
        public void reset() {
            this.particleEffectPool = null;
            this.dataSource = null;
            this.shotsInSession = 0;
            this.time = 0;
            this.targetTime = 0;
            this.streamCount = 0;
            this.angleError = 0;
            this.layoutStep = 0;
            this.sessionDelay = 0;
            this.sessionRest = 0;
            this.sessionSize = 0;
            lastEffectTime = 0;
            this.shooter = null;
        }
    }
}
