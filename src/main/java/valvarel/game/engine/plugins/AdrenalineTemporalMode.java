/*
 * Plays a sound, speeds up the player's gun by a shoot time scale of 2.5 and fades the day-state
 * shader's grayscale, contrast and light toward full for as long as the mode lasts. apply stores
 * the shader that intensityStepListener writes to. remove stores the game field that runFinalize
 * later uses to turn lightning back on. The mode is blocking, and its duration is an 8-second
 * countdown driven by getDuration.
 */
package valvarel.game.engine.plugins;

import com.badlogic.gdx.math.Interpolation;

import valvarel.effects.ColorsShader;
import valvarel.game.engine.Engine;
import valvarel.game.engine.GameField;
import valvarel.game.engine.Gun;
import valvarel.game.engine.PlayerCharacter;

import galmetia.resources.SoundEffect;
import galmetia.scene.StepAction;
import galmetia.step.FloatStep;
import galmetia.step.Steps;

public final class AdrenalineTemporalMode extends Engine.TemporalMode {
    private final SoundEffect sound;

    public AdrenalineTemporalMode(SoundEffect sound) {
        this.sound = sound;
    }

    private GameField gameField;
    private ColorsShader shader;
    /**
     * Runs as the last step of the fade-out in remove: it drops the shader and re-enables
     * lightning on the field stored by remove.
     */
    private final Runnable runFinalize = new Runnable() {
        @Override
        public void run() {
            shader = null;
            gameField.setLightningEnabled(true);
            gameField = null;
        }
    };
    /**
     * Writes the same step value to grayscale, contrast and light, so all three rise and fall
     * together.
     */
    private final FloatStep.Listener intensityStepListener = new FloatStep.Listener() {
        @Override
        public void onChange(FloatStep step, float value) {
            shader.setGrayscale(value);
            shader.setContrast(value);
            shader.setLight(value);
        }
    };
    private float stateTime;

    @Override
    public void apply(PlayerCharacter applier) {
        sound.play();

        PlayerCharacter player = engine.getPlayerCharacter();
        Gun gun = player.getGun();

        // Undone in remove by setting the scale back to 1.
        gun.setShootTimeScale(2.5f);
        // Restarts the countdown so that a fresh apply gets the full 8 seconds.
        stateTime = 0f;

        GameField gameField = engine.getGameField();
        shader = gameField.getDayStateShader();
        // Lightning is cancelled and disabled for the whole mode, and is only re-enabled by
        // runFinalize.
        gameField.cancelLightning();
        gameField.setLightningEnabled(false);
        // Ramps the intensity from 0 to 1 over 0.2 s with circleOut easing.
        gameField.addAction(StepAction.obtain(Steps._float(0f, 1f, 0.2f, Interpolation.circleOut, intensityStepListener)));
    }

    @Override
    public void remove() {
        PlayerCharacter player = engine.getPlayerCharacter();
        Gun gun = player.getGun();

        gun.setShootTimeScale(1f);

        this.gameField = engine.getGameField();

        // Flickers the intensity 1→0→1→0 in 0.1 s steps, 0.3 s in all, and only then restores
        // lightning through runFinalize.
        gameField.addAction(StepAction.obtain(Steps.sequence(
                Steps._float(1f, 0f, 0.1f, intensityStepListener),
                Steps._float(0f, 1f, 0.1f, intensityStepListener),
                Steps._float(1f, 0f, 0.1f, intensityStepListener),
                Steps.run(runFinalize)
        )));
    }

    @Override
    public float getDuration(float delta) {
        // Accumulates frame time, so the remaining time is 8 minus the total delta seen since
        // apply; for example, after deltas totalling 5.5 s it returns 2.5.
        stateTime += delta;

        return 8f - stateTime;
    }

    @Override
    public boolean isBlocking() {
        return true;
    }
}
