/*
 * Spawns a level's monsters in waves and finishes the level after them. setLevelGenerationData
 * rolls one MonsterBlockCache per wave into the shared MonsterCache and sizes the monster pool.
 * update then walks waveIndex through those entries, placing each block's monsters with movement
 * and attack steps, and finally spawns the boss or calls end(). getMonster counts each monster in
 * activeMonsters and onDestroyed uncounts it, clearing waitingForMonsters at zero to release the
 * next wave. DuplicationStep lets a monster call duplicate to spawn more around itself.
 * Progressive mode spawns on a two-second timer, and its end() loads the next definition instead
 * of notifying EndListener.
 */
package valvarel.game.engine;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import valvarel.Config;
import valvarel.GamesManager;
import valvarel.Shared;
import valvarel.assets.GameAssets;
import valvarel.effects.ColorsShader;
import valvarel.game.data.LevelData;
import valvarel.game.data.MonsterData;
import valvarel.game.data.MovementHint;
import valvarel.game.engine.steps.MonsterAttackStep;
import valvarel.game.engine.steps.MonsterLifeStep;
import valvarel.game.engine.steps.MonsterVanishStep;
import valvarel.game.engine.utils.MonsterBlocks;
import valvarel.game.engine.utils.MonsterPositionManager;

import galmetia.CachablePool;
import com.esotericsoftware.spine.SkeletonRenderer;
import galmetia.resources.SoundEffect;
import galmetia.scene.StepAction;
import galmetia.scene.XGroup;
import galmetia.scene.steps.ActorSteps;
import galmetia.step.FloatStep;
import galmetia.step.SequenceStep;
import galmetia.step.Step;
import galmetia.step.Steps;

import java.util.Comparator;

/**
 * Registered as the destruction listener of every monster obtained through getMonster, so
 * onDestroyed sees each removal.
 */
public final class LevelMaster implements Monster.DestructionListener {
	/**
	 * Drives the day-state shader's darkness from the boss's intensity steps; update assigns
	 * shader before any boss can exist, so it is set when this fires.
	 */
	private final FloatStep.Listener bossIntensityListener = new FloatStep.Listener() {
		@Override
		public void onChange(FloatStep step, float currentValue) {
			shader.setDark(currentValue);
		}
	};
	/**
	 * Boss-only listener installed by createBoss in place of this. It resets the darkness and,
	 * when the boss was killed on a level whose number is a multiple of LEVELS_PER_CONTINENT in
	 * continent 1, 2 or 3, unlocks the matching slay-boss achievement. It then forwards to the
	 * normal onDestroyed.
	 */
	private final Monster.DestructionListener bossDestructionListener = new Monster.DestructionListener() {
		@Override
		public void onDestroyed(Monster monster) {
			shader.setDark(0);
			if (monster.isKilled()) {
				if((levelGenerationData.getLevelData().levelNumber % Config.Game.Counts.LEVELS_PER_CONTINENT) == 0) {
					if (levelGenerationData.getLevelData().continentNumber == 1) {
						gamesManager.unlockAchievement(Config.General.ACH_SLAY_BOSS_1.toString());
					}
					if (levelGenerationData.getLevelData().continentNumber == 2) {
						gamesManager.unlockAchievement(Config.General.ACH_SLAY_BOSS_2.toString());
					}
					if (levelGenerationData.getLevelData().continentNumber == 3) {
						gamesManager.unlockAchievement(Config.General.ACH_SLAY_BOSS_3.toString());
					}
				}
			}
			// Without this forward the boss would never go back to the pool or decrement
			// activeMonsters, and waitingForMonsters would stay set, so update could never reach
			// end().
			LevelMaster.this.onDestroyed(monster);
		}
	};

	/**
	 * Seconds that cTime must reach before update acts; starts at 1 and is set to 2 after each
	 * progressive spawn.
	 */
	private float delay = 1f;
	/**
	 * Cap on live monsters, checked only in progressive mode when spawning.
	 */
	private int maxActiveMonsters = 35;
	/**
	 * Incremented by getMonster and decremented by onDestroyed; reaching zero releases a waiting
	 * wave.
	 */
	private int  activeMonsters;
	private int  monsterUidCounter;
	private float cTime;

	/**
	 * Set after a non-progressive wave or boss spawn; update does nothing until onDestroyed clears
	 * it.
	 */
	private boolean waitingForMonsters;
	private boolean  ended;
	/**
	 * Index into monsterCache of the wave last spawned; -1 means none yet, and a value equal to
	 * the wave count means all waves are out.
	 */
	private int      waveIndex = -1;

	private ColorsShader shader;
	private LevelGenerationData levelGenerationData;
	private EndListener endListener;
	/**
	 * Pool preallocated to 100 and later topped up through cache(getMaxMonsterCount()). newObject
	 * builds monsters from the renderer, layers and sound arrays held in the fields below, all
	 * assigned in the constructor before the first obtain.
	 */
	private final CachablePool<Monster> monsterPool = new CachablePool<Monster>(100) {
		@Override
		protected Monster newObject() {
			return new Monster(skeletonRenderer, wall, particleLayer, groundLayer, gameField,
					monsterFootprintInterval, footprintLayer, monsterHitSounds, monsterDeathSounds, monsterStepSounds);
		}
	};

	private final SoundEffect[] monsterDeathSounds;
	private final SoundEffect[] monsterHitSounds;
	private final SoundEffect[] monsterStepSounds;
	private final MonsterPositionManager movement;
	private final Vector2 tmpVector = new Vector2();
	private final SkeletonRenderer skeletonRenderer;

	private final Wall wall;
	private final GameField gameField;
	private final GamesManager gamesManager;
	private final XGroup groundLayer;
	private final Shared shared;
	private final GameField.ParticleLayer particleLayer;

	private final Session session;
	private final GameField.FootprintLayer footprintLayer;
	private final float monsterFootprintInterval;
	private final ActionField actionField;
	/**
	 * Index into levelMasterDefinitions whose master blocks feed the cache; it always moves
	 * together with levelGenerationDataIndex.
	 */
	private int blockGenerationDataIndex;
	private int     levelGenerationDataIndex;
	private boolean progressive;
	/**
	 * Marks that a wave is out and that its completion should be reported with
	 * registerMonsterWavePass on the next pass through update.
	 */
	private boolean nextWaveWait;
	/**
	 * Holds MonsterCache.INSTANCE, so its contents belong to whichever LevelMaster last filled it.
	 */
	private final MonsterCache monsterCache;

	/**
	 * Game-wide view of MonsterBlocks, built once. Spawn blocks are bucketed by source type, and
	 * every list is sorted ascending by how many monster positions the block holds.
	 * LevelGenerationData then filters these lists per level and keeps this order.
	 */
	public static final class GameGenerationData {
		private final Array<MonsterBlocks.SpawnBlockProp> sortedHenchmenSpawnBlocks;
		private final Array<MonsterBlocks.SpawnBlockProp> sortedMasterSpawnBlocks;
		private final Array<MonsterBlocks.SpawnBlockProp> sortedGeneralSpawnBlocks;
		private final Array<MonsterBlocks.SpawnBlockProp> sortedBossSpawnBlocks;
		private final Array<MonsterBlocks.MasterBlockProp> sortedMasterBlocks;
		private final int width;

		{
			sortedHenchmenSpawnBlocks = new Array<MonsterBlocks.SpawnBlockProp>();
			sortedMasterSpawnBlocks = new Array<MonsterBlocks.SpawnBlockProp>();
			sortedGeneralSpawnBlocks = new Array<MonsterBlocks.SpawnBlockProp>();
			sortedBossSpawnBlocks = new Array<MonsterBlocks.SpawnBlockProp>();
			sortedMasterBlocks = new Array<MonsterBlocks.MasterBlockProp>();
		}

		public GameGenerationData(MonsterBlocks monsterBlocks) {
			width = monsterBlocks.getWidth();
			final Array<MonsterBlocks.SpawnBlockProp> sortedHenchmenSpawnBlocks = this.sortedHenchmenSpawnBlocks;
			final Array<MonsterBlocks.SpawnBlockProp> sortedMasterSpawnBlocks = this.sortedMasterSpawnBlocks;
			final Array<MonsterBlocks.SpawnBlockProp> sortedGeneralSpawnBlocks = this.sortedGeneralSpawnBlocks;
			final Array<MonsterBlocks.SpawnBlockProp> sortedBossSpawnBlocks = this.sortedBossSpawnBlocks;
			final Array<MonsterBlocks.MasterBlockProp> sortedMasterBlocks = this.sortedMasterBlocks;
			// Orders by position count, so blocks holding 3, 6 and 4 monsters come out as 3, 4, 6;
			// both operands are array lengths, so the subtraction cannot overflow.
			final Comparator<MonsterBlocks.SpawnBlockProp> spawnComparator = new Comparator<MonsterBlocks.SpawnBlockProp>() {
				@Override
				public int compare(MonsterBlocks.SpawnBlockProp o1, MonsterBlocks.SpawnBlockProp o2) {
					return o1.getMonsterArray().getMonsterPositions().length - o2.getMonsterArray().getMonsterPositions().length;
				}
			};
			final Comparator<MonsterBlocks.MasterBlockProp> masterComparator = new Comparator<MonsterBlocks.MasterBlockProp>() {
				@Override
				public int compare(MonsterBlocks.MasterBlockProp o1, MonsterBlocks.MasterBlockProp o2) {
					return o1.getMonsterArray().getMonsterPositions().length - o2.getMonsterArray().getMonsterPositions().length;
				}
			};
			// Source types: 0 henchmen, 1 master, 2 general, 3 master or general, 4 boss
			for (int i = 0, n = monsterBlocks.getSpawnBlockCount(); i < n; i++) {
				final MonsterBlocks.SpawnBlockProp spawnBlock = monsterBlocks.getSpawnBlock(i);
				if (spawnBlock.getSourceType() == 0) {
					sortedHenchmenSpawnBlocks.add(spawnBlock);
				}
				else if (spawnBlock.getSourceType() == 1) {
					sortedMasterSpawnBlocks.add(spawnBlock);
				}
				else if (spawnBlock.getSourceType() == 2) {
					sortedGeneralSpawnBlocks.add(spawnBlock);
				}
				else if (spawnBlock.getSourceType() == 3) {
					// Type 3 blocks serve both masters and generals, so one block object sits in
					// both lists. Source types outside 0 to 4 are dropped.
					sortedMasterSpawnBlocks.add(spawnBlock);
					sortedGeneralSpawnBlocks.add(spawnBlock);
				}
				else if (spawnBlock.getSourceType() == 4) {
					sortedBossSpawnBlocks.add(spawnBlock);
				}
			}
			// Master blocks carry no source type; all of them are kept.
			for (int i = 0, n = monsterBlocks.getMasterBlockCount(); i < n; i++) {
				sortedMasterBlocks.add(monsterBlocks.getMasterBlock(i));
			}

			sortedHenchmenSpawnBlocks.sort(spawnComparator);
			sortedMasterSpawnBlocks.sort(spawnComparator);
			sortedGeneralSpawnBlocks.sort(spawnComparator);
			sortedBossSpawnBlocks.sort(spawnComparator);
			sortedMasterBlocks.sort(masterComparator);
		}

		public int getWidth() {
			return width;
		}

		public int getHenchmenSpawnBlockCount() {
			return sortedHenchmenSpawnBlocks.size;
		}

		public MonsterBlocks.SpawnBlockProp getHenchmenSpawnBlock(final int index) {
			return sortedHenchmenSpawnBlocks.get(index);
		}

		public int getMasterSpawnBlockCount() {
			return sortedMasterSpawnBlocks.size;
		}

		public MonsterBlocks.SpawnBlockProp getMasterSpawnBlock(final int index) {
			return sortedMasterSpawnBlocks.get(index);
		}

		public int getGeneralSpawnBlockCount() {
			return sortedGeneralSpawnBlocks.size;
		}

		public MonsterBlocks.SpawnBlockProp getGeneralSpawnBlock(final int index) {
			return sortedGeneralSpawnBlocks.get(index);
		}

		public int getBossSpawnBlockCount() {
			return sortedBossSpawnBlocks.size;
		}

		public MonsterBlocks.SpawnBlockProp getBossSpawnBlock(final int index) {
			return sortedBossSpawnBlocks.get(index);
		}

		public int getMasterBlockCount() {
			return sortedMasterBlocks.size;
		}

		public MonsterBlocks.MasterBlockProp getMasterBlock(final int index) {
			return sortedMasterBlocks.get(index);
		}

	}
	/**
	 * Per-level spawn data: the monster types and chances of one level, plus those blocks of
	 * GameGenerationData whose participatesInLevel accepts this level's global number. The master,
	 * general and boss spawn lists exist only when the matching MonsterGenerationData is non-null.
	 */
	public static final class LevelGenerationData {
		private final Array<MonsterBlocks.SpawnBlockProp> henchmenSpawnBlocks;
		private final Array<MonsterBlocks.SpawnBlockProp> masterSpawnBlocks;
		private final Array<MonsterBlocks.SpawnBlockProp> generalSpawnBlocks;
		private final Array<MonsterBlocks.SpawnBlockProp> bossSpawnBlocks;
		private final Array<MonsterBlocks.MasterBlockProp> masterBlocks;
		private final GameGenerationData gameGenerationData;
		private final LevelData levelData;

		private final int levelNumber;
		private final float      giantChance;
		private final float      generalChance;
		private final float		pureGiantChance;
		private final MonsterGenerationData[] henchmen;
		private final MonsterGenerationData   master;
		private final MonsterGenerationData   general;
		private final MonsterGenerationData   boss;
		private final int waveCount;

		{
			henchmenSpawnBlocks = new Array<MonsterBlocks.SpawnBlockProp>();
			masterBlocks = new Array<MonsterBlocks.MasterBlockProp>();
		}

		public LevelGenerationData(final GameGenerationData gameGenerationData, final LevelData levelData,
		                           final float giantChance, final float generalChance, final float pureGiantChance,
		                           final MonsterGenerationData[] henchmen,
		                           final MonsterGenerationData master, final MonsterGenerationData general,
		                           final MonsterGenerationData boss, final int waveCount) {
			this.gameGenerationData = gameGenerationData;
			this.levelData = levelData;
			// The global level number, not levelData.levelNumber, selects the participating
			// blocks; the boss listener separately reads levelNumber and continentNumber from
			// levelData.
			this.levelNumber = levelData.globalLevelNumber;
			this.giantChance = giantChance;
			this.generalChance = generalChance;
			this.pureGiantChance = pureGiantChance;
			this.henchmen = henchmen;
			this.master = master;
			this.general = general;
			this.boss = boss;
			this.waveCount = waveCount;

			final Array<MonsterBlocks.SpawnBlockProp> henchmenSpawnBlocks = this.henchmenSpawnBlocks;
			// A null list stands for a level without that monster. The has* methods test for it,
			// while the get*Count methods for these three lists assume it is non-null.
			final Array<MonsterBlocks.SpawnBlockProp> masterSpawnBlocks = master == null ? null : new Array<MonsterBlocks.SpawnBlockProp>();
			final Array<MonsterBlocks.SpawnBlockProp> generalSpawnBlocks = general == null ? null : new Array<MonsterBlocks.SpawnBlockProp>();
			final Array<MonsterBlocks.SpawnBlockProp> bossSpawnBlocks = boss == null ? null : new Array<MonsterBlocks.SpawnBlockProp>();
			final Array<MonsterBlocks.MasterBlockProp> masterBlocks = this.masterBlocks;

			final int levelNumber = this.levelNumber;

			// Filtering walks the sorted lists in order, so each filtered list stays sorted by
			// monster count.
			for (int i = 0, n = gameGenerationData.getHenchmenSpawnBlockCount(); i < n; i++) {
				final MonsterBlocks.SpawnBlockProp block = gameGenerationData.getHenchmenSpawnBlock(i);
				if (block.participatesInLevel(levelNumber)) {
					henchmenSpawnBlocks.add(block);
				}
			}

			if (masterSpawnBlocks != null) {
				for (int i = 0, n = gameGenerationData.getMasterSpawnBlockCount(); i < n; i++) {
					final MonsterBlocks.SpawnBlockProp block = gameGenerationData.getMasterSpawnBlock(i);
					if (block.participatesInLevel(levelNumber)) {
						masterSpawnBlocks.add(block);
					}
				}
			}

			if (generalSpawnBlocks != null) {
				for (int i = 0, n = gameGenerationData.getGeneralSpawnBlockCount(); i < n; i++) {
					final MonsterBlocks.SpawnBlockProp block = gameGenerationData.getGeneralSpawnBlock(i);
					if (block.participatesInLevel(levelNumber)) {
						generalSpawnBlocks.add(block);
					}
				}
			}

			if (bossSpawnBlocks != null) {
				for (int i = 0, n = gameGenerationData.getBossSpawnBlockCount(); i < n; i++) {
					final MonsterBlocks.SpawnBlockProp block = gameGenerationData.getBossSpawnBlock(i);
					if (block.participatesInLevel(levelNumber)) {
						bossSpawnBlocks.add(block);
					}
				}
			}

			for (int i = 0, n = gameGenerationData.getMasterBlockCount(); i < n; i++) {
				final MonsterBlocks.MasterBlockProp block = gameGenerationData.getMasterBlock(i);
				if (block.participatesInLevel(levelNumber)) {
					masterBlocks.add(block);
				}
			}

			this.masterSpawnBlocks = masterSpawnBlocks;
			this.generalSpawnBlocks = generalSpawnBlocks;
			this.bossSpawnBlocks = bossSpawnBlocks;
		}

		public MonsterGenerationData getHenchmen(final int index) {
			return henchmen[index];
		}

		/**
		 * Picks uniformly over all henchmen; MathUtils.random(int, int) includes both ends, giving
		 * an index in 0..length-1.
		 */
		public MonsterGenerationData getRandomHenchmen() {
			return henchmen[MathUtils.random(0, henchmen.length - 1)];
		}

		public int getHenchmenCount() {
			return henchmen.length;
		}

		public MonsterGenerationData getMaster() {
			return master;
		}

		public MonsterGenerationData getGeneral() {
			return general;
		}

		public MonsterGenerationData getBoss() {
			return boss;
		}

		public float getGiantChance() {
			return giantChance;
		}

		public float getGeneralChance() {
			return generalChance;
		}

		public float getPureGiantChance() {
			return pureGiantChance;
		}

		public GameGenerationData getGameGenerationData() {
			return gameGenerationData;
		}

		public LevelData getLevelData() {
			return levelData;
		}

		public int getLevelNumber() {
			return levelNumber;
		}

		public int getHenchmenSpawnBlockCount() {
			return henchmenSpawnBlocks.size;
		}

		public boolean hasHenchmenSpawnBlocks() {
			return henchmenSpawnBlocks.size > 0;
		}

		public MonsterBlocks.SpawnBlockProp getHenchmenSpawnBlock(final int index) {
			return henchmenSpawnBlocks.get(index);
		}

		public int getMasterSpawnBlockCount() {
			return masterSpawnBlocks.size;
		}

		/**
		 * duplicate calls these before indexing, so it never reads a null or empty list.
		 */
		public boolean hasMasterSpawnBlocks() {
			return masterSpawnBlocks != null && masterSpawnBlocks.size > 0;
		}

		public MonsterBlocks.SpawnBlockProp getMasterSpawnBlock(final int index) {
			return masterSpawnBlocks.get(index);
		}

		public int getGeneralSpawnBlockCount() {
			return generalSpawnBlocks.size;
		}

		public boolean hasGeneralSpawnBlocks() {
			return generalSpawnBlocks != null && generalSpawnBlocks.size > 0;
		}

		public MonsterBlocks.SpawnBlockProp getGeneralSpawnBlock(final int index) {
			return generalSpawnBlocks.get(index);
		}

		public int getBossSpawnBlockCount() {
			return bossSpawnBlocks.size;
		}

		public boolean hasBossSpawnBlocks() {
			return bossSpawnBlocks != null && bossSpawnBlocks.size > 0;
		}

		public MonsterBlocks.SpawnBlockProp getBossSpawnBlock(final int index) {
			return bossSpawnBlocks.get(index);
		}

		public int getMasterBlockCount() {
			return masterBlocks.size;
		}

		public boolean hasMasterBlocks() {
			return masterBlocks.size > 0;
		}

		public MonsterBlocks.MasterBlockProp getMasterBlock(final int index) {
			return masterBlocks.get(index);
		}

		public int getWaveCount() {
			return waveCount;
		}
	}
	public interface EndListener {
		public void onEnded(final LevelMaster levelMaster);
	}
	/**
	 * Describes how one monster type is spawned: its data, a base movement duration that is scaled
	 * by y position at spawn, the movement pattern, and the BehaviourHint that decides whether it
	 * duplicates and from which spawn list.
	 */
	public static final class MonsterGenerationData {
		/**
		 * NONE schedules no duplication. DUPLICATION copies the monster itself from henchmen
		 * blocks, while MASTER, GENERAL and BOSS spawn henchmen from their own block lists.
		 */
		public static abstract class BehaviourHint {
			public static final int
					NONE = 0,
					DUPLICATION = 1,
					MASTER = 2,
					GENERAL = 3,
					BOSS = 4;
		}

		private final MonsterData monsterData;
		private final float movementSpeedHint;
		private final MovementHint movementHint;
		private final int behaviourHint;

		public MonsterGenerationData(final MonsterData monsterData, final float movementSpeedHint,
		                             final MovementHint movementHint, final int behaviourHint) {
			this.monsterData = monsterData;
			this.movementSpeedHint = movementSpeedHint;
			this.movementHint = movementHint;
			this.behaviourHint = behaviourHint;
		}

		public MonsterData getMonsterData() {
			return monsterData;
		}

		public float getMovementSpeedHint() {
			return movementSpeedHint;
		}

		public MovementHint getMovementHint() {
			return movementHint;
		}

		public int getBehaviourHint() {
			return behaviourHint;
		}
	}

	/**
	 * Pooled step that, when performed, makes levelMaster spawn monsters around the given monster
	 * through duplicate. update schedules it as a delayed action, and createBoss places it inside
	 * the boss's movement sequence.
	 */
	public static class DuplicationStep extends Step {
		private LevelMaster levelMaster;
		private Monster monster;
		private MonsterGenerationData generationData;

		public static DuplicationStep obtain(final LevelMaster levelMaster, final Monster monster,
											 final MonsterGenerationData generationData) {
			final DuplicationStep step = obtain(DuplicationStep.class);
			step.set(levelMaster, monster, generationData);
			return step;
		}

		/**
		 * Copying is refused; instances come only from obtain, which always sets the three
		 * references.
		 */
		@Override
		public DuplicationStep getPooledCopy() {
			throw new UnsupportedOperationException("Unsupported");
		}

		@Override
		public DuplicationStep getCopy() {
			throw new UnsupportedOperationException("Unsupported");
		}

		/**
		 * Returning true reports the step as done after one call, so each scheduled step
		 * duplicates once.
		 */
		@Override
		public boolean perform(float delta, Object object) {
			levelMaster.duplicate(monster, generationData);
			return true;
		}

		public void set(LevelMaster levelMaster, Monster monster, MonsterGenerationData generationData) {
			this.levelMaster = levelMaster;
			this.monster = monster;
			this.generationData = generationData;
		}

		/**
		 * Clears the references so a pooled instance does not keep a monster or level reachable.
		 */
		@Override
		public void reset() {
			super.reset();
			levelMaster = null;
			monster = null;
			generationData = null;
		}
	}

	/**
	 * Pooled, pre-rolled description of one wave: the master block, its grid size, the henchman
	 * type and optional giant type, a horizontal fraction in [0, 1], and whether its monsters
	 * carry the random power-up.
	 */
	public static class MonsterBlockCache implements Pool.Poolable {
		private MonsterBlocks.MasterBlockProp block;
		private int width;
		private int height;
		private MonsterGenerationData monster;
		private MonsterGenerationData giant;
		private float x;
		private boolean randomPowerUp;

		public MonsterBlockCache() {
		}

		public void set(final MonsterBlocks.MasterBlockProp block, final int width,
			final int height, final int monsterCount, final MonsterGenerationData monster,
			final MonsterGenerationData giant, final float x, final boolean randomPowerUp) {
			this.block = block;
			this.width = width;
			this.height = height;
			// monster is null for a giants-only wave; update then promotes giant to the main type.
			this.monster = monster;
			this.giant = giant;
			this.x = x;
			this.randomPowerUp = randomPowerUp;
		}

		public float getX() {
			return x;
		}

		public MonsterBlocks.MasterBlockProp getBlock() {
			return block;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public MonsterGenerationData getMonster() {
			return monster;
		}

		public MonsterGenerationData getGiant() {
			return giant;
		}

		public boolean isRandomPowerUp() {
			return randomPowerUp;
		}

		@Override
		public void reset() {
			block = null;
			width = 0;
			height = 0;
			monster = null;
			giant = null;
			randomPowerUp = false;
		}
	}
	/**
	 * Holds the wave plan of the current level as MonsterBlockCache entries taken from Pools,
	 * rolled in cache and returned to Pools by clear. LevelMaster uses the single INSTANCE.
	 */
	public static class MonsterCache {
		public static final MonsterCache INSTANCE = new MonsterCache();
	
		private final Array<MonsterBlockCache> blocks;
		private int waveCount;
		private int maxMonsterCount;
	
		{
			blocks = new Array<MonsterBlockCache>();
		}
	
		/**
		 * Rolls one entry per wave, taking monster types and chances from levelGenerationData and
		 * the master block from blockHolderData. Entries are appended to blocks, and
		 * maxMonsterCount grows from its current value, so clear() resets both; getBlockCache(i)
		 * then serves wave i.
		 */
		public void cache(final LevelGenerationData levelGenerationData, final LevelGenerationData blockHolderData, boolean randomPowerUp) {
			final int targetLevelWaves = levelGenerationData.getWaveCount();
			// One wave index in 0..waves-1 is chosen for the power-up. For example, with 5 waves
			// and a roll of 2, only the third entry gets the flag, and only if randomPowerUp is
			// true.
			final int powerUpWave = MathUtils.random(0, targetLevelWaves - 1);
			boolean powerUpSet = false;
			waveCount = 0;
			boolean giantInWave = false;
			final float giantChance = levelGenerationData.getGiantChance();
			final float generalChance = levelGenerationData.getGeneralChance();
			final float pureGiantChance = levelGenerationData.getPureGiantChance();
			final MonsterGenerationData master = levelGenerationData.getMaster();
			final MonsterGenerationData general = levelGenerationData.getGeneral();
			MonsterGenerationData monster;
			MonsterGenerationData giant;
			MonsterBlockCache blockData;
			MonsterBlocks.MasterBlockProp block;
			MonsterBlocks.MonsterArray array;
			int width, height, monsterCountInBlock;
			while (waveCount < targetLevelWaves) {
				monster = levelGenerationData.getRandomHenchmen();
				blockData = Pools.obtain(MonsterBlockCache.class);
				// A giant appears with giantChance; it is then the general with generalChance,
				// otherwise the master, either of which is null if the level lacks that type.
				if (!giantInWave && MathUtils.randomBoolean(giantChance)) {
					if (MathUtils.randomBoolean(generalChance)) {
						giant = general;
					}
					else {
						giant = master;
					}
				}
				else {
					giant = null;
				}
				block = blockHolderData.getMasterBlock(MathUtils.random(0, blockHolderData.getMasterBlockCount() - 1));
				array = block.getMonsterArray();
				width = array.getWidth();
				height = array.getHeight();
				monsterCountInBlock = array.getMonsterPositions().length;
				// Small blocks may be filled with giants only
				if (giant != null && monsterCountInBlock <= 5 && MathUtils.randomBoolean(pureGiantChance)) {
					// Once set, powerUpSet sends the next wave into the else branch, which resets
					// it, so at most one wave gets the flag.
					if (randomPowerUp && !powerUpSet && waveCount == powerUpWave) {
						powerUpSet = true;
					}
					else {
						powerUpSet = false;
					}
					// block.getRandomX() decides between a random fraction of the free width and
					// the left edge 0.
					blockData.set(block, width, height, monsterCountInBlock, null, giant, block.getRandomX()
							? MathUtils.random(0, 1f) : 0f, powerUpSet);
				}
				else {
					if (randomPowerUp && !powerUpSet && waveCount == powerUpWave) {
						powerUpSet = true;
					}
					else {
						powerUpSet = false;
					}
					blockData.set(block, width, height, monsterCountInBlock, monster, giant, block.getRandomX()
							? MathUtils.random(0, 1f) : 0f, powerUpSet);
				}
				if (maxMonsterCount < monsterCountInBlock) {
					maxMonsterCount = monsterCountInBlock;
				}
				blocks.add(blockData);
				waveCount++;
				giantInWave = false;
			}
			// The largest block size is doubled for the pool size: a largest block of 12 asks
			// monsterPool.cache for 24.
			maxMonsterCount *= 2;
		}
	
		public int getMaxMonsterCount() {
			return maxMonsterCount;
		}
	
		public MonsterBlockCache getBlockCache(final int index) {
			return blocks.get(index);
		}
	
		public int getWaveCount() {
			return waveCount;
		}

		public int getTotalBlockCount() {
			return blocks.size;
		}
	
		/**
		 * Returns every entry to Pools and zeroes both counters, the state cache expects before a
		 * new plan.
		 */
		public void clear() {
			for (MonsterBlockCache block : blocks) {
				Pools.free(block);
			}
			blocks.clear();
			waveCount = 0;
			maxMonsterCount = 0;
		}
	}

	/**
	 * Spawns the extra monsters for a duplicating monster, in non-progressive mode only. The
	 * behaviour hint selects a spawn-block list and the henchman type. An empty list spawns
	 * nothing, except for a boss, which throws. The block's source slot is anchored to the
	 * duplicating monster, and every other slot becomes a new monster that starts moving from
	 * there.
	 */
	private void duplicate(final Monster monster, final MonsterGenerationData generationData) {
		if (!progressive) {
			final int behaviourHint = generationData.getBehaviourHint();
			MonsterBlocks.SpawnBlockProp block = null;
			MonsterGenerationData data = null;
			MonsterBlocks.MonsterArray array;
			Monster monsterObj;
			MonsterData monsterData = null;
			int[] monsterPositions;
			int mask, y, x;
			int offsetX, offsetY, createdMonsters;
			MovementHint movementHint;
			SequenceStep sequence;

			if (behaviourHint == MonsterGenerationData.BehaviourHint.DUPLICATION) {
				if (levelGenerationData.hasHenchmenSpawnBlocks()) {
					block = levelGenerationData.getHenchmenSpawnBlock(MathUtils.random(0, levelGenerationData.getHenchmenSpawnBlockCount() - 1));
					data = generationData;
				}
			}
			else if (behaviourHint == MonsterGenerationData.BehaviourHint.MASTER) {
				if (levelGenerationData.hasMasterSpawnBlocks()) {
					// MASTER draws from the first half of the henchmen and GENERAL from the
					// second: with 4 henchmen, that is indices 0..1 and 2..3.
					block = levelGenerationData.getMasterSpawnBlock(MathUtils.random(0, levelGenerationData.getMasterSpawnBlockCount() - 1));
					data = levelGenerationData.getHenchmen(MathUtils.random(0, levelGenerationData.getHenchmenCount()/2 - 1));
				}
			}
			else if (behaviourHint == MonsterGenerationData.BehaviourHint.GENERAL) {
				if (levelGenerationData.hasGeneralSpawnBlocks()) {
					int mid = levelGenerationData.getHenchmenCount();
					block = levelGenerationData.getGeneralSpawnBlock(MathUtils.random(0, levelGenerationData.getGeneralSpawnBlockCount() - 1));
					data = levelGenerationData.getHenchmen(MathUtils.random(mid / 2, mid - 1));
				}
			}
			else if (behaviourHint == MonsterGenerationData.BehaviourHint.BOSS) {
				if (levelGenerationData.hasBossSpawnBlocks()) {
					block = levelGenerationData.getBossSpawnBlock(MathUtils.random(0, levelGenerationData.getBossSpawnBlockCount() - 1));
					data = levelGenerationData.getHenchmen(MathUtils.random(0, levelGenerationData.getHenchmenCount() - 1));
				}
				else {
					throw new IllegalStateException("boss has no spawn blocks");
				}
			}
			if (block != null && data != null) {
				gameField.shake(0.2f);
				array = block.getMonsterArray();
				final GameField.DepthLayer depthLayer = gameField.getDepthLayer();
				final float fieldWidth = gameField.getWidth();
				// A tile is the field width over the game grid width; for example, 480 over 8
				// gives 60.
				final float tileSize = fieldWidth / levelGenerationData.getGameGenerationData().getWidth();
				// The base duration is scaled by the source monster's y percent here, and again by
				// each spawned monster's own percent below.
				final float speed = data.getMovementSpeedHint() * movement.getYPercent(monster.getY());
				monsterPositions = array.getMonsterPositions();
				movementHint = data.getMovementHint();
				monsterData = data.getMonsterData();
				createdMonsters = 0;
				final float monsterX = monster.getX();
				final float monsterY = monster.getY();

				// Spawned monsters are placed relative to the source monster's slot in the block
				offsetX = -array.getX(monsterPositions[block.getSourceIndex()]);
				offsetY = -array.getY(monsterPositions[block.getSourceIndex()]);
				final float hTileSize = tileSize / 2f;
				for (int i = 0, n = monsterPositions.length; i < n; i++) {
					// The source slot is skipped because the duplicating monster already stands
					// there.
					if (i != block.getSourceIndex() && (!progressive || activeMonsters < maxActiveMonsters)) {
						createdMonsters++;
						mask = monsterPositions[i];
						x = array.getX(mask) + offsetX;
						y = array.getY(mask) + offsetY;
						monsterObj = getMonster(monsterData);
						monsterObj.setColor(Config.Resources.Colors.MONSTER_DUPLICATE);
						float width = monsterObj.getWidth() / 2;
						float height = monsterY + (y) * tileSize;
						float percent = movement.getYPercent(height);
						final float mArgSpeed = speed * percent;
						sequence = Steps.sequence();
						// Adds half a tile and subtracts half the monster width to centre the
						// monster on its column.
						monsterObj.setPosition(monsterX + (x) * tileSize + hTileSize - width, height);
						monsterObj.appear();
						// The percent passed as the second value is clamped to 1, while the
						// duration keeps the unclamped value.
						movementHint.addMovement(sequence, movement, mArgSpeed, percent > 1f ? 1f : percent, monsterObj);
						// The monster's life ends with an attack on the wall, after which it drops
						// below the field and is removed.
						sequence.addStep(MonsterAttackStep.obtainWithMonster(monsterObj, Steps.sequence(ActorSteps.yTo(-monsterObj.getHeight(), 0.2f, Interpolation.circleOut),
								ActorSteps.remove(monsterObj)), ActorSteps.remove(monsterObj), wall));
						monsterObj.setLifeStep(MonsterLifeStep.obtain(sequence));
						actionField.addMonster(monsterObj);
						depthLayer.addActor(monsterObj);
					}
				}
				// Reports the number actually created, which excludes the source slot.
				session.registerMonsterSpawns(createdMonsters);
			}
		}
	}

	/**
	 * Every monster enters play through here, which is why activeMonsters counts the monsters
	 * onDestroyed has not yet seen. The listener is set back to this each time because a pooled
	 * object may have served as the boss. The uid is a running counter that only reuse resets.
	 */
	private Monster getMonster(final MonsterData monsterData) {
		final Monster monsterObj = monsterPool.obtain();
		monsterObj.setDestructionListener(this);
		monsterObj.setHealth(1f);
		monsterObj.setData(monsterData);
		monsterObj.setUid(monsterUidCounter);
		monsterUidCounter++;
		activeMonsters++;
		return monsterObj;
	}

	/**
	 * Spawns the boss at the top centre. Its life step runs seven rounds of moving down,
	 * duplicating and vanishing briefly, then a final move and a wall attack. A parallel action
	 * pulses the shader darkness through bossIntensityListener each round.
	 */
	private void createBoss(final MonsterGenerationData data) {
		final Monster monster = getMonster(data.getMonsterData());
		monster.setDestructionListener(bossDestructionListener);
		monster.setPosition(gameField.getWidth()/2f - monster.getWidth()/2f, gameField.getHeight());
		// Each stage lasts an eighth of the boss's movement speed hint.
		float speed = data.getMovementSpeedHint() / 8f;
		SequenceStep sequence = Steps.sequence();
		SequenceStep movementStep = Steps.sequence();

		// The boss advances in steps, spawning minions and vanishing between them
		final int n = 7;
		for (int i = 0; i < n; i++) {
			sequence.addStep(Steps.sequence(Steps._float(0f, 1f, speed, bossIntensityListener),
					Steps._float(0f, bossIntensityListener)));
			sequence.addStep(Steps.delay(speed*2f));
			// The second argument falls by 0.0875 per round: 0.9125, 0.825 and so on, down to
			// 0.3875 on the seventh.
			movementStep.addStep(movement.getMove(0f, 1f - 0.0875f*(i + 1), speed, monster));
			movementStep.addStep(LevelMaster.DuplicationStep.obtain(this, monster, data));
			movementStep.addStep(MonsterVanishStep.obtain(true));
			// Vanish true, then vanish false after twice the stage time, so the boss is hidden
			// between its duplication and its next move.
			movementStep.addStep(Steps.delay(speed*2f, MonsterVanishStep.obtain(false)));
		}

		// After the rounds, the pulse ends with _float(1f, ...) instead of 0; only
		// bossDestructionListener sets the darkness back to 0.
		sequence.addStep(Steps.sequence(Steps._float(0f, 1f, speed, bossIntensityListener),
				Steps._float(1f, bossIntensityListener)));
		sequence.addStep(Steps.delay(speed*2f));

		// The last move uses 0.3 of the speed hint, whereas each stage used an eighth of it.
		movementStep.addStep(movement.getMove(0f, 0f, data.getMovementSpeedHint()*0.3f, monster));
		movementStep.addStep(MonsterAttackStep.obtainWithMonster(monster, Steps.sequence(ActorSteps.yTo(-monster.getHeight(), 0.2f, Interpolation.circleOut),
				ActorSteps.remove(monster)), Steps.sequence(ActorSteps.yTo(-monster.getHeight(), 0.2f, Interpolation.circleOut),
				ActorSteps.remove(monster)), wall));
		monster.addAction(StepAction.obtain(sequence));
		monster.setLifeStep(MonsterLifeStep.obtain(movementStep));
		actionField.addMonster(monster);
		gameField.getDepthLayer().addActor(monster);
		// The boss counts as one spawn; its duplicates are registered separately when duplicate
		// creates them.
		session.registerMonsterSpawns(1);
	}

	/**
	 * In non-progressive mode, marks the level ended and notifies the listener, after which update
	 * returns early. In progressive mode, clears the plan, restarts waves at -1, and rolls a new
	 * plan from the next definition, or from the last one again once the array's end is reached.
	 */
	private void end() {
		if (!progressive) {
			ended = true;
			if (endListener != null) {
				endListener.onEnded(this);
			}
		}
		else {
			// Progressive mode continues with the next level definition
			monsterCache.clear();
			waveIndex = -1;
			cTime = 0;
			nextWaveWait = false;
			session.resetProgress();
			final LevelGenerationData[] levelsMaster = shared.gameData.levelMasterDefinitions;
			// For example, with 10 definitions and the index at 9, the indices stay put and level
			// 9 repeats.
			if (levelsMaster.length - 1 > blockGenerationDataIndex) {
				levelGenerationDataIndex++;
				blockGenerationDataIndex++;
			}
			monsterCache.cache(levelsMaster[levelGenerationDataIndex], levelsMaster[blockGenerationDataIndex], randomPowerUp);
			// Grows the pool to the new plan's doubled block maximum.
			monsterPool.cache(monsterCache.getMaxMonsterCount());
			session.registerTargetMonsterBlocks(monsterCache.getTotalBlockCount());
			session.registerMonsterBlockPass();
		}
	}

	public LevelMaster(final Shared shared, final Wall wall, final GameField gameField, final ActionField actionField, final Session session) {
		this.wall = wall;
		this.gameField = gameField;
		this.particleLayer = gameField.getParticleLayer();
		this.actionField = actionField;
		this.session = session;
		this.shared = shared;
		this.gamesManager = shared.gamesManager;
		final GameAssets gameAssets = shared.assets.getAssets(GameAssets.class);
		this.monsterDeathSounds = gameAssets.sounds.monsterDeaths;
		this.monsterHitSounds = gameAssets.sounds.monsterHits;
		this.monsterStepSounds = gameAssets.sounds.monsterSteps;
		this.skeletonRenderer = shared.app.skeletonRenderer;
		this.groundLayer = gameField.getGroundLayer();
		this.footprintLayer = gameField.getFootprintLayer();
		this.monsterFootprintInterval = shared.app.space.decispace(5f);
		this.movement = new MonsterPositionManager(wall, gameField);
		this.monsterCache = MonsterCache.INSTANCE;
	}

	public void setProgressive(boolean progressive) {
		this.progressive = progressive;
	}

	public boolean isProgressive() {
		return progressive;
	}

	public void setEndListener(final EndListener endListener) {
		this.endListener = endListener;
	}

	public EndListener getEndListener() {
		return endListener;
	}

	public boolean isEnded() {
		return ended;
	}

	private boolean randomPowerUp;
	private boolean randomPowerUpProvided;

	/**
	 * Installs the level and rolls its wave plan. The definition's index is found by identity in
	 * levelMasterDefinitions, so a level missing from that array leaves the index unchanged; only
	 * progressive end() reads it later. Passing null just stores null and skips planning. The
	 * power-up flag is reset so this level can drop one.
	 */
	public void setLevelGenerationData(final LevelGenerationData levelGenerationData, boolean randomPowerUp) {
		this.randomPowerUp = randomPowerUp;
		this.levelGenerationData = levelGenerationData;
		randomPowerUpProvided = false;
		if (levelGenerationData != null) {
			LevelGenerationData[] levelsMaster = shared.gameData.levelMasterDefinitions;
			for (int i = 0, n = levelsMaster.length; i < n; i++) {
				if (levelsMaster[i] == levelGenerationData) {
					levelGenerationDataIndex = i;
					break;
				}
			}
			blockGenerationDataIndex = levelGenerationDataIndex;
			// Unlike in end(), no clear() runs here; reuse() is what empties the shared cache
			// between games.
			monsterCache.cache(levelGenerationData, levelGenerationData, randomPowerUp);
			monsterPool.cache(monsterCache.getMaxMonsterCount());
			session.registerTargetMonsterBlocks(monsterCache.getTotalBlockCount());
			session.registerMonsterBlockPass();
		}
	}

	public LevelGenerationData getLevelGenerationData() {
		return levelGenerationData;
	}
	/**
	 * Resets per-game state and clears the shared cache; activeMonsters, waitingForMonsters and
	 * delay keep their values.
	 */
	public void reuse() {
		randomPowerUpProvided = false;
		monsterUidCounter = 0;
		progressive = false;
		cTime = 0f;
		levelGenerationData = null;
		monsterCache.clear();
		waveIndex = -1;
		ended = false;
		nextWaveWait = false;
	}
	public void resize(final float width, final float height) {
		movement.update();
	}

	/**
	 * Advances the wave state machine. Nothing happens once the level has ended, until cTime
	 * reaches delay, or while waitingForMonsters is set. Otherwise each call spawns at most one
	 * thing: the next wave, then the boss, then the end.
	 */
	public void update(final float delta) {
		cTime += delta;
		// In non-progressive mode cTime is never reset here, so the delay only holds back the
		// first second.
		if (ended || cTime < delay) {
			return;
		}
		// Refetched on each active tick so the boss listeners use the current day-state shader.
		shader = gameField.getDayStateShader();
		if (!waitingForMonsters) {
			// A value equal to the wave count means waves and boss are spent; it is reached on the
			// pass after the boss or the last wave has been cleared.
			if (waveIndex >= monsterCache.getWaveCount()) {
				end();
			}
			else {
				// The previous wave is reported as passed only once update is released again, that
				// is after the wave was cleared.
				if (nextWaveWait) {
					session.registerMonsterWavePass();
					nextWaveWait = false;
				}
				// waveIndex moves forward before any check, so even the early return below
				// consumes this index.
				waveIndex++;
				if (waveIndex < monsterCache.getWaveCount()) {
					// In non-progressive mode with monsters still alive, this raises both flags
					// and returns without spawning. Progressive mode spawns anyway and just
					// restarts the two-second timer.
					if (activeMonsters > 0) {
						waitingForMonsters = nextWaveWait = !progressive;
						if (progressive) {
							cTime = 0;
							delay = 2f;
						}
						else {
							return;
						}
					}
					session.registerMonsterBlockPass();
					final MonsterBlockCache blockCache = monsterCache.getBlockCache(waveIndex);
					MonsterGenerationData monsterData = blockCache.getMonster();
					MonsterGenerationData giantData = blockCache.getGiant();
					MonsterData monster = null, giant = null;
					// A giants-only wave arrives with monster null; the giant type moves into the
					// main slot so every position uses it.
					if (monsterData == null) {
						monster = giantData.getMonsterData();
						monsterData = giantData;
						giantData = null;
					}
					else if (giantData == null) {
						monster = monsterData.getMonsterData();
					}
					else {
						monster = monsterData.getMonsterData();
						giant = giantData.getMonsterData();
					}
					final MonsterBlocks.MasterBlockProp block = blockCache.getBlock();
					final int width = blockCache.getWidth();
					final int height = blockCache.getHeight();
					final MonsterBlocks.MonsterArray array = block.getMonsterArray();
					final GameField.DepthLayer depthLayer = gameField.getDepthLayer();
					final float fieldWidth = gameField.getWidth();
					final float fieldHeight = gameField.getHeight();
					final float tileSize = fieldWidth / levelGenerationData.getGameGenerationData().getWidth();
					// Places the block at a fraction of the free width: a 480 field with 60 tiles
					// and a block 4 wide leaves 240, so x 0.5 starts the block at 120.
					final float monsterX =  blockCache.getX()*(fieldWidth - width*tileSize);
					Monster monsterObj;
					MonsterData monsterDef;
					MovementHint movementHint;
					boolean giantForThisMonster;
					MonsterGenerationData monsterGenData;
					int behaviourHint;
					int[] monsterPositions;
					int mask, y, x;
					int createdMonsters;
					float monsterY;
					// Rows start at the field height, or at 70 percent of it for appearing hints,
					// and each grid row adds 0.7 tile.
					float alignY = gameField.getHeight();
					final float alignYAppear = alignY*0.7f;
					final float hTileSize = tileSize / 2f;
					float percent;
					float clampedPercent;
					SequenceStep sequence;
					monsterPositions = array.getMonsterPositions();
					createdMonsters = 0;
					for (int i = 0, n = monsterPositions.length; i < n; i++) {
						mask = monsterPositions[i];
						x = array.getX(mask);
						y = array.getY(mask);
						// Positions outside the cached width and height are skipped and not
						// counted.
						if (x >= width || y >= height) {
							continue;
						}
						// In progressive mode, spawning stops at maxActiveMonsters, cutting off
						// the rest of the block.
						if (progressive && activeMonsters >= maxActiveMonsters) {
							break;
						}
						createdMonsters++;
						// A slot becomes a giant only if the wave has one and the block marks that
						// slot.
						giantForThisMonster = giant != null && block.hasLargeMonsterHints()
								&& block.monsterShouldBeGiant(i);
						if (giantForThisMonster) {
							monsterDef = giant;
							monsterGenData = giantData;
						} else {
							monsterDef = monster;
							monsterGenData = monsterData;
						}
						behaviourHint = monsterGenData.getBehaviourHint();
						monsterObj = getMonster(monsterDef);
						movementHint = monsterGenData.getMovementHint();

						// Progressive mode replaces line and appear movements with scattering
						if (progressive) {
							switch (movementHint) {
								case LINE_DELAY:
									movementHint = MovementHint.SCATTER_SCATTER;
									break;
								case LINE_SCATTER:
									movementHint = MovementHint.SCATTER_SCATTER;
									break;
								case LINE_DELAY_SCATTER:
									movementHint = MovementHint.SCATTER_SCATTER;
									break;
								case APPEAR_LINE:
									movementHint = MovementHint.SCATTER_SCATTER;
									break;
								case APPEAR_SCATTER:
									movementHint = MovementHint.SCATTER_SCATTER;
									break;
								default:
									break;
							}
						}

						// For example, with a field height of 800, a tile of 60 and grid row 2 on
						// a non-appearing hint, y is 800 + 84 = 884.
						monsterY = (movementHint.appear ? alignYAppear : alignY) + (y)*(tileSize*0.7f);
						monsterObj.setProvideRandomPowerUp(blockCache.isRandomPowerUp());
						monsterObj.setPosition(monsterX + (x) * tileSize + hTileSize - monsterObj.getWidth() / 2f,
								monsterY);
						percent = movement.getYPercent(monsterY);
						sequence = Steps.sequence();
						clampedPercent = percent > 1f ? 1f : percent;
						// The duration is the hint scaled by the unclamped y percent; the clamped
						// value goes in as the second argument.
						movementHint.addMovement(sequence, movement, monsterGenData.getMovementSpeedHint() * percent,
								clampedPercent, monsterObj);
						sequence.addStep(MonsterAttackStep.obtainWithMonster(monsterObj, Steps.sequence(ActorSteps.yTo(-monsterObj.getHeight(), 0.2f, Interpolation.circleOut),
								ActorSteps.remove(monsterObj)), ActorSteps.remove(monsterObj), wall));
						monsterObj.setLifeStep(MonsterLifeStep.obtain(sequence));
						// Duplication is scheduled only for monsters with a behaviour hint whose
						// clamped percent exceeds 0.5, and never in progressive mode.
						if (behaviourHint != MonsterGenerationData.BehaviourHint.NONE && clampedPercent > 0.5f && !progressive) {
							float delay = clampedPercent;
							// The delay is (p - 0.5) / p: p = 1 gives 0.5, and p = 0.8 gives
							// 0.375.
							delay = (delay - 0.5f) / delay;
							monsterObj.addAction(StepAction.obtain(Steps.delay(delay, LevelMaster.DuplicationStep.obtain(this,
									monsterObj, monsterGenData))));
						}
						actionField.addMonster(monsterObj);
						depthLayer.addActor(monsterObj);
						// appear() runs only after the monster has been added to the depth layer.
						if (movementHint.appear) {
							monsterObj.appear();
						}
						// Progressive monsters also record their hint, their duration and their
						// start position as fractions of the field, with the x fraction taken at
						// the monster's centre.
						if (progressive) {
							monsterObj.setMovementHint(movementHint);
							monsterObj.setMovementDuration(monsterGenData.getMovementSpeedHint() * percent);
							monsterObj.setMovementStartYPercent(monsterObj.getY() / fieldHeight);
							monsterObj.setMovementStartXPercent((monsterObj.getX() + monsterObj.getWidth() / 2f)
									/ fieldWidth);
						}
					}
					session.registerMonsterSpawns(createdMonsters);
					// Non-progressive mode waits for this wave to be cleared; progressive mode
					// resumes after two seconds.
					waitingForMonsters = !progressive;
					if (progressive) {
						cTime = 0;
						delay = 2f;
					}
					return;
				}
				// Reached when waveIndex has just passed the last wave. The boss spawns only
				// outside progressive mode, and update then returns and waits for it.
				final LevelMaster.MonsterGenerationData boss = levelGenerationData.getBoss();
				if (boss != null && !progressive) {
					createBoss(boss);
					waitingForMonsters = !progressive;
					if (!progressive) {
						return;
					}
				}
				// Without a boss, the level ends now if nothing is alive. Otherwise
				// non-progressive mode waits, and the next pass ends the level at the waveIndex
				// check, while progressive mode only restarts the timer.
				if (activeMonsters > 0) {
					waitingForMonsters = !progressive;
					if (progressive) {
						cTime = 0;
						delay = 2f;
					}
				}
				else {
					end();
				}
			}
		}
	}

	/**
	 * Bookkeeping for every destroyed monster, the boss included through its forwarding listener.
	 * The first destroyed monster carrying the power-up flag uses up the level's single drop,
	 * whether or not it was killed. Only a kill grants the random power-up, saves the inventory
	 * and shows the power-up's icon at the monster's centre.
	 */
	@Override
	public void onDestroyed(Monster monster) {
		if (!randomPowerUpProvided && monster.getProvideRandomPowerUp()) {
			randomPowerUpProvided = true;
			if (monster.isKilled()) {
				float x = monster.getX() + monster.getWidth() / 2f;
				float y = monster.getY() + monster.getHeight() / 2f;
				tmpVector.x = x;
				tmpVector.y = y;
				// The session receives stage coordinates, so the centre is converted from the
				// depth layer where monsters live.
				gameField.getDepthLayer().localToStageCoordinates(tmpVector);
				int powerUpIndex = MathUtils.random(0, Config.Game.ItemUids.POWER_UPS.length - 1);
				int powerUpUid = Config.Game.ItemUids.POWER_UPS[powerUpIndex];
				this.shared.appState.getInventory().addOwnedItem(powerUpUid, true);
				this.shared.appState.getInventory().storeAndFlush();
				session.updatePowerUps(shared.gameAssets.regions.powerUpIcons[powerUpIndex], tmpVector);
			}
		}
		// Coins and kills count only when the monster was killed; other destructions bring
		// nothing.
		if (monster.isKilled()) {
			session.registerCoinCollection(monster.getTreasure());
			session.registerMonsterKills(monster, 1);
		}
		// The monster goes back to the pool before the count drops; at zero the counter is clamped
		// and update may spawn again.
		monsterPool.free(monster);
		activeMonsters--;
		if (activeMonsters <= 0) {
			activeMonsters = 0;
			waitingForMonsters = false;
		}
	}
}
