/*
 * A destructible wall sprite whose health feeds the session's health percent and whose image steps
 * through damage states. setStateRegions builds health-ratio thresholds from the number of state
 * images, and updateAppearance picks an image from them. hit plays a sound, shakes the field and
 * lowers health. It can also notify a DestructionListener and spawns a particle effect when the
 * image changes. reuse clears the per-wall data so setData can configure the instance again.
 */
package valvarel.game.engine;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pools;

import valvarel.Shared;
import valvarel.assets.GameAssets;
import valvarel.game.data.WallData;

import galmetia.FloatValueLocker;
import galmetia.resources.ParticleEffectPool;
import galmetia.resources.SoundEffect;
import galmetia.resources.XTextureRegion;
import galmetia.scene.PooledParticleEffectActor;
import galmetia.scene.SpriteActor;

public final class Wall extends SpriteActor
{
	public interface DestructionListener
	{
		public void onDestroyed(Wall wall);  
	}
	
	private final GameField gameField;
	/**
	 * Holds the thresholds built by setStateRegions. Values are appended, so reuse or a null
	 * regions array clears them before a new set is built.
	 */
	private final FloatValueLocker stateHealthSteps = new FloatValueLocker();
	private final Session session;
	private final GameField.ParticleLayer particleLayer;
	private float maxHealth;
	private float health;
	private XTextureRegion[] stateRegions;
	private int currentRegionIndex;
	private ParticleEffectPool stateChangeEffectPool;
	private DestructionListener destructionListener;
	private WallData dataSource;
	private final SoundEffect hitSound;
	
	public Wall(Shared shared, GameField gameField, Session session)
	{
		this.gameField = gameField;
		this.session = session;
		particleLayer = gameField.getParticleLayer();
		hitSound = shared.assets.getAssets(GameAssets.class).sounds.wallHit;
	}
	
	public void setData(WallData data)
	{
		dataSource = data;
		
		// The regions go first so that setMaxHealth, which restores full health, redraws with the
		// new thresholds.
		setStateRegions(data.stateRegions);
		setMaxHealth(data.maxHealth);
		setStateChangeEffectPool(data.stateChangeEffectPool);
	}
	
	public WallData getDataSource()
	{
		return dataSource;
	}
	
	public void reuse()
	{
		// -1 matches no region index, so the next updateAppearance reports a change.
		currentRegionIndex = -1;
		stateChangeEffectPool = null;
		dataSource = null;
		stateHealthSteps.clearValues();
		setRegion(null);
		health = 0;
		setSize(0, 0);
	}
	
	public void setStateChangeEffectPool(ParticleEffectPool pool)
	{
		stateChangeEffectPool = pool;
	}
	
	public ParticleEffectPool getStateChangeEffectPool()
	{
		return stateChangeEffectPool;
	}
	
	public void setMaxHealth(float health)
	{
		this.maxHealth = health;
		this.health = health;
		// Full health is reported to the session as 1.
		session.registerHealthPercent(1);
		if (stateRegions != null) updateAppearance();
	}
	
	public float getMaxHealth()
	{
		return maxHealth;
	}
	
	public void setStateRegions(XTextureRegion[] stateRegions)
	{
		this.stateRegions = stateRegions;
		
		if (stateRegions != null)
		{
			// Health thresholds at which the wall switches to the next damage state
			FloatValueLocker stateSteps = this.stateHealthSteps;
			// With 3 regions, stateSize is 1/4; the loop adds 1 and 0.75, and then 0 is added,
			// giving one threshold per region.
			float stateSize = 1 / (float)(stateRegions.length + 1);
			for (int i = 0, n = stateRegions.length - 1; i < n; i++)
			{
				float value = 1 - i * stateSize;
				stateSteps.addValue(value);
			}
			stateSteps.addValue(0);
			
			updateAppearance();
		}
		else
			this.stateHealthSteps.clearValues();
	}
	
	public TextureRegion[] getStateRegions()
	{
		return stateRegions;
	}
	
	public void setDestructionListener(DestructionListener listener)
	{
		this.destructionListener = listener;
	}
	
	public Wall.DestructionListener getDestructionListener()
	{
		return destructionListener;
	}
	
	public void hit(float dmg)
	{
		// Damage is capped at the remaining health, so health stops at exactly 0, the value
		// isDestroyed and the listener check compare against. For example, health 5 hit for 8
		// loses 5. The listener is called on any hit that leaves health at 0.
		float effectiveDamage = health < dmg ? health : dmg;
		hitSound.play();
		gameField.shake(0.2f);
		health -= effectiveDamage;
		session.registerHealthPercent(health / maxHealth);
		if (health == 0 && destructionListener != null) destructionListener.onDestroyed(this);
		
		if (stateRegions != null)
		{
			float lastWidth = getWidth();
			if (updateAppearance() == true && stateChangeEffectPool != null)
			{
				PooledParticleEffectActor effectActor = Pools.obtain(PooledParticleEffectActor.class);
				effectActor.setEffect(stateChangeEffectPool.obtain());
				effectActor.setPosition(getX() + getWidth() / 2f, getY() + getHeight() / 2f);
				effectActor.start();
				particleLayer.addEffect(effectActor);
			}
			// Keeps the wall centred if the new region changes its width: a change from 120 to 100
			// moves it right by 10.
			moveBy((lastWidth - getWidth()) / 2f, 0);
		}
	}
	
	public float getHealth()
	{
		return health;
	}
	
	public boolean isDestroyed()
	{
		return health == 0;
	}
	
	private boolean updateAppearance()
	{
		// The index is the value lock returns for the health ratio, times the last region index,
		// truncated to int. A result of 0.75 with 3 regions gives (int)1.5 = 1.
		int regionIndex = (int)((stateRegions.length - 1) * stateHealthSteps.lock(health / maxHealth));
		setRegion(stateRegions[regionIndex]);
		// hit uses this change flag to decide whether to spawn the state-change effect.
		boolean stateChanged = currentRegionIndex != regionIndex;
		currentRegionIndex = regionIndex;
		
		return stateChanged;
	}
}
