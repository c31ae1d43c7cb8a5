/*
 * Puts together the on-field player: a group holding a Gun actor and a Spine skeleton actor, drawn
 * over a semi-transparent shadow sprite. One SkeletonAnimation is switched between two Playback
 * objects by runStandAnimation, runShootAnimation and stopAnimation: a looping breathe playback
 * and a shoot playback. The inner Controller actor turns touches into gun aiming and automatic
 * fire, and returns the body to its stand pose on release. setData and wield load content, and
 * reuse frees the pooled skeleton and resets run state so the instance can be configured again.
 */
package valvarel.game.engine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import valvarel.Shared;
import valvarel.game.data.GunData;
import valvarel.game.data.PlayerCharacterData;
import valvarel.util.InterpolationExt;

import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Skeleton;
import galmetia.playback.Playback;
import galmetia.resources.SkeletonAnimation;
import galmetia.resources.SkeletonBoundingBox;
import galmetia.resources.SkeletonPool;
import galmetia.scene.SkeletonActor;
import galmetia.scene.StepAction;
import galmetia.scene.TouchListener;
import galmetia.scene.XActor;
import galmetia.scene.XGroup;
import galmetia.scene.steps.ActorSteps;
import galmetia.step.Steps;

public final class PlayerCharacter extends XGroup
{
	private final SkeletonActor appearance = new SkeletonActor();
	private final Playback breathePlayback = new Playback();
	private final Playback shootPlayback = new Playback();
	/**
	 * The single animation driver for appearance. Which playback it holds tells which pose is
	 * active, and setBreatheAnimation, setShootAnimation and runShootAnimation all check this.
	 */
	private final SkeletonAnimation animation = new SkeletonAnimation();
	private final Sprite shadow = new Sprite();
	private final Gun gun;
	private PlayerCharacterData dataSource;
	private Animation breatheAnimation;
	private Animation shootAnimation;
	/**
	 * When false, registerDamage ignores amounts, so damageDealt stays as it is. reuse sets it
	 * back to true.
	 */
	private boolean damageDealtEnabled = true;
	private float damageDealt;
	
	/**
	 * Touch is disabled on it in the constructor and in reuse, so it receives no input until it is
	 * made touchable.
	 */
	private final Controller controller = new Controller();
	
	public class Controller extends XActor
	{
		/**
		 * While this is true, addControls does not attach shootControls, but removeControls still
		 * detaches it.
		 */
		private boolean shootControlsBlocked;
		private final Vector2 tmp = new Vector2();
		
		private final TouchListener shootControls = new TouchListener()
		{
			// A press aims and starts automatic fire. Dragging only re-aims, and release stops
			// firing and goes back to the breathe animation.
			@Override public void touched()
			{
				float newAimAngle = calcAimAngle(getX(), getY());
				gun.aim(newAimAngle);
				gun.setAutoShootingEnabled(true);
			}			
			@Override public void dragged()
			{
				float newAimAngle = calcAimAngle(getX(), getY());
				gun.aim(newAimAngle);
			}
			@Override public void untouched()
			{
				gun.setAutoShootingEnabled(false);
				runStandAnimation();
			}
		};
		
		public boolean isControllable()
		{
			// The identity comparison (true) matches only this listener instance.
			return getListeners().contains(shootControls, true);
		}
		
		public void addControls()
		{
			if (!shootControlsBlocked) addListener(shootControls);
		}
		
		public void removeControls()
		{
			removeListener(shootControls);
		}
		
		public void blockShootControls()
		{
			shootControlsBlocked = true;
		}
		
		public void unblockShootControls()
		{
			shootControlsBlocked = false;
		}
		
		public boolean isShootControlsBlocked()
		{
			return shootControlsBlocked;
		}
		
		// Angle from the gun's muzzle base to the touch point, clamped to the allowed aiming sector
		private float calcAimAngle(float touchX, float touchY)
		{
			// The muzzle base is the middle of the gun's bottom edge, converted from gun-local to
			// stage coordinates, so touch coordinates are compared in stage space.
			tmp.set(gun.getWidth() / 2, 0);
			gun.localToStageCoordinates(tmp);
			
			// The arguments to atan2 are (dx, dy), so 0 means the touch is straight above the
			// muzzle and values grow to the left. One left and one above gives atan2(1, -1) = 135,
			// so 45; one right and one above gives -135, so 315.
			float aimAngle = 180 - MathUtils.radDeg * MathUtils.atan2(tmp.x - touchX, tmp.y - touchY);
			// Only 0..70 and 290..360 are kept. A touch straight right (270) snaps to 290, and one
			// straight left (90) or straight below (180) snaps to 70.
			if (aimAngle < 290 && aimAngle > 180) aimAngle = 290;
			else if (aimAngle > 70 && aimAngle <= 180) aimAngle = 70;
			
			return aimAngle;
		}
	}
	
	public PlayerCharacter(Shared shared, Session session, GameField gameField, ActionField actionField)
	{
		this.controller.setTouchable(Touchable.disabled);
		breathePlayback.addLoop();

		// A step at time 1 of the shoot playback calls runStandAnimation. runShootAnimation does
		// not rewind while already shooting, so continuous shots still return to breathing after
		// that time.
		shootPlayback.addStep(1f, Steps.repeat(Steps.run(new Runnable()
		{
			@Override public void run()
			{
				runStandAnimation();
			}
		})));

		appearance.setRenderer(shared.app.skeletonRenderer);
		appearance.setAnimation(animation);
		appearance.setBoundingBox(new SkeletonBoundingBox());

		animation.setPlayback(breathePlayback);
		
		// The gun is added before appearance, so the body is drawn over the gun.
		gun = new Gun(shared, session, gameField, actionField, this);
		shadow.getColor().a = 0.7f;
		addActor(gun);
		addActor(appearance);
		setTransform(false);
	}

	public void setDamageDealtRegistrationEnabled(boolean flag)
	{
		damageDealtEnabled = flag;
	}
	
	public boolean isDamageDealtRegistrationEnabled()
	{
		return damageDealtEnabled;
	}
	
	public void registerDamage(float amount)
	{
		if (damageDealtEnabled) damageDealt += amount;
	}
	
	public float getDamageDealt()
	{
		return damageDealt;
	}
	
	public void setData(PlayerCharacterData data)
	{
		dataSource = data;
		// The skeleton comes from the data's pool. reuse casts it back to PooledSkeleton to free
		// it, so a skeleton present at reuse must come from such a pool.
		setSkeleton(data.skeleton.obtain());
		setBreatheAnimation(data.breatheAnimation);
		setShootAnimation(data.shootAnimation);
		setShadowRegion(data.shadowRegion);
	}
	
	public PlayerCharacterData getDataSource()
	{
		return dataSource;
	}

	public void setSkeleton(Skeleton skeleton)
	{
		appearance.setSkeleton(skeleton);
		appearance.setToSetupPose();
		appearance.updateWorldTransform();
		appearance.updateSize();

		float width = appearance.getWidth();
		float height = appearance.getHeight();

		setSize(width, height);
		// The group takes the skeleton's size, so this centring comes to x = 0. The gun is then
		// realigned to the new body.
		appearance.setPosition(width / 2 - appearance.getWidth() / 2, 0);
		
		gun.alignToHolder();
	}

	public Skeleton getSkeleton()
	{
		return appearance.getSkeleton();
	}

	public void setBreatheAnimation(Animation breatheAnimation)
	{
		this.breatheAnimation = breatheAnimation;

		// The running clip is swapped only while breathing is active. Otherwise the next
		// runStandAnimation applies it.
		if (animation.getPlayback() == breathePlayback) animation.setAnimation(breatheAnimation);
	}

	public Animation getBreatheAnimation()
	{
		return breatheAnimation;
	}

	public void setShootAnimation(Animation shootAnimation)
	{
		this.shootAnimation = shootAnimation;
		
		if (animation.getPlayback() == shootPlayback) animation.setAnimation(shootAnimation);
	}

	public Animation getShootAnimation()
	{
		return shootAnimation;
	}

	public void setShadowRegion(TextureRegion shadowRegion)
	{
		shadow.setRegion(shadowRegion);
		setSize(getWidth(), getHeight());
	}

	public TextureRegion getShadowRegion()
	{
		return shadow;
	}

	public SkeletonActor getAppearance()
	{
		return appearance;
	}

	public void reuse()
	{
		if (appearance.getSkeleton() != null)
		{
			// Frees the skeleton back to its pool before setSkeleton(null) below drops the
			// reference.
			SkeletonPool.PooledSkeleton skeleton = (SkeletonPool.PooledSkeleton)appearance.getSkeleton();
			skeleton.free();
		}
		
		damageDealtEnabled = true;
		
		controller.setTouchable(Touchable.disabled);

		gun.reuse();
		
		// The block is lifted first so that addControls below reattaches shootControls.
		controller.unblockShootControls();
		
		stopAnimation();
		
		appearance.setSkeleton(null);
		setSize(0, 0);
		
		appearance.setPosition(0, 0);
		gun.setPosition(0, 0);
		
		controller.addControls();

		animation.setPlayback(breathePlayback);
		
		clearActions();
		getColor().a = 1f;
		
		damageDealt = 0;
	}

	public void die()
	{
		gun.setAutoShootingEnabled(false);
		clearActions();
		addAction(StepAction.obtain(ActorSteps.alphaTo(0f, 0.2f, Interpolation.circleOut)));
	}

	public void wield(GunData gunData)
	{
		gun.setData(gunData);
		gun.alignToHolder();
	}

	@Override
	public void act(float delta)
	{
		// Ignores the passed delta and advances children with the frame's raw delta time from
		// Gdx.graphics.
		super.act(Gdx.graphics.getDeltaTime());
	}
	
	public void runStandAnimation()
	{
		// Rewinding here makes the next runShootAnimation start the shot from its beginning.
		shootPlayback.setPosition(0);
		animation.setPlayback(breathePlayback);
		animation.setAnimation(breatheAnimation);
	}
	
	public void runShootAnimation()
	{
		// The switch happens only on the first shot. While the shoot playback is active, further
		// calls keep its position.
		if (animation.getPlayback() != shootPlayback)
		{
			breathePlayback.setPosition(0);
			animation.setPlayback(shootPlayback);
			animation.setAnimation(shootAnimation);
		}
	}
	
	public void stopAnimation()
	{
		// Nothing animates after this until runStandAnimation or runShootAnimation is called.
		breathePlayback.setPosition(0f);
		shootPlayback.setPosition(0f);
		
		animation.setPlayback(null);
		animation.setAnimation(null);
	}
	
	protected void impact(float pow, float angle)
	{
		float referenceSize = getHeight();
		// The direction is the angle turned by 90 degrees, scaled by height. With angle 0, height
		// 100 and pow 2, the body moves by (0, 20) over 0.2 seconds along vibeLine.
		float moveX = referenceSize * MathUtils.cosDeg(angle + 90);
		float moveY = referenceSize * MathUtils.sinDeg(angle + 90);
		addAction(StepAction.obtain(ActorSteps.moveBy(moveX * 0.1f * pow, moveY * 0.1f * pow, 0.2f, InterpolationExt.vibeLine)));
	}
	
	public Controller getController()
	{
		return controller;
	}
	
	public Gun getGun()
	{
		return gun;
	}
	
	@Override
	public void draw(Batch batch, float parentAlpha)
	{
		float a = getColor().a * parentAlpha;
		// When fully transparent, this returns before drawing either the shadow or the children.
		if (a == 0) return;
		
		float width = getWidth();
		// The shadow spans the width, is 0.8 of it tall and hangs 40% below the base. Width 100
		// gives a 100 x 80 shadow from y - 32 to y + 48.
		float shadowHeight = width * 0.8f;
		
		shadow.setBounds(getX(), getY() - shadowHeight * 0.4f, width, shadowHeight);
		shadow.draw(batch, a);
		
		// Children are drawn after the shadow, so the shadow lies beneath them.
		super.draw(batch, parentAlpha);
	}
}
