/*
 * Narrows the typed step to monsters: the raw object argument is dropped, and each subclass
 * implements a two-argument perform that receives only the delta and the monster.
 */
package valvarel.game.engine.steps;

import valvarel.game.engine.Monster;

import galmetia.step.TypeStep;

public abstract class BaseMonsterStep extends TypeStep<Monster> {

    public BaseMonsterStep() {
        this(null);
    }

    public BaseMonsterStep(final Monster monster) {
        super(monster);
    }

    @Override
    protected boolean perform(final float delta, final Object rawObject, final Monster monster) {
        return perform(delta, monster);
    }

    protected abstract boolean perform(final float delta, final Monster monster);
}
