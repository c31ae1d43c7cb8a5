/*
 * Shared base for a short flash mode: it plays a sound, installs a global effect, pulses its flash
 * shader and runs a subclass action on the monsters. apply schedules two independent step actions.
 * One calls doAction after 0.1 s. The other animates the intensity 0.5→1→0 over 0.4 s and then
 * clears the global effect and sets ended. getDuration reports 1 until ended is set and 0 after
 * that.
 */
package valvarel.game.engine.plugins;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;

import valvarel.effects.FlashShader;
import valvarel.game.engine.Engine;
import valvarel.game.engine.GameField;
import valvarel.game.engine.Monster;
import valvarel.game.engine.PlayerCharacter;

import galmetia.resources.SoundEffect;
import galmetia.scene.StepAction;
import galmetia.step.FloatStep;
import galmetia.step.Steps;

public abstract class BaseFlashTemporalMode extends Engine.TemporalMode {
    private final SoundEffect sound;
    private final GameField.GlobalEffect effect;
    private final FlashShader effectShader;

    public BaseFlashTemporalMode(GameField.GlobalEffect effect,
                                 FlashShader effectShader, SoundEffect sound) {
        this.effect = effect;
        this.effectShader = effectShader;
        this.sound = sound;
    }

    /**
     * Set only by runRemoveEffect once the intensity sequence has finished, and read by
     * getDuration.
     */
    private boolean ended;
    private final FloatStep.Listener intensityStepListener = new FloatStep.Listener() {
        @Override
        public void onChange(FloatStep step, float value) {
            effectShader.setIntensity(value);
        }
    };
    private final Runnable runDoAction = new Runnable() {
        @Override
        public void run() {
            // Passes the monsters of the engine's action field to the subclass, evaluated when the
            // delay expires rather than at apply time.
            doAction(engine.getActionField().getMonsters());
        }
    };
    private final Runnable runRemoveEffect = new Runnable() {
        @Override
        public void run() {
            // Clearing the global effect and marking the mode ended happen in the same step, so
            // getDuration turns 0 exactly when the flash is gone.
            engine.getGameField().setGlobalEffect(null);
            ended = true;
        }
    };

    @Override
    public void apply(PlayerCharacter applier) {
        sound.play();

        GameField gameField = engine.getGameField();
        gameField.setGlobalEffect(effect);
        // The action fires 0.1 s in, while the intensity is still rising during its first 0.2 s
        // step.
        gameField.addAction(StepAction.obtain(Steps.delay(0.1f, Steps.run(runDoAction))));
        gameField.addAction(StepAction.obtain(Steps.sequence(
                Steps._float(0.5f, 1f, 0.2f, Interpolation.circleIn, intensityStepListener),
                Steps._float(1f, 0f, 0.2f, Interpolation.circleOut, intensityStepListener),
                Steps.run(runRemoveEffect)
        )));

        // Reset here so that a mode applied again reports a duration of 1 until its new sequence
        // reaches runRemoveEffect.
        ended = false;
    }

    protected abstract void doAction(Array<Monster> field);

    @Override
    public void remove() {

    }

    @Override
    public float getDuration(float delta) {
        return ended ? 0f : 1f;
    }
}
