/*
 * Lays a row of blinking mines just above the wall, one in each free column of nine, and blows
 * each one up when a monster touches it. apply puts a pooled mine into every column whose
 * spaceOccupied flag is clear. It registers each mine with the action field as a collision object
 * and adds it to the ground layer. On collision a mine plays its sound, shakes the field, damages
 * monsters in a circle and spawns particles, then removes itself. Removal returns the mine to its
 * pool, whose reset clears the column flag and decrements numAliveMines, so the mode and its mines
 * share that state.
 */
package valvarel.game.engine.plugins;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import valvarel.Shared;
import valvarel.assets.GameAssets;
import valvarel.game.engine.ActionField;
import valvarel.game.engine.Engine;
import valvarel.game.engine.Monster;
import valvarel.game.engine.PlayerCharacter;
import valvarel.game.engine.Wall;

import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import galmetia.playback.Playback;
import galmetia.resources.ParticleEffectPool;
import galmetia.resources.SkeletonAnimation;
import galmetia.resources.SkeletonBoundingBox;
import galmetia.resources.SkeletonPool;
import galmetia.resources.SoundEffect;
import galmetia.scene.PooledParticleEffectActor;
import galmetia.scene.SkeletonActor;
import galmetia.scene.StepAction;
import galmetia.scene.steps.ActorSteps;
import galmetia.step.Steps;

public final class MinesTemporalMode extends Engine.TemporalMode {

	/**
	 * Scratch box shared by all instances; only the constructor uses it, to measure the mine
	 * skeleton once.
	 */
	static private final SkeletonBoundingBox BOUNDING_BOX = new SkeletonBoundingBox();

	protected int numAliveMines;
	/**
	 * One flag per column across the ground layer; the length of nine sets both how many mines fit
	 * and how wide each column is in apply.
	 */
	protected final boolean[] spaceOccupied = new boolean[9];

	private final Vector2 tmp = new Vector2();
	/**
	 * Measured once from the mine skeleton's setup pose and reused for every mine's size and
	 * drawing offset.
	 */
	private final Vector2 mineBounds = new Vector2(), mineDisplacement = new Vector2();
	private final SoundEffect sound;
	private final ParticleEffectPool explosionParticlePool;
	private final SkeletonPool mineSkeletonPool;
	private final Animation mineAnimation;
	private final SkeletonRenderer skeletonRenderer;

	public MinesTemporalMode(Shared sharedData) {
		GameAssets gameAssets = sharedData.assets.getAssets(GameAssets.class);
		GameAssets.Skeletons skeletons = gameAssets.skeletons;
		this.sound = gameAssets.sounds.explosions[0];
		this.explosionParticlePool = gameAssets.particleEffects.pools.explosionOrange;
		this.mineSkeletonPool = skeletons.pools.mine;
		this.mineAnimation = skeletons.animations.mineBlink;
		this.skeletonRenderer = sharedData.app.skeletonRenderer;

		// determine bounding box of the mine
		SkeletonPool.PooledSkeleton tmpSkel = mineSkeletonPool.obtain();
		// The pose and world transform are set before scanning so the box does not reflect
		// whatever pose the pooled skeleton last held.
		tmpSkel.setToSetupPose();
		tmpSkel.updateWorldTransform();
		BOUNDING_BOX.scan(tmpSkel, true);
		mineBounds.x = BOUNDING_BOX.getWidth();
		mineBounds.y = BOUNDING_BOX.getHeight();
		mineDisplacement.x = BOUNDING_BOX.getDisplacementX();
		mineDisplacement.y = BOUNDING_BOX.getDisplacementY();
		// The probe skeleton goes back to its pool; only the measured numbers are kept.
		tmpSkel.free();
	}

	/**
	 * Only empty columns get a mine, so a repeat call tops the row back up to nine without
	 * stacking mines on survivors.
	 */
	@Override public void apply(PlayerCharacter applier) {
		Wall wall = engine.getWall();
		Group groundLayer = engine.getGameField().getGroundLayer();

		// get gameField position above wall
		tmp.x = 0f;
		tmp.y = wall.getHeight();
		// Converts the wall's top-left corner from wall space through stage space into
		// ground-layer space, giving the height at which the mines sit.
		wall.localToStageCoordinates(tmp);
		groundLayer.stageToLocalCoordinates(tmp);

		final Vector2 mineBounds = this.mineBounds;
		final Vector2 mineDisplacement = this.mineDisplacement;
		final SkeletonPool mineSkeletonPool = this.mineSkeletonPool;
		final Animation mineAnimation = this.mineAnimation;
		final SkeletonRenderer skeletonRenderer = this.skeletonRenderer;

		ActionField actionField = engine.getActionField();

		// Ground-layer width split into equal columns; a 900-wide layer gives alignX 100.
		final float alignX = groundLayer.getWidth() / spaceOccupied.length;
		final float alignY = tmp.y;

		for (int i = 0, n = spaceOccupied.length; i < n; i++) {
			if (!spaceOccupied[i]) {
				Mine mine = Pools.obtain(Mine.class);
				mine.owner = applier;

				SkeletonPool.PooledSkeleton skeleton = mineSkeletonPool.obtain();
				skeleton.setToSetupPose();
				skeleton.updateWorldTransform();

				mine.sound = sound;
				mine.temporalMode = this;
				mine.index = i;
				mine.explosionParticlePool = explosionParticlePool;
				mine.engine = engine;
				mine.setSkeleton(skeleton);
				mine.setRenderer(skeletonRenderer);
				mine.animation.setAnimation(mineAnimation);
				mine.setDisplacement(mineDisplacement.x, mineDisplacement.y);
				mine.setSize(mineBounds.x, mineBounds.y);
				// Centers the mine in column i: with alignX 100 and a mine 40 wide, column 2 gives
				// 200 + 50 - 20 = 230.
				mine.setPosition(i * alignX + alignX / 2f - mineBounds.x / 2f, alignY);
				// Starts at zero scale and grows to full size over .3 with a swing-out ease; draw
				// copies this scale onto the skeleton's root bone.
				mine.setScale(0f);
				mine.addAction(StepAction.obtain(Steps.sequence(ActorSteps.scaleTo(1f, 1f, .3f, Interpolation.swingOut))));
				actionField.addMonsterCollisionObject(mine);
				groundLayer.addActor(mine);

				// The slot is marked and counted only after setup, and Mine.reset undoes both.
				spaceOccupied[i] = true;
				numAliveMines++;
			}
		}
	}

	@Override public void remove() {
	}

	/**
	 * Live mines minus three: nine mines give 6, and the value reaches 0 once six have exploded
	 * and three remain; delta is unused.
	 */
	@Override public float getDuration(float delta) {
		return numAliveMines - 3;
	}

	@Override public boolean isBlocking() {
		return false;
	}

	/**
	 * Pooled mine actor. apply must fill its fields before use, and it goes back to the pool when
	 * it leaves its parent.
	 */
	static public final class Mine extends SkeletonActor implements Pool.Poolable, ActionField.MonsterCollisionObject {
		protected Engine engine;
		protected ParticleEffectPool explosionParticlePool;
		protected PlayerCharacter owner;
		protected SoundEffect sound;
		protected MinesTemporalMode temporalMode;

		private final Playback playback = new Playback();
		protected final SkeletonAnimation animation = new SkeletonAnimation();
		private final Vector2 positionOnStage = new Vector2();
		protected int index = -1;

		/**
		 * The playback loops, so the blink animation repeats for as long as the mine lives.
		 */
		public Mine() {
			playback.addLoop();
			animation.setPlayback(playback);
			setAnimation(animation);
		}

		@Override public PlayerCharacter getOwner() {
			return owner;
		}

		@Override public boolean onCollision(ActionField actionField, Monster monster) {
			// play generic explosion
			sound.play();

			// do damage to monsters in explosion range
			float halfWidth = getWidth() / 2f, halfHeight = getHeight() / 2f;
			engine.getGameField().shake(.5f);
			// The blast centre is the stage position last stored by getUpdatedPositionOnStage plus
			// half the mine's size, and the placing player is passed along as the hit's owner.
			actionField.hitMonstersWithCircle(positionOnStage.x + halfWidth, positionOnStage.y + halfHeight, 0.25f, false, owner);

			// play particle effect
			PooledParticleEffectActor particle = Pools.obtain(PooledParticleEffectActor.class);
			particle.setEffect(explosionParticlePool.obtain());
			// Unlike the damage circle, the effect is placed from the actor's local x and y,
			// centered on the mine.
			particle.setPosition(getX() + halfWidth, getY() + halfHeight);
			particle.start();
			engine.getGameField().getParticleLayer().addEffect(particle);

			// mark actor for removal
			remove();

			return true;
		}

		@Override public void draw(Batch batch, float parentAlpha) {
			// apply actor scale to the skeleton's root bone
			Bone rootBone = getRootBone();
			// Copies the actor scale, which the scale-in action animates, onto the root bone
			// before the skeleton is drawn.
			rootBone.setScaleX(getScaleX());
			rootBone.setScaleY(getScaleY());
			super.draw(batch, parentAlpha);
		}

		@Override public Vector2 getUpdatedPositionOnStage() {
			// Maps the actor's local origin to stage space and stores it in the cached vector that
			// getPositionOnStage and onCollision read.
			positionOnStage.x = 0f;
			positionOnStage.y = 0f;
			return localToStageCoordinates(positionOnStage);
		}

		@Override public Vector2 getPositionOnStage() {
			return positionOnStage;
		}

		@Override public void setParent(Group parent) {
			super.setParent(parent);
			// Detaching from a parent, including through remove() in onCollision, returns the mine
			// to the pool, which runs reset.
			if (parent == null) Pools.free(this);
		}

		/**
		 * Only valid for a mine placed by apply, since it indexes spaceOccupied with index and
		 * decrements the mode's count.
		 */
		@Override public void reset() {
			clearActions();
			this.engine = null;
			this.owner = null;

			// free skeleton if one was set
			Skeleton skeleton = getSkeleton();
			if (skeleton instanceof SkeletonPool.PooledSkeleton) ((SkeletonPool.PooledSkeleton)skeleton).free();

			// free up this temporal mode slot
			temporalMode.spaceOccupied[index] = false;
			temporalMode.numAliveMines--;

			// reset data
			this.index = -1;
			this.temporalMode = null;
			this.explosionParticlePool = null;
			this.sound = null;
		}
	}
}
