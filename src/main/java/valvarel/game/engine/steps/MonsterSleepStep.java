/*
 * Puts a monster to sleep or wakes it as a one-shot pooled step. perform calls sleep or wake on
 * the monster, passing the stored callback unchanged, and always reports done, so the step ends in
 * the same frame. The flag and callback come from obtain, the constructors or the setters, and
 * reset clears both.
 */
package valvarel.game.engine.steps;

import valvarel.game.engine.Monster;

public final class MonsterSleepStep extends BaseMonsterStep {

    private Runnable callback;
    private boolean sleep;

    /**
     * With no arguments the step wakes the monster, because sleep defaults to false.
     */
    public static final MonsterSleepStep obtain() {
        return obtain(false, null, null);
    }

    public static final MonsterSleepStep obtain(final boolean sleep) {
        return obtain(sleep, null, null);
    }

    public static final MonsterSleepStep obtain(final boolean sleep, final Runnable callback) {
        return obtain(sleep, callback, null);
    }

    public static final MonsterSleepStep obtain(final boolean sleep, final Runnable callback, final Monster monster) {
        MonsterSleepStep step = obtain(MonsterSleepStep.class);
        step.object = monster;
        step.sleep = sleep;
        step.callback = callback;
        return step;
    }

    public MonsterSleepStep() {
        this(null, false);
    }

    public MonsterSleepStep(final Monster monster) {
        this(monster, false);
    }

    public MonsterSleepStep(final Monster monster, final boolean sleep) {
        super(monster);
        this.sleep = sleep;
    }

    /**
     * Copies are refused, so a new instance is obtained from the pool instead.
     */
    @Override
    public MonsterSleepStep getPooledCopy() {
        throw new UnsupportedOperationException("Unsupported");
    }

    @Override
    public MonsterSleepStep getCopy() {
        throw new UnsupportedOperationException("Unsupported");
    }

    @Override
    protected boolean perform(final float delta, final Monster monster) {
        // Only the flag chooses which call is made; the same callback, which may be null, is
        // forwarded either way.
        if (sleep) {
            monster.sleep(callback);
        } else {
            monster.wake(callback);
        }

        return true;
    }

    public void setCallback(final Runnable callback) {
        this.callback = callback;
    }

    public Runnable getCallback() {
        return callback;
    }

    public void setSleep(final boolean sleep) {
        this.sleep = sleep;
    }

    public boolean getSleep() {
        return sleep;
    }

    @Override
    public void reset() {
        // Returns the step to wake mode with no callback, which matches the no-argument obtain.
        super.reset();
        sleep = false;
        callback = null;
    }
}
