/*
 * Temporal mode that slows the game to .3 speed and tints the field sepia. apply plays the sound,
 * sets the time scale, restarts the clock and fades sepia in over .4. remove restores scale 1 and
 * fades the sepia back out.
 */
package valvarel.game.engine.plugins;

import com.badlogic.gdx.math.Interpolation;

import valvarel.effects.ColorsShader;
import valvarel.game.engine.Engine;
import valvarel.game.engine.GameField;
import valvarel.game.engine.PlayerCharacter;

import galmetia.resources.SoundEffect;
import galmetia.scene.StepAction;
import galmetia.step.FloatStep;
import galmetia.step.Steps;

public final class SlowTimeTemporalMode extends Engine.TemporalMode {

	private ColorsShader shader;
	private float stateTime;
	/**
	 * Drives both fades by writing each step value to the shader fetched in apply, so remove's
	 * fade relies on apply having run.
	 */
	private final FloatStep.Listener intensityStepListener = new FloatStep.Listener() {
		@Override public void onChange(FloatStep floatStep, float value) {
			shader.setSepia(value);
		}
	};

	private final SoundEffect sound;

	public SlowTimeTemporalMode(SoundEffect sound) {
		this.sound = sound;
	}

	@Override public void apply(PlayerCharacter applier) {
		sound.play();

		engine.setTimeScale(.3f);
		stateTime = 0f;

		GameField gameField = engine.getGameField();
		shader = gameField.getDayStateShader();

		gameField.addAction(StepAction.obtain(Steps._float(0f, 1f, .4f, Interpolation.circleOut, intensityStepListener)));
	}

	@Override public void remove() {
		engine.setTimeScale(1f);
		
		GameField gameField = engine.getGameField();
		gameField.addAction(StepAction.obtain(Steps._float(1f, 0f, .4f, Interpolation.circleOut, intensityStepListener)));
	}

	/**
	 * Accumulates each delta against a span of 7: after 2 it returns 5, and past 7 it goes
	 * negative.
	 */
	@Override public float getDuration(float delta) {
		stateTime += delta;
		return 7 - stateTime;
	}

	@Override public boolean isBlocking() {
		return false;
	}
}
