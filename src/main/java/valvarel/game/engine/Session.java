/*
 * Holds the statistics of one game run and passes changes to the GameUi given to start: health,
 * coins, progress through monster blocks and the end result. Wall health also sets a star rating
 * from 0 to 3, with each of three thresholds removing one star once. obtainResult copies the
 * current values into a single Result object owned by the session. The methods that call gameUi
 * (end, registerHealthPercent, updatePowerUps, registerTargetMonsterBlocks,
 * registerMonsterBlockPass and registerCoinCollection) need start first, since gameUi is null
 * before start and after reuse.
 */
package valvarel.game.engine;

import com.badlogic.gdx.math.Vector2;

import valvarel.game.engine.ui.GameUi;

import galmetia.resources.XTextureRegion;

public final class Session
{
	private float healthPercent = 1f;
	private GameUi gameUi;
	private int wavesPassed;
	private int coinsCollected;
	private int monstersKilled;
	private int monstersSpawned;
	private int monsterWavesPassed;
	private int monsterBlocksPassed;
	private int targetMonsterBlocks;

	private boolean endSuccess;

	/**
	 * Each flag marks a lost star: one for any damage, one for health under 30%, and one for
	 * health at or below 0.
	 */
	private boolean hitStar;
	private boolean redZoneStar;
	private boolean lostStar;
	
	private int stars = 3;
	
	/**
	 * One instance is reused by every obtainResult call, so later calls overwrite values already
	 * returned.
	 */
	private final Result result = new Result();
	
	/**
	 * Also clears the UI link, so isStarted is false until the next start.
	 */
	public void reuse()
	{
		stars = 3;
		redZoneStar = false;
		hitStar = false;
		lostStar = false;
		
		wavesPassed = 0;
		
		gameUi = null;
		
		endSuccess = false;
		healthPercent = 1f;
		
		targetMonsterBlocks = 0;
		monsterBlocksPassed = 0;
		monstersKilled = 0;
		monsterWavesPassed = 0;
		coinsCollected = 0;
		monstersSpawned = 0;
	}
	
	public Result obtainResult()
	{
		result.setMonstersKilled(monstersKilled);
		result.setTreasureCollected(coinsCollected);
		result.setSuccess(endSuccess);
		result.setHealthPercent(healthPercent);
		result.setWavesPassed(wavesPassed);
		result.setStars(stars);
		return result;
	}
	
	public void start(GameUi gameUi)
	{
		this.gameUi = gameUi;
		gameUi.getMessenger().showStart();
	}

	public boolean isStarted()
	{
		return gameUi != null;
	}

	public void end(boolean success)
	{
		this.endSuccess = success;
		gameUi.getMessenger().showResult(success);
	}

	public boolean isEndSuccess()
	{
		return endSuccess;
	}

	public void updatePowerUps(XTextureRegion powerUpRegion, Vector2 powerUpPositionOnStage)
	{
		gameUi.addPowerUp(powerUpPositionOnStage, powerUpRegion);
		gameUi.updatePowerUps();
	}

	public void registerBulletHit()
	{
		
	}
	
	public void registerBulletMiss()
	{
		
	}
	
	public void registerHealthPercent(float value)
	{
		this.healthPercent = value;
		gameUi.setHealthPercent(healthPercent);
		
		// The checks are independent, so one call can cost several stars. Going from 1 straight to
		// 0.2 sets both hitStar and redZoneStar, leaving 1 star.
		if (healthPercent < 1 && !hitStar)
		{
			hitStar = true;
			updateStars();
		}
		
		if (healthPercent < 0.3f && !redZoneStar)
		{
			redZoneStar = true;
			updateStars();
		}
		
		if (healthPercent <= 0 && !lostStar)
		{
			lostStar = true;
			updateStars();
		}
	}
	
	private void updateStars()
	{
		// Stars are 3 minus the number of set flags: one flag gives 2 stars, and all three give 0.
		int starDeduction = 0;
		starDeduction += hitStar ? 1 : 0;
		starDeduction += redZoneStar ? 1 : 0;
		starDeduction += lostStar ? 1 : 0;
		if (starDeduction > 3) starDeduction = 3;
		stars = 3 - starDeduction;
	}
	
	public float getHealthPercent()
	{
		return healthPercent;
	}
	
	public void update(float delta)
	{
		
	}
	
	public void resetProgress()
	{
		// Unlike reuse, this keeps coins, health, stars and the UI link. Only the wave, block,
		// kill and spawn counters start over.
		wavesPassed = 0;
		targetMonsterBlocks = 0;
		monsterBlocksPassed = 0;
		monstersKilled = 0;
		monsterWavesPassed = 0;
		monstersSpawned = 0;
	}
	
	public void registerTargetMonsterBlocks(int monsterBlocks)
	{
		targetMonsterBlocks = monsterBlocks;
		// Progress is a float division of passed blocks by the target. A target of 0 gives NaN or
		// infinity rather than an exception.
		gameUi.setProgress((float)monsterBlocksPassed / targetMonsterBlocks);
	}
	
	public int getTargetMonsterBlocks()
	{
		return targetMonsterBlocks;
	}
	
	public void registerMonsterWavePass()
	{
		// Both wave counters rise together, and resetProgress clears both.
		wavesPassed++;
		monsterWavesPassed++;
	}
	
	public int getMonsterWavesPassed()
	{
		return monsterWavesPassed;
	}
	
	public void registerMonsterBlockPass()
	{
		monsterBlocksPassed++;
		// With a target of 8, the third pass sets progress to 3/8 = 0.375.
		gameUi.setProgress((float)monsterBlocksPassed / targetMonsterBlocks);
	}
	
	public int getMonsterBlocksPassed()
	{
		return monsterBlocksPassed;
	}
	
	public void registerMonsterSpawns(int spawns)
	{
		monstersSpawned += spawns;
	}
	
	public int getMonstersSpawned()
	{
		return monstersSpawned;
	}
	
	public void registerMonsterKills(Monster monster, int kills)
	{
		monstersKilled += kills;
		
		Vector2 monsterOnStage = monster.getPositionOnStage();
		monsterOnStage.x += monster.getWidth() / 2;
		monsterOnStage.y += monster.getHeight() / 2;
	}
	
	public int getMonstersKilled()
	{
		return monstersKilled;
	}
	
	public void registerCoinCollection(int amount)
	{
		// The stored total and the UI counter are both raised by the same amount.
		coinsCollected += amount;
		gameUi.addCoins(amount);
	}
	
	public int getCoinsCollected()
	{
		return coinsCollected;
	}

	public final class Result
	{
		private int wavesPassed;
		private int monstersKilled;
		private int treasureCollected;
		private boolean success;
		private float healthPercent;
		private int stars;
		
		/**
		 * The setters are private, so only the enclosing Session fills a Result. Other code can
		 * read it or clear its treasure.
		 */
		private void setStars(int stars)
		{
			this.stars = stars;
		}
		
		public int getStars()
		{
			return stars;
		}
		
		private void setWavesPassed(int value)
		{
			this.wavesPassed = value;
		}
		
		public int getWavesPassed()
		{
			return wavesPassed;
		}
		
		private void setHealthPercent(float value)
		{
			this.healthPercent = value;
		}
		
		private void setSuccess(boolean value)
		{
			this.success = value;
		}

		private void setMonstersKilled(int value)
		{
			this.monstersKilled = value;
		}
		
		private void setTreasureCollected(int value)
		{
			this.treasureCollected = value;
		}
		
		public float getHealthPercent()
		{
			return healthPercent;
		}
		
		public boolean isSuccess()
		{
			return success;
		}

		public int getMonstersKilled()
		{
			return monstersKilled;
		}
		
		public int getTreasureCollected()
		{
			return treasureCollected;
		}
		
		public void removeTreasure()
		{
			// Clears only the stored treasure; the next obtainResult writes the collected coins
			// back.
			treasureCollected = 0;
		}
	}
}
