/*
 * Wraps a child step in the framework's delta step and adds a sleep switch. While the switch is
 * on, delegation is skipped and the step reports not done, so the child is paused rather than
 * finished.
 */
package valvarel.game.engine.steps;

import galmetia.step.DeltaStep;
import galmetia.step.Step;

public class MonsterLifeStep extends DeltaStep {
    private boolean sleeping;

    public static MonsterLifeStep obtain(final Step step) {
        return obtain(1f, step);
    }

    public static MonsterLifeStep obtain(final float scale, final Step step) {
        final MonsterLifeStep lifeStep = Step.obtain(MonsterLifeStep.class);
        lifeStep.scale = scale;
        lifeStep.step = step;
        return lifeStep;
    }

    public void setSleep(final boolean sleeping) {
        this.sleeping = sleeping;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    @Override
    protected boolean delegate(final float delta, final Object object, final Step step) {
        return sleeping ? false : super.delegate(delta, object, step);
    }

    @Override
    public void reset() {
        super.reset();

        // Cleared so that a pooled instance starts awake.
        this.sleeping = false;
    }
}
