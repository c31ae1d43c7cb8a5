/*
 * Shows a vertical stack of countdowns for active power-ups, with one indicator built per slot
 * from the five definitions and icons. activate slides the matching indicator in from the left
 * below the lowest active one. From then on, each frame in act reads its temporal mode's remaining
 * duration and shows it rounded up. When the duration reaches zero the indicator calls onEnded,
 * which slides it out and removes it, then restacks the remaining indicators from the top. reuse
 * deactivates and detaches every active indicator at once.
 */
package valvarel.game.engine.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

import valvarel.Config;
import valvarel.Shared;
import valvarel.assets.GameAssets;
import valvarel.game.engine.Engine;

import galmetia.resources.XTextureRegion;
import galmetia.scene.RegionSequence;
import galmetia.scene.SpriteActor;
import galmetia.scene.StepAction;
import galmetia.scene.XGroup;
import galmetia.scene.steps.ActorSteps;
import galmetia.step.Steps;

public final class PowerUpDurationBar extends XGroup {

	//----members----

	private final Array<PowerUpDurationIndicator> indicators = new Array<PowerUpDurationIndicator>(5);
	/**
	 * Active indicators from top to bottom. The last one is the lowest, and activate stacks new
	 * ones beneath it.
	 */
	private final Array<PowerUpDurationIndicator> activeIndicators = new Array<PowerUpDurationIndicator>(5);

	//----
	private final float indicatorSpace;

	//----constructor----

	public PowerUpDurationBar(Shared shared) {
		GameAssets.Regions regions;
		float width, height, indicatorWidth;
		Engine.TemporalMode[] temporalModes;
		XTextureRegion[] powerUpIcons;
		PowerUpDurationIndicator indicator;
		Array<PowerUpDurationIndicator> indicators;

		// The bar is as wide as the widest indicator. Float.MIN_VALUE is replaced by any positive
		// width.
		width = Float.MIN_VALUE;

		// The vertical gap between stacked indicators.
		indicatorSpace = shared.app.space.decispace(3f);
		regions = shared.assets.<GameAssets>getAssets(GameAssets.class).regions;
		temporalModes = shared.gameData.powerUpDefinitions;
		powerUpIcons = regions.powerUpIcons;
		indicators = this.indicators;

		int i = 0;
		final int n = 5;
		for (; i < n; i++) {
			indicator = new PowerUpDurationIndicator(shared, this, powerUpIcons[i], temporalModes[i]);
			indicators.add(indicator);

			indicatorWidth = indicator.getWidth();
			if (indicatorWidth > width) width = indicatorWidth;
		}

		// computes height
		height = 0f;
		// Sums every height plus gap, then drops the trailing gap. Example: five 40-high
		// indicators with a gap of 6 give 5 × 46 − 6 = 224, so all five fit stacked.
		for (i = indicators.size - 1; i >= 0; i--) {
			indicator = indicators.get(i);
			height += indicator.getHeight() + indicatorSpace;
		}
		height -= indicatorSpace;

		setSize(width, height);

		setTouchable(Touchable.disabled);
		setTransform(false);
	}

	//----

	public void reuse() {
		// Actions are cleared after detaching so no slide from activate or onEnded carries over to
		// the next use.
		for (PowerUpDurationIndicator indicator : activeIndicators) {
			indicator.deactivate();
			indicator.remove();
			indicator.clearActions();
		}
		activeIndicators.clear();
	}

	//----

	public void activate(Engine.TemporalMode temporalMode) {
		// find corresponding indicator
		for (PowerUpDurationIndicator indicator : indicators) {
			// Compares temporal modes by identity and stops at the first match.
			if (indicator.getTemporalMode() != temporalMode) continue;
			//--found
			// An indicator that is still active moves to the end of the stack rather than being listed twice.
			activeIndicators.removeValue(indicator, true);
			// The new indicator goes one gap below the current y of the lowest active indicator,
			// which may still be moving, or flush with the top of the bar if none is active.
			if (activeIndicators.size > 0) {
				indicator.setPosition(-indicator.getWidth(), activeIndicators.peek().getY() - indicatorSpace - indicator.getHeight());
			}
			else {
				indicator.setPosition(-indicator.getWidth(), getHeight() - indicator.getHeight());
			}
			// It starts fully left of the bar and transparent, then slides to x 0 while fading in
			// over 0.25 s.
			indicator.getColor().a = 0f;
			indicator.activate();
			indicator.clearActions();
			indicator.addAction(StepAction.obtain(Steps.parallel(
				ActorSteps.xTo(0f, 0.25f, Interpolation.swingOut),
				ActorSteps.alphaTo(1f, 0.25f)
			)));

			activeIndicators.add(indicator);
			addActor(indicator);

			break;
		}
	}

	//----

	protected void onEnded(PowerUpDurationIndicator indicator) {
		// Called from an indicator's act when its duration reaches zero. Deactivating it first
		// stops later frames from calling back again while it slides out.
		Array<PowerUpDurationIndicator> activeIndicators;
		float lastTargetY, cY;

		activeIndicators = this.activeIndicators;

		activeIndicators.removeValue(indicator, true);
		indicator.deactivate();
		indicator.clearActions();
		// Slides left and fades out over 0.25 s, then removes the indicator from the bar.
		indicator.addAction(StepAction.obtain(Steps.sequence(Steps.parallel(
			ActorSteps.xTo(-indicator.getWidth(), 0.25f, Interpolation.swingOut),
			ActorSteps.alphaTo(0f, 0.25f)
		), ActorSteps.remove(indicator))));
		// Restacks from target positions rather than current ones. Example: a bar 224 high with
		// 40-high indicators and a gap of 6 gives targets 184, 138 and 92.
		if (activeIndicators.size > 0) {
			lastTargetY = getHeight();
			float lastIndicatorSpace = 0f;
			for (int i = 0, n = activeIndicators.size; i < n; i++) {
				indicator = activeIndicators.get(i);
				cY = lastTargetY - lastIndicatorSpace - indicator.getHeight();
				// Added without clearing, so a slide-in still running on x and alpha carries on
				// alongside it.
				indicator.addAction(StepAction.obtain(Steps.sequence(
					ActorSteps.yTo(cY, 0.25f, Interpolation.swingOut)
				)));
				lastTargetY = cY;
				lastIndicatorSpace = indicatorSpace;
			}
		}
	}

	//----

	//----inner

	public final class PowerUpDurationIndicator extends XGroup {

		//----members----

		private final Engine.TemporalMode temporalMode;
		private final SpriteActor background = new SpriteActor();
		private final SpriteActor icon = new SpriteActor();
		/**
		 * The remaining-seconds readout, drawn with the coin number regions.
		 */
		private final RegionSequence time = new RegionSequence();

		private final Shared shared;
		private final PowerUpDurationBar bar;
		/**
		 * Only while true does act poll the duration and update the readout.
		 */
		private boolean active;

		//----constructor----

		public PowerUpDurationIndicator(Shared shared, PowerUpDurationBar bar, XTextureRegion iconRegion, Engine.TemporalMode temporalMode) {

			this.shared = shared;
			this.bar = bar;

			this.temporalMode = temporalMode;
			//----
			background.setRegion(shared.assets.getAssets(GameAssets.class).regions.powerUpDurationContainer);
			icon.setRegion(iconRegion);
			time.setNumberRegions(shared.assets.getAssets(GameAssets.class).regions.gameplayCoinsNumbers);
			time.setColor(Config.Resources.Colors.POWER_UP_DURATION_TEXT_COLOR);
			// Starts at 0 so the readout has a width for its first placement.
			time.setNumber(0).update();
			//----
			addActor(background);
			addActor(icon);
			addActor(time);
			//----
			icon.setPosition(0f, background.getHeight() / 2f - icon.getHeight() / 2f);
			// The readout is right-aligned with a margin of 3 decispace. It is placed again
			// whenever the number changes, because its width depends on the digit count.
			time.setPosition(
				background.getWidth() - shared.app.space.decispace(3f) - time.getWidth(),
				background.getHeight() / 2f - time.getHeight() / 2f
			);
			//----

			setTouchable(Touchable.disabled);
			setTransform(false);
			setSize(background.getWidth(), background.getHeight());
		}

		//----

		public Engine.TemporalMode getTemporalMode() {
			return temporalMode;
		}

		//----

		public void activate() {
			active = true;
		}
		public void deactivate() {
			active = false;
		}

		//----

		@Override
		public void act(float delta) {
			super.act(delta);

			if (active) {
				// The remaining time as reported by the temporal mode. Zero or less ends the
				// indicator.
				float duration = temporalMode.getDuration(0f);
				if (duration <= 0f) {
					time.setNumber(0).update();
					time.setPosition(
						background.getWidth() - shared.app.space.decispace(3f) - time.getWidth(),
						background.getHeight() / 2f - time.getHeight() / 2f
					);
					// onEnded deactivates this indicator, so this branch runs once per activation.
					bar.onEnded(this);
				}
				else {
					// Rounds up, so 2.1 shows 3 and 0.2 shows 1. The readout never reads 0 while
					// time remains.
					time.setNumber(MathUtils.ceilPositive(duration)).update();
					time.setPosition(
						background.getWidth() - shared.app.space.decispace(3f) - time.getWidth(),
						background.getHeight() / 2f - time.getHeight() / 2f
					);
				}
			}
		}
	}
}
