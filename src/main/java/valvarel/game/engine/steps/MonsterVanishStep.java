/*
 * Hides or shows a monster as a one-shot pooled step: perform calls vanish when the flag is set
 * and appear otherwise, then reports done at once. The flag is set through obtain, the constructor
 * or setVanish, and reset sets it back to false.
 */
package valvarel.game.engine.steps;

import valvarel.game.engine.Monster;

public final class MonsterVanishStep extends BaseMonsterStep {

    private boolean vanish;

    /**
     * Defaults to appearing, because vanish starts false.
     */
    public static final MonsterVanishStep obtain() {
        return obtain(false, null);
    }

    public static final MonsterVanishStep obtain(final boolean vanish) {
        return obtain(vanish, null);
    }

    public static final MonsterVanishStep obtain(final boolean vanish, final Monster monster) {
        MonsterVanishStep step = obtain(MonsterVanishStep.class);
        step.object = monster;
        step.vanish = vanish;
        return step;
    }

    public MonsterVanishStep() {
        this(null, false);
    }

    public MonsterVanishStep(final Monster monster) {
        this(monster, false);
    }

    public MonsterVanishStep(final Monster monster, final boolean vanish) {
        super(monster);
        this.vanish = vanish;
    }

    /**
     * Copies are refused, so a new instance is obtained from the pool instead.
     */
    @Override
    public MonsterVanishStep getPooledCopy() {
        throw new UnsupportedOperationException("Unsupported");
    }

    @Override
    public MonsterVanishStep getCopy() {
        throw new UnsupportedOperationException("Unsupported");
    }

    @Override
    protected boolean perform(final float delta, final Monster monster) {
        if (vanish) {
            monster.vanish();
        } else {
            monster.appear();
        }

        return true;
    }

    public void setVanish(boolean vanish) {
        this.vanish = vanish;
    }

    public boolean getVanish() {
        return vanish;
    }

    @Override
    public void reset() {
        super.reset();
        vanish = false;
    }
}
