/*
 * Builds and holds the game's static content tables: monsters, walls, environment fields, bullets,
 * gun tubes, guns, the player character, per-level generation data, per-level engine setups and
 * power-up modes. Creator.create runs one fixed sequence, and its order matters. A single
 * MonsterBalancer is configured step by step, and its settings carry from one build to the next.
 * Each of its builds first derives damage, speed and defense from the monster index, then measures
 * the skeleton's bounding box. The finished arrays go to GameData's private constructor.
 * GlobalEffects groups three shader effect objects.
 */
package valvarel.game.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import valvarel.Config.Game.Counts;
import valvarel.Shared;
import valvarel.assets.GameAssets;
import valvarel.effects.FlashShader;
import valvarel.effects.RadialBlurShader;
import valvarel.game.engine.Engine;
import valvarel.game.engine.LevelMaster;
import valvarel.game.engine.plugins.AdrenalineTemporalMode;
import valvarel.game.engine.plugins.BombFlashGlobalEffect;
import valvarel.game.engine.plugins.BombTemporalMode;
import valvarel.game.engine.plugins.BulletPassThroughModifier;
import valvarel.game.engine.plugins.BulletStunModifier;
import valvarel.game.engine.plugins.EnvironmentDecals;
import valvarel.game.engine.plugins.ForestEnvironmentDecals;
import valvarel.game.engine.plugins.GatesEnvironmentDecals;
import valvarel.game.engine.plugins.LavaEnvironmentDecals;
import valvarel.game.engine.plugins.MinesTemporalMode;
import valvarel.game.engine.plugins.MonsterBoundingBoxFilter;
import valvarel.game.engine.plugins.RadialBlurGlobalEffect;
import valvarel.game.engine.plugins.SlowTimeTemporalMode;
import valvarel.game.engine.plugins.StunFlashGlobalEffect;
import valvarel.game.engine.plugins.StunTemporalMode;
import valvarel.game.engine.plugins.SwampEnvironmentDecals;
import valvarel.game.engine.plugins.WaterEnvironmentDecals;
import valvarel.game.engine.utils.BalanceValue;
import valvarel.game.engine.utils.MonsterBlocks;

import com.esotericsoftware.spine.Animation;
import galmetia.resources.ParticleEffectPool;
import galmetia.resources.SkeletonBoundingBox;
import galmetia.resources.SkeletonPool;
import galmetia.resources.SoundEffect;
import galmetia.resources.XTextureRegion;

/**
 * The fields are final, but the arrays they reference can still be written by any holder, so the
 * tables are effectively shared, mutable state after creation.
 */
public final class GameData {

	/**
	 * Parallel with engineDefinitions: create builds engineDefinitions[i] around
	 * levelMasterDefinitions[i], and both arrays have Counts.LEVELS slots.
	 */
	public final LevelMaster.LevelGenerationData[] levelMasterDefinitions;
	/**
	 * monsterDefinitions[i] is the MonsterData of the monster built with builder index i; the 34
	 * entries include the mini-bosses at 24 to 33.
	 */
	public final MonsterData[] monsterDefinitions;
	/**
	 * wallDefinitions[i] uses the region set walls[i], with health rising with the index.
	 */
	public final WallData[] wallDefinitions;
	public final GameFieldData[] gameFieldDefinitions;
	public final EngineData[] engineDefinitions;
	public final PlayerCharacterData[] playerCharacterDefinitions;
	/**
	 * Bullets and gun tubes both have 13 entries but are not index-aligned: tubes 6, 8, 10 and 12
	 * fire the rocket bullets 9 to 12.
	 */
	public final GunTubeData[] gunTubeDefinitions;
	/**
	 * Guns 0 to 4 hold one tube each; guns 5 to 8 hold two, a bullet tube followed by a rocket
	 * tube.
	 */
	public final GunData[] gunDefinitions;
	public final BulletData[] bulletDefinitions;
	/**
	 * Built in the fixed order adrenaline, bomb, stun, mines, slow time.
	 */
	public final Engine.TemporalMode[] powerUpDefinitions;

	/**
	 * Private, so in this file only Creator.create constructs one; the arrays are stored as
	 * passed, with no copy.
	 */
	private GameData (LevelMaster.LevelGenerationData[] levelMasterDefinitions, MonsterData[] monsterDefinitions,
		WallData[] wallDefinitions, GameFieldData[] gameFieldDefinitions, EngineData[] engineDefinitions,
		PlayerCharacterData[] playerCharacterDefinitions, GunTubeData[] gunTubeDefinitions, GunData[] gunDefinitions,
		BulletData[] bulletDefinitions, Engine.TemporalMode[] powerUpDefinitions)
	{
		this.levelMasterDefinitions = levelMasterDefinitions;
		this.monsterDefinitions = monsterDefinitions;
		this.wallDefinitions = wallDefinitions;
		this.gameFieldDefinitions = gameFieldDefinitions;
		this.engineDefinitions = engineDefinitions;
		this.playerCharacterDefinitions = playerCharacterDefinitions;
		this.gunTubeDefinitions = gunTubeDefinitions;
		this.gunDefinitions = gunDefinitions;
		this.bulletDefinitions = bulletDefinitions;
		this.powerUpDefinitions = powerUpDefinitions;
	}

	/**
	 * Keeps the Shared context and the GameAssets looked up once in its constructor. Each create
	 * call makes new builders, sprites, decals and effect objects, so the only things two GameData
	 * instances share are the assets themselves.
	 */
	public static final class Creator {

		private final Shared shared;
		private final GameAssets assets;

		public Creator (Shared shared) {
			// The line after the assignment dereferences shared.assets, so this check turns a null
			// into a clear message instead of a NullPointerException there.
			if(shared == null) throw new IllegalArgumentException("shared cannot be null.");
			this.shared = shared;
			// Cache
			this.assets = shared.assets.getAssets(GameAssets.class);
		}

		/**
		 * The steps must stay in this order. Monsters must all exist before the content generator
		 * runs, and fields, the character and levels must exist before the engine setups that
		 * combine them. Builder settings are sticky, so moving a monster chain can change which
		 * shared settings it picks up.
		 */
		public GameData create () {

			// Shortnames
			final float scale = this.shared.scale;
			final GameAssets.Regions regions = this.assets.regions;
			final GameAssets.ParticleEffects effects = this.assets.particleEffects;
			final GameAssets.ParticleEffects.Pools effectPools = effects.pools;
			final GameAssets.Sounds sounds = this.assets.sounds;
			final GameAssets.Skeletons skeletons = this.assets.skeletons;

			// Some temporal colors
			final Color greenBloodColor = Color.valueOf("10470a");
			// Each monster group picks its blood color by continent: green for the first, purple
			// for the second, black for the third and for every mini-boss and boss.
			final Color purpleBloodColor = Color.valueOf("450c53");
			final Color blackBloodColor = Color.valueOf("121212");

			// Declared as the balancing subclass, so every build call below also overwrites
			// damage, speed and defense from the index.
			final MonsterBalancer monsterBuilder = new MonsterBalancer(this.assets);
			// Three continents of 8 slots (0 to 23) plus 10 mini-bosses (24 to 33). Every slot
			// must be filled before the copy loop further down, or getMonsterData is called on
			// null.
			final LevelMaster.MonsterGenerationData[] monsterDatas = new LevelMaster.MonsterGenerationData[34];
			// Slots 0 to 9 are written below, so Counts.MINIBOSSES must be at least 10. Each entry
			// is the same object stored in monsterDatas[24 + i].
			final LevelMaster.MonsterGenerationData[] minibosses = new LevelMaster.MonsterGenerationData[Counts.MINIBOSSES];
			final MonsterData[] monsterDefinitions = new MonsterData[monsterDatas.length];
			final WallBuilder wallBuilder = new WallBuilder(regions);
			final WallData[] wallDefinitions = new WallData[Counts.WALLS];
			final GameFieldBuilder gameFieldBuilder = new GameFieldBuilder();
			final GameFieldData[] gameFieldDefinitions = new GameFieldData[Counts.ENVIRONMENTS];
			final XTextureRegion[] bulletRegions = regions.bullets;
			final XTextureRegion[] rocketRegions = regions.rockets;
			final XTextureRegion[] gunRegions = regions.guns;
			final SoundEffect[] gunshots = sounds.gunshots;
			final SoundEffect[] rocketshots = sounds.rocketshots;
			final EngineData[] engineDefinitions;
			final LevelMaster.LevelGenerationData[] levelMasterDefinitions;
			// Entries 0 to 8 use bulletRegions; entries 9 to 12 use rocketRegions 0 to 3.
			final BulletData[] bulletDefinitions = new BulletData[13];
			final GunTubeData[] gunTubeDefinitions = new GunTubeData[13];
			final GunData[] gunDefinitions = new GunData[Counts.GUNS];
			final PlayerCharacterData[] playerCharacterDefinitions = new PlayerCharacterData[1];

			// Skeleton datas
			final Sprite monsterShadow = new Sprite(regions.monsterShadow);
			// Dead-body region sets by size: small for henchmen, medium for giants, boss bodies
			// for both mini-bosses and bosses.
			final XTextureRegion[] smallMonsterBodies = regions.smallMonsterBodies;
			final XTextureRegion[] mediumMonsterBodies = regions.mediumMonsterBodies;
			final XTextureRegion[] bossMonsterBodies = regions.bossMonsterBodies;

			// Prepare footrpints
			final XTextureRegion[] leftRegionFootprints = regions.leftMonsterFootprints;
			final XTextureRegion[] rightRegionFootprints = regions.rightMonsterFootprints;
			// The loop below runs by the left array's length, so the right footprint regions need
			// at least as many entries as the left ones.
			final Sprite[] leftFootprints = new Sprite[leftRegionFootprints.length];
			final Sprite[] rightFootprints = new Sprite[rightRegionFootprints.length];
			Sprite leftSprite, rightSprite;
			for(int i = 0, n = leftRegionFootprints.length ; i < n ; i++) {
				leftSprite = new Sprite(leftRegionFootprints[i]);
				rightSprite = new Sprite(rightRegionFootprints[i]);

				// A Sprite built from a region starts at the region's pixel size, so this scales
				// it by shared.scale; for example, a 20 by 10 region at scale 2 becomes 40 by 20.
				leftSprite.setSize(leftSprite.getWidth() * scale, leftSprite.getHeight() * scale);
				rightSprite.setSize(rightSprite.getWidth() * scale, rightSprite.getHeight() * scale);
				
				leftFootprints[i] = leftSprite;
				rightFootprints[i] = rightSprite;

				// Tinting after storing the sprite still applies, because the array holds the same
				// object.
				leftSprite.setColor(Color.BLACK);
				rightSprite.setColor(Color.BLACK);
			}
			
			// Balance systems
			final BalanceValue damage = new BalanceValue();
			final BalanceValue defense = new BalanceValue();
			final BalanceValue speed = new BalanceValue();

			damage.setBase(0.1f);
			damage.setGrowth(0.1f);
			defense.setBase(0.5f);
			defense.setGrowth(0.5f);
			speed.setBase(3.5f);
			speed.setGrowth(-1);
			speed.begin();
			damage.begin();
			defense.begin();

			// Before build, reset some data
			monsterBuilder.setShadow(monsterShadow);
			// Shadow sprite, shadow size, shadow Y alignment and head decal are set only here, so
			// every monster built later shares them, including the one Sprite instance used for
			// shadows.
			monsterBuilder.setShadowSize(0.8f);
			monsterBuilder.setShadowYAlign(0.2f);
			monsterBuilder.setDecal(regions.monsterHead);
			monsterBuilder.setDeadBodies(smallMonsterBodies);
			monsterBuilder.setDeathEffectPool(effectPools.monsterDeathSmall);
			monsterBuilder.setHurtEffectPool(effectPools.bloodSmall);
			monsterBuilder.setVanishEffectPool(effectPools.vanishSmall);
			monsterBuilder.setAttackEffectPool(effectPools.monsterAttackSmall);
			monsterBuilder.setScreenShake(0f);
			monsterBuilder.setImmuneToEffects(false);
			// Footprint size tiers: index 0 for small monsters, 1 for giants and mini-bosses, 2
			// for bosses, so both footprint arrays need at least three entries.
			monsterBuilder.setLeftFootprint(leftFootprints[0]);
			monsterBuilder.setRightFootprint(rightFootprints[0]);
			monsterBuilder.setWalkAnimationMultiplier(45f);
			monsterBuilder.setDeathEffectSkeletonPool(skeletons.pools.deathEffects);
			monsterBuilder.setMiniBoss(false);
			// Treasure sticks until reset, so continent 1 small monsters get 1, continent 2 small
			// monsters get 6 and continent 3 small monsters get 12.
			monsterBuilder.setTreasure(1);
			monsterBuilder.setVanishOnLowHealth(false);

			// Creates monster datas

			// Continent 1
			// Small monsters
			monsterDatas[0] = monsterBuilder.setIndex(0).setMovementHint(MovementHint.LINE).setBehaviourHint(0)
				.setVariation(skeletons.pools.smallMonsterVariationFor1Theme1).setBloodColor(greenBloodColor).build();
			monsterDatas[1] = monsterBuilder.setIndex(1).setMovementHint(MovementHint.LINE).setBehaviourHint(0)
				.setVariation(skeletons.pools.smallMonsterVariationFor2Theme1).setBloodColor(greenBloodColor).build();
			// No setVariation call here. Because build clears the variation after every monster,
			// monster 2 gets a null variation and a null variation animation rather than monster
			// 1's.
			monsterDatas[2] = monsterBuilder.setIndex(2).setMovementHint(MovementHint.LINE).setBehaviourHint(0)
				.setBloodColor(greenBloodColor).build();
			monsterDatas[3] = monsterBuilder.setIndex(3).setMovementHint(MovementHint.SCATTER).setBehaviourHint(0)
				.setVariation(skeletons.pools.smallMonsterVariationFor4Theme1).setBloodColor(greenBloodColor).build();
			// No voices are set for any small monster, so voice1 and voice2 stay at their null
			// defaults for indices 0 to 4, 8 to 12 and 16 to 20.
			monsterDatas[4] = monsterBuilder.setIndex(4).setMovementHint(MovementHint.LINE_DELAY_SCATTER).setBehaviourHint(0)
				.setBloodColor(greenBloodColor).build();
			monsterBuilder.setTreasure(6);

			// Continent 2
			// Small monsters
			monsterDatas[8] = monsterBuilder.setIndex(8).setVanishOnLowHealth(true).setMovementHint(MovementHint.LINE).setBehaviourHint(0)
				.setVariation(skeletons.pools.smallMonsterVariationFor1Theme2).setBloodColor(purpleBloodColor).build();
			monsterDatas[9] = monsterBuilder.setIndex(9).setVanishOnLowHealth(true).setMovementHint(MovementHint.SCATTER).setBehaviourHint(0)
				.setVariation(skeletons.pools.smallMonsterVariationFor2Theme2).setBloodColor(purpleBloodColor).build();
			// Monster 10 is slot 2 of continent 1 with behaviour hint 1, so MonsterBalancer gives
			// it the low henchman defense, 0.1 × 20 = 2, instead of the mid value 4.
			// vanishOnLowHealth is set in every chain of this group because the flag sticks.
			monsterDatas[10] = monsterBuilder.setIndex(10).setVanishOnLowHealth(false).setMovementHint(MovementHint.LINE_DELAY_SCATTER)
				.setBehaviourHint(1).setBloodColor(purpleBloodColor).build();
			monsterDatas[11] = monsterBuilder.setIndex(11).setVanishOnLowHealth(false).setMovementHint(MovementHint.APPEAR_LINE).setBehaviourHint(0)
				.setVariation(skeletons.pools.smallMonsterVariationFor4Theme2).setBloodColor(purpleBloodColor).build();
			monsterDatas[12] = monsterBuilder.setIndex(12).setVanishOnLowHealth(true).setMovementHint(MovementHint.LINE_DELAY_SCATTER)
				.setBehaviourHint(0).setBloodColor(purpleBloodColor).build();
			monsterBuilder.setTreasure(12);

			// Continent 3
			// Small monsters
			monsterDatas[16] = monsterBuilder.setIndex(16).setVanishOnLowHealth(true).setMovementHint(MovementHint.APPEAR_SCATTER)
				.setBehaviourHint(0).setVariation(skeletons.pools.smallMonsterVariationFor1Theme3).setBloodColor(blackBloodColor).build();
			// Only slot 2 reads the behaviour hint when stats are set, so hint 1 on monster 17
			// (slot 1) leaves its stats alone. Monster 18 (slot 2, hint 1) gets defense 0.1 × 60 =
			// 6 instead of 0.2 × 60 = 12.
			monsterDatas[17] = monsterBuilder.setIndex(17).setVanishOnLowHealth(false).setMovementHint(MovementHint.LINE_DELAY_SCATTER)
				.setBehaviourHint(1).setVariation(skeletons.pools.smallMonsterVariationFor2Theme3).setBloodColor(blackBloodColor).build();
			monsterDatas[18] = monsterBuilder.setIndex(18).setVanishOnLowHealth(true).setMovementHint(MovementHint.LINE_DELAY_SCATTER)
				.setBehaviourHint(1).setVariation(skeletons.pools.smallMonsterVariationFor3Theme3).setBloodColor(blackBloodColor).build();
			monsterDatas[19] = monsterBuilder.setIndex(19).setVanishOnLowHealth(true).setMovementHint(MovementHint.APPEAR_SCATTER)
				.setBehaviourHint(0).setVariation(skeletons.pools.smallMonsterVariationFor4Theme3).setBloodColor(blackBloodColor).build();
			monsterDatas[20] = monsterBuilder.setIndex(20).setVanishOnLowHealth(true).setMovementHint(MovementHint.APPEAR_SCATTER)
				.setBehaviourHint(1).setBloodColor(blackBloodColor).build();
			
		//	BUILD FOR MODERATE MONSTERS
			monsterBuilder.setDeadBodies(mediumMonsterBodies);
			// The giant group resets every size-dependent setting; anything left out here would
			// leak in from the small-monster group.
			monsterBuilder.setDeathEffectPool(effectPools.monsterDeathMedium);
			monsterBuilder.setHurtEffectPool(effectPools.bloodLarge);
			monsterBuilder.setVanishEffectPool(effectPools.vanishMedium);
			monsterBuilder.setAttackEffectPool(effectPools.monsterAttackMedium);
			monsterBuilder.setScreenShake(0.2f);
			monsterBuilder.setImmuneToEffects(false);
			monsterBuilder.setLeftFootprint(leftFootprints[1]);
			monsterBuilder.setRightFootprint(rightFootprints[1]);
			monsterBuilder.setWalkAnimationMultiplier(60f);
			monsterBuilder.setVanishOnLowHealth(false);
			monsterBuilder.setDeathEffectSkeletonPool(skeletons.pools.deathEffects);
			monsterBuilder.setMiniBoss(false);
			monsterBuilder.setTreasure(2);

			// Index 5 is slot 5 of continent 0, so the balancer gives it the low giant values at
			// scale 1: damage 0.3, speed 7, defense 0.3.
			monsterDatas[5] = monsterBuilder.setIndex(5).setDefense(defense.getHigh()).setDamage(damage.getHigh())
				.setSpeed(speed.getLow()).setMovementHint(MovementHint.SCATTER).setBehaviourHint(2)
				.setVariation(skeletons.pools.bigMonsterVariationFor1Theme1).setVoice1(sounds.monsterGiantVoice1)
				.setVoice2(sounds.monsterGiantVoice2).setBloodColor(greenBloodColor).build();
			// Slot 6 takes the high end of every giant range: damage 0.6, speed 5, defense 0.6 on
			// continent 0. It has no setVariation, so its variation is null.
			monsterDatas[6] = monsterBuilder.setIndex(6).setMovementHint(MovementHint.SCATTER_SCATTER).setBehaviourHint(3)
				.setVoice1(sounds.monsterGiantVoice1).setVoice2(sounds.monsterGiantVoice2).setBloodColor(greenBloodColor).build();
			monsterBuilder.setTreasure(8);

			// Continent 1 scales the giant ranges: monster 13 gets damage 0.3 × 6 = 1.8, speed 7 ×
			// 0.8 = 5.6 and defense 0.3 × 20 = 6.
			monsterDatas[13] = monsterBuilder.setIndex(13).setMovementHint(MovementHint.SCATTER).setBehaviourHint(2)
				.setVariation(skeletons.pools.bigMonsterVariationFor1Theme2).setVoice1(sounds.monsterGiantVoice1)
				.setVoice2(sounds.monsterGiantVoice2).setBloodColor(purpleBloodColor).build();
			monsterDatas[14] = monsterBuilder.setIndex(14).setMovementHint(MovementHint.SCATTER_SCATTER).setBehaviourHint(3)
				.setVoice1(sounds.monsterGiantVoice1).setVoice2(sounds.monsterGiantVoice2).setBloodColor(purpleBloodColor).build();
			monsterBuilder.setTreasure(16);

			// Continent 2 gives monster 21 damage 0.3 × 12 = 3.6, speed 7 × 2/3 ≈ 4.67 and defense
			// 0.3 × 60 = 18; with no setVariation its variation is null.
			monsterDatas[21] = monsterBuilder.setIndex(21).setMovementHint(MovementHint.SCATTER).setBehaviourHint(2)
				.setVoice1(sounds.monsterGiantVoice1).setVoice2(sounds.monsterGiantVoice2).setBloodColor(blackBloodColor).build();
			monsterDatas[22] = monsterBuilder.setIndex(22).setMovementHint(MovementHint.SCATTER_SCATTER).setBehaviourHint(3)
				.setVoice1(sounds.monsterGiantVoice1).setVoice2(sounds.monsterGiantVoice2).setBloodColor(blackBloodColor).build();
			
			// Movement, behaviour, voices, blood color and the mini-boss flag are set once as
			// builder state here, and all ten mini-boss builds below reuse them.
			monsterBuilder.setDeadBodies(bossMonsterBodies);
			monsterBuilder.setDeathEffectPool(effectPools.monsterDeathMedium);
			monsterBuilder.setHurtEffectPool(effectPools.bloodLarge);
			monsterBuilder.setVanishEffectPool(effectPools.vanishMedium);
			// Mini-bosses and bosses get a null attack effect pool.
			monsterBuilder.setAttackEffectPool(null);
			monsterBuilder.setScreenShake(0f);
			monsterBuilder.setImmuneToEffects(true);
			monsterBuilder.setLeftFootprint(leftFootprints[1]);
			monsterBuilder.setRightFootprint(rightFootprints[1]);
			monsterBuilder.setWalkAnimationMultiplier(30f);
			monsterBuilder.setMovementHint(MovementHint.LINE);
			monsterBuilder.setBehaviourHint(4);
			monsterBuilder.setDeathEffectSkeletonPool(skeletons.pools.deathEffects);
			monsterBuilder.setVoice1(sounds.monsterBossVoice);
			monsterBuilder.setVoice2(sounds.monsterBossVoice);
			monsterBuilder.setBloodColor(blackBloodColor);
			monsterBuilder.setMiniBoss(true);

//			MINI BOSSES
			monsterBuilder.setTreasure(50);
			// Index 24 maps to continent 0, mini-boss 0: defense = giant high 0.6 × (0 × 10 + 10)
			// = 6. Damage is Float.MAX_VALUE and speed is 10.
			minibosses[0] = monsterBuilder.setIndex(24).build();
			// getIndex() - 24 maps builder indices 24 to 33 back to mini-boss slots 0 to 9, so
			// both arrays refer to one shared object.
			monsterDatas[monsterBuilder.getIndex()] = minibosses[monsterBuilder.getIndex()-24];
			
			monsterBuilder.setTreasure(60);
			minibosses[1] = monsterBuilder.setIndex(25).build();
			monsterDatas[monsterBuilder.getIndex()] = minibosses[monsterBuilder.getIndex()-24];
			
			monsterBuilder.setTreasure(70);
			minibosses[2] = monsterBuilder.setIndex(26).build();
			monsterDatas[monsterBuilder.getIndex()] = minibosses[monsterBuilder.getIndex()-24];
			
			monsterBuilder.setTreasure(100);
			// Index 27 is the first of continent 1: realIndex 3 gives mini-boss 0, so defense =
			// 0.6 × 20 × 10 = 120 and speed = 10 × 0.8 = 8.
			minibosses[3] = monsterBuilder.setIndex(27).build();
			monsterDatas[monsterBuilder.getIndex()] = minibosses[monsterBuilder.getIndex()-24];
			
			monsterBuilder.setTreasure(150);
			minibosses[4] = monsterBuilder.setIndex(28).build();
			monsterDatas[monsterBuilder.getIndex()] = minibosses[monsterBuilder.getIndex()-24];
			
			monsterBuilder.setTreasure(200);
			minibosses[5] = monsterBuilder.setIndex(29).build();
			monsterDatas[monsterBuilder.getIndex()] = minibosses[monsterBuilder.getIndex()-24];
			
			monsterBuilder.setTreasure(1000);
			// Index 30 starts continent 2: realIndex 6 gives mini-boss 0 and defense 0.6 × 60 × 10
			// = 360. Index 33 (realIndex 9, mini-boss 3) reaches 0.6 × 60 × 40 = 1440.
			minibosses[6] = monsterBuilder.setIndex(30).build();
			monsterDatas[monsterBuilder.getIndex()] = minibosses[monsterBuilder.getIndex()-24];
			
			monsterBuilder.setTreasure(1500);
			minibosses[7] = monsterBuilder.setIndex(31).build();
			monsterDatas[monsterBuilder.getIndex()] = minibosses[monsterBuilder.getIndex()-24];
			
			monsterBuilder.setTreasure(2000);
			minibosses[8] = monsterBuilder.setIndex(32).build();
			monsterDatas[monsterBuilder.getIndex()] = minibosses[monsterBuilder.getIndex()-24];
			
			monsterBuilder.setTreasure(2500);
			minibosses[9] = monsterBuilder.setIndex(33).build();
			monsterDatas[monsterBuilder.getIndex()] = minibosses[monsterBuilder.getIndex()-24];

		//	NORMAL BOSSES
			monsterBuilder.setDeadBodies(bossMonsterBodies);
			// Bosses reset to the large death and vanish pools and clear the mini-boss flag, so
			// the balancer takes the boss defense range instead of the scaled giant one.
			monsterBuilder.setDeathEffectPool(effectPools.monsterDeathLarge);
			monsterBuilder.setHurtEffectPool(effectPools.bloodLarge);
			monsterBuilder.setVanishEffectPool(effectPools.vanishLarge);
			monsterBuilder.setAttackEffectPool(null);
			monsterBuilder.setScreenShake(0f);
			monsterBuilder.setImmuneToEffects(true);
			monsterBuilder.setLeftFootprint(leftFootprints[2]);
			monsterBuilder.setRightFootprint(rightFootprints[2]);
			monsterBuilder.setWalkAnimationMultiplier(50f);
			monsterBuilder.setMovementHint(MovementHint.LINE);
			monsterBuilder.setBehaviourHint(4);
			monsterBuilder.setDeathEffectSkeletonPool(skeletons.pools.deathEffects);
			monsterBuilder.setVoice1(sounds.monsterBossVoice);
			monsterBuilder.setVoice2(sounds.monsterBossVoice);
			monsterBuilder.setBloodColor(blackBloodColor);
			monsterBuilder.setMiniBoss(false);

			// Bosses
			monsterBuilder.setTreasure(1000);
			// Boss stats by continent: index 7 gets defense 45 and speed 10; index 15 gets 45 × 3
			// = 135 and 8; index 23 gets 45 × 10 = 450 and about 6.67. All three get damage
			// Float.MAX_VALUE.
			monsterDatas[7] = monsterBuilder.setIndex(7).build();
			monsterBuilder.setTreasure(6000);
			monsterDatas[15] = monsterBuilder.setIndex(15).build();
			monsterBuilder.setTreasure(12000);
			monsterDatas[23] = monsterBuilder.setIndex(23).build();

			// Store monster datas
			for(int i = 0, n = monsterDatas.length ; i < n ; i++) monsterDefinitions[i] = monsterDatas[i].getMonsterData();

			speed.end();
			damage.end();
			defense.end();

			// Create wall datas
			wallBuilder.setStateChangeEffect(effectPools.wallHitSmoke);
			// The index selects the region set walls[index], so the walls array needs at least six
			// entries; health grows 1, 2, 6, 10, 17, 25.
			wallDefinitions[0] = wallBuilder.setIndex(0).setHealth(1).build();
			wallDefinitions[1] = wallBuilder.setIndex(1).setHealth(2).build();
			wallDefinitions[2] = wallBuilder.setIndex(2).setHealth(6).build();			
			wallDefinitions[3] = wallBuilder.setIndex(3).setHealth(10).build();
			wallDefinitions[4] = wallBuilder.setIndex(4).setHealth(17).build();
			wallDefinitions[5] = wallBuilder.setIndex(5).setHealth(25).build();

			// Create game field datas
			final ForestEnvironmentDecals forestEnvironmentDecals = new ForestEnvironmentDecals(this.shared);
			// This single Vector3 instance goes to all six fields, because the builder never
			// resets it; changing it later would change every field's night filter.
			gameFieldBuilder.setNightFilter(new Vector3(1, 1, 0.10f));
			gameFieldDefinitions[0] = gameFieldBuilder.setIndex(0).setDecals(forestEnvironmentDecals).setNightBarrier(1.5f).build();
			gameFieldDefinitions[1] = gameFieldBuilder.setIndex(1).setDecals(forestEnvironmentDecals).setNightBarrier(1.5f).build();
			gameFieldDefinitions[2] = gameFieldBuilder.setIndex(2).setDecals(new SwampEnvironmentDecals(this.shared)).setNightBarrier(1.5f).build();
			// The lava field is the only one with a night barrier of 1.2; the others use 1.5.
			gameFieldDefinitions[3] = gameFieldBuilder.setIndex(3).setDecals(new LavaEnvironmentDecals(this.shared)).setNightBarrier(1.2f).build();
			gameFieldDefinitions[4] = gameFieldBuilder.setIndex(4).setDecals(new WaterEnvironmentDecals(this.shared)).setNightBarrier(1.5f).build();
			gameFieldDefinitions[5] = gameFieldBuilder.setIndex(5).setDecals(new GatesEnvironmentDecals(this.shared)).setNightBarrier(1.5f).build();

			// Create bullet datas
			damage.setBase(0.5f);
			damage.setGrowth(1f);
			damage.begin();

			// Each bullet is created directly and wrapped in a gun tube, which in turn goes into a
			// gun; the tube's bullet reference decides what the gun fires.
			bulletDefinitions[0] = new BulletData(bulletRegions[0],
				1.1f, 0.5f, null,
				0f, effectPools.bulletTraceGray, null, null, null, null);
			gunTubeDefinitions[0] = new GunTubeData(bulletDefinitions[0],
				1, 0f, 4f, 0f, 0.33f, 1, effectPools.shootOrangeSmall, 0f, gunshots[0]);
			gunDefinitions[0] = new GunData(gunRegions[0],
				new GunTubeData[] {gunTubeDefinitions[0]}, 0f, 0f, 0f, 0.5f);

			bulletDefinitions[1] = new BulletData(bulletRegions[1],
				1.1f, 0.45f, new BulletStunModifier(2, 0.15f),
				0f, effectPools.bulletTraceGray, null, null, null, null);
			gunTubeDefinitions[1] = new GunTubeData(bulletDefinitions[1],
				1, 0f, 4f, 0.1f, 0.3f, 2, effectPools.shootGreenSmall, 0f, gunshots[0]);
			gunDefinitions[1] = new GunData(gunRegions[1],
				new GunTubeData[] {gunTubeDefinitions[1]}, 1f, 0f, 0f, 0.5f);

			bulletDefinitions[2] = new BulletData(bulletRegions[2],
				1.3f, 0.45f, new BulletPassThroughModifier(0.5f, 2),
				0f, effectPools.bulletTraceGray, null, null, null, null);
			gunTubeDefinitions[2] = new GunTubeData(bulletDefinitions[2],
				1, 0f, 4f, 0.1f, 0.27f, 2, effectPools.shootOrangeSmall, 0f, gunshots[1]);
			gunDefinitions[2] = new GunData(gunRegions[2],
				new GunTubeData[] {gunTubeDefinitions[2]}, 1.5f, 0f, 0f, 0.5f);

			bulletDefinitions[3] = new BulletData(bulletRegions[3],
				1.75f, 0.45f, new BulletStunModifier(3, 0.5f),
				0f, effectPools.bulletTraceGray, null, null, null, null);
			gunTubeDefinitions[3] = new GunTubeData(bulletDefinitions[3],
				2, 0f, 8f, 0f, 0.25f, 1, effectPools.shootGreenMedium, 0.1f, gunshots[1]);
			gunDefinitions[3] = new GunData(gunRegions[3],
				new GunTubeData[] {gunTubeDefinitions[3]}, 1f, 0f, 0f, 0.5f);

			bulletDefinitions[4] = new BulletData(bulletRegions[4],
				3f, 0.45f, new BulletPassThroughModifier(1f, 10),
				0f, effectPools.bulletTraceGray, null, null, null, null);
			gunTubeDefinitions[4] = new GunTubeData(bulletDefinitions[4],
				1, 0f, 4f, 0f, 0.3f, 1, effectPools.shootOrangeMedium, 0.1f, gunshots[2]);
			gunDefinitions[4] = new GunData(gunRegions[4],
				new GunTubeData[] {gunTubeDefinitions[4]}, 1f, 0f, 0f, 0.5f);

			bulletDefinitions[5] = new BulletData(bulletRegions[5],
				3.5f, 0.45f, null,
				0f, effectPools.bulletTraceGray, null, null, null, null);
			// A rocket bullet built from rocketRegions[0]. Unlike the plain bullets, it carries an
			// explosion pool and an explosion sound.
			bulletDefinitions[9] = new BulletData(rocketRegions[0],
				0f, 1f, new BulletStunModifier(1f, 0.2f),
				0.35f, effectPools.bulletTraceGray, effectPools.explosionGreen, null, null, sounds.explosions[1]);
			gunTubeDefinitions[5] = new GunTubeData(bulletDefinitions[5],
				2, 0f, 4f, 0f, 0.2f, 1, effectPools.shootOrangeMedium, 0.1f, gunshots[2]);
			gunTubeDefinitions[6] = new GunTubeData(bulletDefinitions[9],
				1, 0f, 4f, 0f, 0.5f, 1, effectPools.shootGreenMedium, 0.25f, rocketshots[0]);
			// Two tubes in one gun: tube 5 fires plain bullet 5, and tube 6 fires rocket bullet 9
			// with a rocket shot sound.
			gunDefinitions[5] = new GunData(gunRegions[5],
				new GunTubeData[] {gunTubeDefinitions[5], gunTubeDefinitions[6]}, 1f, 0f, 0f, 0.5f);

			bulletDefinitions[6] = new BulletData(bulletRegions[6],
				4f, 0.45f, new BulletStunModifier(1f, 0.25f),
				0f, effectPools.bulletTraceGray, null, null, null, null);
			bulletDefinitions[10] = new BulletData(rocketRegions[1],
				4f, 1f, null,
				0.35f, effectPools.bulletTraceGray, effectPools.explosionOrange, null, null, sounds.explosions[1]);
			gunTubeDefinitions[7] = new GunTubeData(bulletDefinitions[6],
				1, 0f, 4f, 0.05f, 0.25f, 3, effectPools.shootOrangeHuge, 0.1f, gunshots[4]);
			gunTubeDefinitions[8] = new GunTubeData(bulletDefinitions[10],
				1, 0f, 4f, 0f, 0.4f, 1, effectPools.shootOrangeHuge, 0.25f, rocketshots[0]);
			gunDefinitions[6] = new GunData(gunRegions[6],
				new GunTubeData[] {gunTubeDefinitions[7], gunTubeDefinitions[8]}, 1f, 0f, 0f, 0.45f);

			bulletDefinitions[7] = new BulletData(bulletRegions[7],
				6f, 0.45f, null,
				0f, effectPools.bulletTraceGray, null, null, null, null);
			bulletDefinitions[11] = new BulletData(rocketRegions[2],
				2f, 1f, null,
				0.4f, effectPools.bulletTraceGray, effectPools.explosionOrange, null, null, sounds.explosions[1]);
			gunTubeDefinitions[9] = new GunTubeData(bulletDefinitions[7],
				2, 0f, 4f, 0.1f, 0.25f, 2, effectPools.shootOrangeHuge, 0.1f, gunshots[4]);
			gunTubeDefinitions[10] = new GunTubeData(bulletDefinitions[11],
				1, 0f, 4f, 0f, 0.35f, 1, effectPools.shootOrangeHuge, 0.25f, rocketshots[1]);
			gunDefinitions[7] = new GunData(gunRegions[7],
				new GunTubeData[] {gunTubeDefinitions[9], gunTubeDefinitions[10]}, 1f, 0f, 0f, 0.65f);

			bulletDefinitions[8] = new BulletData(bulletRegions[8],
				8f, 0.45f, new BulletPassThroughModifier(1, 20),
				0f, effectPools.bulletTraceGray, null, null, null, null);
			bulletDefinitions[12] = new BulletData(rocketRegions[3],
				6f, 1f, null,
				0.4f, effectPools.bulletTraceGray, effectPools.explosionOrange, null, null, sounds.explosions[1]);
			gunTubeDefinitions[11] = new GunTubeData(bulletDefinitions[8],
				2, 0f, 4f, 0.1f, 0.2f, 2, effectPools.shootOrangeHuge, 0.1f, gunshots[3]);
			gunTubeDefinitions[12] = new GunTubeData(bulletDefinitions[12],
				1, 0f, 4f, 0f, 0.25f, 1, effectPools.shootOrangeHuge, 0.25f, rocketshots[0]);
			gunDefinitions[8] = new GunData(gunRegions[8],
				new GunTubeData[] {gunTubeDefinitions[11], gunTubeDefinitions[12]}, 1f, 0f, 0f, 0.5f);

			damage.end();

			// Create player character data
			playerCharacterDefinitions[0] = new PlayerCharacterData(this.assets.skeletons.pools.character,
			this.assets.skeletons.animations.characterBreathe, this.assets.skeletons.animations.characterShoot,
			regions.characterShadow);

			// Create levelmaster data
			levelMasterDefinitions = new LevelMaster.LevelGenerationData[Counts.LEVELS];
			// Levels map to fields by range: 0 to 9 use field 0, 10 to 15 field 1, 16 to 23 field
			// 3, 24 to 28 field 2, 29 to 34 field 4, and 35 field 5. Writing index 35 needs
			// Counts.LEVELS of at least 36, and any later slot stays null.
			engineDefinitions = new EngineData[levelMasterDefinitions.length];

			// Reads the monster block layouts from an internal XML file; any import failure
			// propagates out of create.
			final LevelMaster.GameGenerationData generator = new LevelMaster.GameGenerationData(
				new MonsterBlocks.Importer().importXml(Gdx.files.internal("data/gamedata/blocks.xml")));
			// The generator receives monsterDatas together with minibosses, whose entries are the
			// same objects as monsterDatas[24] to [33].
			final LevelPacksData packs = new ContentDataGenerator().generate(monsterDatas, minibosses, generator);
			
			for (int i=0,n=levelMasterDefinitions.length ; i<n ; i++) {
				// Levels fill continents in order: level i comes from continent i /
				// LEVELS_PER_CONTINENT at position i % LEVELS_PER_CONTINENT, so packs must hold
				// enough continents and levels for Counts.LEVELS.
				levelMasterDefinitions[i] = packs.continents[i/Counts.LEVELS_PER_CONTINENT].levels[i%Counts.LEVELS_PER_CONTINENT];
			}

			// Create engine datas
			for (int i=0; i<10; i++)
				engineDefinitions[i] = new EngineData(gameFieldDefinitions[0], playerCharacterDefinitions[0], levelMasterDefinitions[i]);
			for (int i=10; i<16; i++)
				engineDefinitions[i] = new EngineData(gameFieldDefinitions[1], playerCharacterDefinitions[0], levelMasterDefinitions[i]);
			for (int i=16; i<24; i++)
				engineDefinitions[i] = new EngineData(gameFieldDefinitions[3], playerCharacterDefinitions[0], levelMasterDefinitions[i]);
			for (int i=24; i<29; i++)
				engineDefinitions[i] = new EngineData(gameFieldDefinitions[2], playerCharacterDefinitions[0], levelMasterDefinitions[i]);
			for (int i=29; i<35; i++)
				engineDefinitions[i] = new EngineData(gameFieldDefinitions[4], playerCharacterDefinitions[0], levelMasterDefinitions[i]);
			// The last level alone uses the gates field.
			engineDefinitions[35] = new EngineData(gameFieldDefinitions[5], playerCharacterDefinitions[0], levelMasterDefinitions[35]);

			// Load effect from assets
			final GameAssets.Shaders shaders = this.assets.shaders;

			// Prepare the different hitted effects
			final FlashShader bombFlashShader = shaders.bombFlash;
			final FlashShader stunFlashShader = shaders.stunFlash;
			final RadialBlurShader radialBlurShader = shaders.radialBlur;
			new RadialBlurGlobalEffect(radialBlurShader);
			// The bomb and stun global effects are built here and passed to their temporal modes
			// along with the same shader instance they wrap.
			final BombFlashGlobalEffect bombFlashGlobalEffect = new BombFlashGlobalEffect(bombFlashShader);
			final StunFlashGlobalEffect stunFlashGlobalEffect = new StunFlashGlobalEffect(stunFlashShader);

			// Create the power up effects
			final Engine.TemporalMode[] powerUpDefinitions = new Engine.TemporalMode[] {
				new AdrenalineTemporalMode(sounds.adrenalineEffect),
				new BombTemporalMode(bombFlashGlobalEffect, bombFlashShader, effectPools.afterExplosion, sounds.bombEffect),
				new StunTemporalMode(stunFlashGlobalEffect, stunFlashShader, sounds.flashEffect),
				new MinesTemporalMode(this.shared),
				new SlowTimeTemporalMode(sounds.slowTimeEffect)
			};

			// Hands the locally built arrays straight to the private constructor.
			return new GameData(levelMasterDefinitions, monsterDefinitions, wallDefinitions, gameFieldDefinitions, engineDefinitions,
				playerCharacterDefinitions, gunTubeDefinitions, gunDefinitions, bulletDefinitions, powerUpDefinitions);

		}

		/**
		 * Setter values persist across builds. In create, only the index and health change per
		 * wall, and the state-change effect is set once.
		 */
		private final class WallBuilder {

			private final XTextureRegion[][] walls;

			private int index;
			private float health;
			private ParticleEffectPool stateChangeEffect;

			public WallBuilder (GameAssets.Regions regions) {
				this.walls = regions.walls;
			}

			public WallBuilder setHealth (float health) {
				this.health = health;
				return this;
			}

			public WallBuilder setIndex (int index) {
				this.index = index;
				return this;
			}

			public WallBuilder setStateChangeEffect (ParticleEffectPool stateChangeEffect) {
				this.stateChangeEffect = stateChangeEffect;
				return this;
			}

			public WallData build () {
				// Looks up walls[index] at build time, so an index outside the region table throws
				// ArrayIndexOutOfBoundsException.
				return new WallData(this.health, this.walls[this.index], this.stateChangeEffect);
			}

		}

		/**
		 * Like the wall builder, build leaves the fields untouched, so any setting not repeated in
		 * a chain keeps its previous value.
		 */
		private final class GameFieldBuilder {

			private int index;
			private EnvironmentDecals decals;
			private Vector3 nightFilter;
			private float nightBarrier;

			public GameFieldBuilder setIndex (int index) {
				this.index = index;
				return this;
			}

			public GameFieldBuilder setDecals (EnvironmentDecals decals) {
				this.decals = decals;
				return this;
			}

			public GameFieldBuilder setNightFilter (Vector3 nightFilter) {
				this.nightFilter = nightFilter;
				return this;
			}

			public GameFieldBuilder setNightBarrier (float nightBarrier) {
				this.nightBarrier = nightBarrier;
				return this;
			}

			public GameFieldData build () {
				return new GameFieldData(this.index, this.decals, this.nightBarrier, this.nightFilter);
			}
		}

		/**
		 * A low and a high base value, both multiplied by a per-continent scale when read; the
		 * scale starts at 1.
		 */
		private final class BalanceUtil {

			private final float baseLow;
			private final float baseHigh;

			private float scale = 1;

			public BalanceUtil (float baseLow, float baseHigh) {
				this.baseLow = baseLow;
				this.baseHigh = baseHigh;
			}

			public void setScale (float scale) {
				this.scale = scale;
			}

			public float getLow () {
				return this.baseLow * this.scale;
			}

			public float getMid () {
				// Midpoint times scale: bases 5 and 3 at scale 0.8 give (5 + (3 - 5) × 0.5) × 0.8
				// = 3.2.
				return (this.baseLow + ((this.baseHigh - this.baseLow) * 0.5f)) * this.scale;
			}

			public float getHigh () {
				return this.baseHigh * this.scale;
			}

		}

		/**
		 * Fluent builder whose fields persist from one build to the next. The only exception is
		 * the variation, which build clears, so each chain must repeat any per-monster setting it
		 * needs.
		 */
		private class MonsterBuilder {

			/**
			 * One bounding-box scanner is reused for every monster; build copies its results out
			 * right after scanning.
			 */
			private final SkeletonBoundingBox BOUNDING_BOX;

			/**
			 * Both tables are indexed by the monster index, so they need an entry for every index
			 * up to 33.
			 */
			private final SkeletonPool[] skeletonPools;
			private final Animation[] animations;

			private int index;
			private int behaviourHint;
			private boolean miniBoss;
			private float defense;
			private float damage;
			private float speed;
			private boolean vanishOnLowHealth;
			private boolean immuneToEffects;
			private float screenShake;
			private float walkAnimationMultiplier;
			private float shadowSize;
			private float shadowYAlign;
			private XTextureRegion decal;
			private SoundEffect voice1;
			private SoundEffect voice2;
			private Sprite shadow;
			private Color bloodColor;
			private ParticleEffectPool deathEffectPool;
			private ParticleEffectPool hurtEffectPool;
			private ParticleEffectPool vanishEffectPool;
			private ParticleEffectPool attackEffectPool;
			private SkeletonPool[] deathEffectSkeletonPool;
			private XTextureRegion[] deadBodies;
			private Sprite leftFootprint;
			private Sprite rightFootprint;
			private SkeletonPool variation;
			private int treasure;
			private MovementHint movementHint;

			public MonsterBuilder (GameAssets assets) {
				this.BOUNDING_BOX = new SkeletonBoundingBox().setFilter(MonsterBoundingBoxFilter.INSTANCE);
				this.skeletonPools = assets.skeletons.pools.monsters;
				this.animations = assets.skeletons.animations.monsters;
			}

			public MonsterBuilder setMiniBoss (boolean miniBoss) {
				this.miniBoss = miniBoss;
				return this;
			}

			public MonsterBuilder setBloodColor (Color bloodColor) {
				this.bloodColor = bloodColor;
				return this;
			}

			public MonsterBuilder setDecal (XTextureRegion decal) {
				this.decal = decal;
				return this;
			}

			public MonsterBuilder setVoice1 (SoundEffect voice1) {
				this.voice1 = voice1;
				return this;
			}

			public MonsterBuilder setVoice2 (SoundEffect voice2) {
				this.voice2 = voice2;
				return this;
			}

			public MonsterBuilder setVariation (SkeletonPool skeleton) {
				this.variation = skeleton;
				return this;
			}

			public MonsterBuilder setDeathEffectSkeletonPool (SkeletonPool[] pool) {
				this.deathEffectSkeletonPool = pool;
				return this;
			}

			public MonsterBuilder setTreasure (int treasure) {
				this.treasure = treasure;
				return this;
			}

			public MonsterBuilder setIndex (int index) {
				this.index = index;
				return this;
			}

			public MonsterBuilder setDefense (float defense) {
				this.defense = defense;
				return this;
			}

			public MonsterBuilder setImmuneToEffects (boolean immuneToEffects) {
				this.immuneToEffects = immuneToEffects;
				return this;
			}

			public MonsterBuilder setWalkAnimationMultiplier (float walkAnimationMultiplier) {
				this.walkAnimationMultiplier = walkAnimationMultiplier;
				return this;
			}

			public MonsterBuilder setDamage (float damage) {
				this.damage = damage;
				return this;
			}

			public MonsterBuilder setShadow (Sprite shadow) {
				this.shadow = shadow;
				return this;
			}

			public MonsterBuilder setShadowSize (float shadowSize) {
				this.shadowSize = shadowSize;
				return this;
			}

			public MonsterBuilder setShadowYAlign (float shadowYAlign) {
				this.shadowYAlign = shadowYAlign;
				return this;
			}

			public MonsterBuilder setVanishOnLowHealth (boolean vanishOnLowHealth) {
				this.vanishOnLowHealth = vanishOnLowHealth;
				return this;
			}

			public MonsterBuilder setDeathEffectPool (ParticleEffectPool deathEffectPool) {
				this.deathEffectPool = deathEffectPool;
				return this;
			}

			public MonsterBuilder setHurtEffectPool (ParticleEffectPool hurtEffectPool) {
				this.hurtEffectPool = hurtEffectPool;
				return this;
			}

			public MonsterBuilder setVanishEffectPool (ParticleEffectPool vanishEffectPool) {
				this.vanishEffectPool = vanishEffectPool;
				return this;
			}

			public MonsterBuilder setAttackEffectPool (ParticleEffectPool attackEffectPool) {
				this.attackEffectPool = attackEffectPool;
				return this;
			}

			public MonsterBuilder setDeadBodies (XTextureRegion[] deadBodies) {
				this.deadBodies = deadBodies;
				return this;
			}

			public MonsterBuilder setScreenShake (float screenShake) {
				this.screenShake = screenShake;
				return this;
			}

			public MonsterBuilder setLeftFootprint (Sprite leftFootprint) {
				this.leftFootprint = leftFootprint;
				return this;
			}

			public MonsterBuilder setRightFootprint (Sprite rightFootprint) {
				this.rightFootprint = rightFootprint;
				return this;
			}

			public MonsterBuilder setSpeed (float speed) {
				this.speed = speed;
				return this;
			}

			public MonsterBuilder setMovementHint (MovementHint movementHint) {
				this.movementHint = movementHint;
				return this;
			}

			public MonsterBuilder setBehaviourHint (int behaviourHint) {
				this.behaviourHint = behaviourHint;
				return this;
			}

			public boolean isMiniBoss () {
				return miniBoss;
			}

			public int getIndex () {
				return this.index;
			}

			public int getBehaviourHint () {
				return this.behaviourHint;
			}

			public LevelMaster.MonsterGenerationData build () {
				// The monster index picks both the skeleton pool and the walk animation.
				final SkeletonPool skeletonPool = this.skeletonPools[this.index];
				final Animation walkAnimation = this.animations[this.index];

				// Calculate the bounding box of the skeleton
				final SkeletonPool.PooledSkeleton pooledSkeleton = skeletonPool.obtain();
				pooledSkeleton.setToSetupPose();
				pooledSkeleton.updateWorldTransform();
				// The skeleton is put in its setup pose and its world transform updated before the
				// scan, so the box is measured from that pose's world positions.
				this.BOUNDING_BOX.scan(pooledSkeleton, true);
				// New vectors are made for each monster, so no MonsterData depends on the reused
				// scanner's later state.
				final Vector2 skeletonDisplacement = new Vector2();
				final Vector2 skeletonBoundingBox = new Vector2();
				skeletonDisplacement.x = this.BOUNDING_BOX.getDisplacementX();
				skeletonDisplacement.y = this.BOUNDING_BOX.getDisplacementY();
				skeletonBoundingBox.x = this.BOUNDING_BOX.getWidth();
				skeletonBoundingBox.y = this.BOUNDING_BOX.getHeight();
				// Free the skeleton as soon as possible
				pooledSkeleton.free();

				// Prepare pools, clean up stored one
				final SkeletonPool variation = this.variation;
				// Read, then cleared, so the next build has no variation unless its chain sets
				// one. With a variation, MonsterData also gets entry 1 of that skeleton's
				// animation list; without one, it gets null.
				this.variation = null;

				// Construct the data
				final MonsterData monsterData = new MonsterData(this.index, this.defense, this.immuneToEffects, this.walkAnimationMultiplier,
					this.damage, skeletonPool, walkAnimation, skeletonBoundingBox, skeletonDisplacement, this.shadow, this.shadowSize,
					this.shadowYAlign, this.vanishOnLowHealth, this.deathEffectPool, this.hurtEffectPool, this.vanishEffectPool,
					this.attackEffectPool, this.deadBodies, this.screenShake, this.leftFootprint, this.rightFootprint, this.treasure,
					this.deathEffectSkeletonPool, variation,
					variation != null ? variation.skeletonData.getAnimations().get(1) : null, this.voice1, this.voice2, this.decal,
					this.bloodColor);

				// Speed, movement hint and behaviour hint go into the generation data wrapper, not
				// into MonsterData.
				return new LevelMaster.MonsterGenerationData(monsterData, this.speed, this.movementHint, this.behaviourHint);
			}

		}

		/**
		 * Overrides build to set damage, speed and defense from the index just before the base
		 * build, so values set on these three in a chain are replaced.
		 */
		private final class MonsterBalancer extends MonsterBuilder {

			private final MonsterBalanceUtil hench;
			private final MonsterBalanceUtil giant;
			private final MonsterBalanceUtil boss;

			public MonsterBalancer (GameAssets assets) {
				super(assets);
				// Henchman and giant ranges are given as damage, defense and speed pairs. The boss
				// damage range is Float.MAX_VALUE, and boss damage is set directly further down.
				this.hench = new MonsterBalanceUtil(0.1f, 0.3f,
												  	0.1f, 0.3f,
											   	  	5, 3);
				this.giant = new MonsterBalanceUtil(0.3f, 0.6f,
													0.3f, 0.6f,
													7, 5);
				this.boss  = new MonsterBalanceUtil(Float.MAX_VALUE , Float.MAX_VALUE,
													45, 45,
													10, 10);
			}

			@Override
			public LevelMaster.MonsterGenerationData build () {

				// Eight slots per continent; for example, index 13 gives continent 1, slot 5, a
				// giant.
				int continent = this.getIndex() / 8;
				int index = this.getIndex() % 8;

				int miniboss = 0;
				if(this.isMiniBoss()) {
					// Mini-boss indices 24 to 26 go to continent 0, 27 to 29 to continent 1 and 30
					// to 33 to continent 2. The miniboss number counts from 0 within its
					// continent, e.g. index 33 gives realIndex 9, continent 2, miniboss 3.
					final int realIndex = this.getIndex() - 24;
					if(realIndex < 3) {
						continent = 0;
						miniboss = realIndex;
					}
					else if(realIndex < 6) {
						continent = 1;
						miniboss = realIndex - 3;
					}
					else {
						continent = 2;
						miniboss = realIndex - 6;
					}
					// Forcing slot 7 sends mini-bosses through the boss branch below.
					index = 7;
				}

				// Set scales
				if(continent == 0) {
					this.hench.damage.setScale(1);
					this.giant.damage.setScale(1);
					this.hench.defense.setScale(1);
					this.giant.defense.setScale(1);
					this.hench.speed.setScale(1);
					this.giant.speed.setScale(1);
					this.boss.defense.setScale(1);
					this.boss.speed.setScale(1);
				}
				else if(continent == 1) {
					this.hench.damage.setScale(6);
					this.giant.damage.setScale(6);
					this.hench.defense.setScale(20);
					this.giant.defense.setScale(20);
					this.hench.speed.setScale(0.8f);
					this.giant.speed.setScale(0.8f);
					this.boss.defense.setScale(3);
					this.boss.speed.setScale(0.8f);
				}
				else if(continent == 2){
					this.hench.damage.setScale(12);
					this.giant.damage.setScale(12);
					this.hench.defense.setScale(60);
					this.giant.defense.setScale(60);
					this.hench.speed.setScale(2/3f);
					this.giant.speed.setScale(2/3f);
					this.boss.defense.setScale(10);
					this.boss.speed.setScale(2/3f);
				}

				// Slots 0 to 4 are henchmen, 5 and 6 giants, and any higher slot is treated as a
				// boss.
				if(index < 5) {
					// Hench
					switch(index) {
					case 0:
						this.setDamage(this.hench.damage.getLow());
						this.setSpeed(this.hench.speed.getMid());
						this.setDefense(this.hench.defense.getLow());
						break;
					case 1:
						this.setDamage(this.hench.damage.getLow());
						this.setSpeed(this.hench.speed.getMid());
						this.setDefense(this.hench.defense.getLow());
						break;
					case 2:
						this.setDamage(this.hench.damage.getLow());
						this.setSpeed(this.hench.speed.getLow());
						// The only stat that depends on the behaviour hint, so the chain must call
						// setBehaviourHint before build; with hint 1 a slot-2 henchman drops from
						// mid to low defense.
						if(this.getBehaviourHint() != 1) {
							this.setDefense(this.hench.defense.getMid());
						}
						else {
							this.setDefense(this.hench.defense.getLow());
						}
						break;
					case 3:
						this.setDamage(this.hench.damage.getLow());
						this.setSpeed(this.hench.speed.getMid());
						this.setDefense(this.hench.defense.getHigh());
						break;
					case 4:
						this.setDamage(this.hench.damage.getHigh());
						this.setSpeed(this.hench.speed.getMid());
						this.setDefense(this.hench.defense.getMid());
						break;
					}
				}
				else if(index < 7) {
					// Giants
					switch(index) {
					case 5:
						this.setDamage(this.giant.damage.getLow());
						this.setSpeed(this.giant.speed.getLow());
						this.setDefense(this.giant.defense.getLow());
						break;
					case 6:
						this.setDamage(this.giant.damage.getHigh());
						this.setSpeed(this.giant.speed.getHigh());
						this.setDefense(this.giant.defense.getHigh());
						break;
					}
				}
				else {
					// Bosses
					this.setDamage(Float.MAX_VALUE);
					this.setSpeed(this.boss.speed.getHigh());
					
					if(this.isMiniBoss()){
						// Mini-boss defense grows in steps of 10 within a continent: giant high
						// defense × (miniboss × 10 + 10), e.g. continent 1, miniboss 2 gives 12 ×
						// 30 = 360.
						this.setDefense(this.giant.defense.getHigh()*(miniboss*10+10));
					}else{ 
						this.setDefense(this.boss.defense.getHigh());
					}
				}

				return super.build();
			}

			/**
			 * Groups one range each for damage, defense and speed; the balancer rescales all three
			 * per continent before reading them.
			 */
			private final class MonsterBalanceUtil {

				public final BalanceUtil damage;
				public final BalanceUtil defense;
				public final BalanceUtil speed;

				public MonsterBalanceUtil (float damageLow, float damageHigh, float defenseLow, float defenseHigh, float speedLow,
					float speedHigh)
				{
					this.damage = new BalanceUtil(damageLow, damageHigh);
					this.defense = new BalanceUtil(defenseLow, defenseHigh);
					this.speed = new BalanceUtil(speedLow, speedHigh);
				}

			}

		}

	}

	/**
	 * Holds the bomb flash, stun flash and radial blur effects as one group; create builds these
	 * effects but does not construct this holder.
	 */
	public static final class GlobalEffects {

		public final BombFlashGlobalEffect bombFlash;
		public final StunFlashGlobalEffect stunFlash;
		public final RadialBlurGlobalEffect radialBlur;

		public GlobalEffects (BombFlashGlobalEffect bombFlash, StunFlashGlobalEffect stunFlash, RadialBlurGlobalEffect radialBlur) {
			this.bombFlash = bombFlash;
			this.stunFlash = stunFlash;
			this.radialBlur = radialBlur;
		}
	}

}
