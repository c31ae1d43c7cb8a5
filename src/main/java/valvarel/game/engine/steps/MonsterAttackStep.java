/*
 * Runs a monster attack against a wall as a pooled step that then hands control to one of two
 * follow-up steps. On its first perform it checks whether the wall is destroyed, and if it is not,
 * the monster attacks. That call and every later one are forwarded to the destroyed or alive step,
 * and that step's completion result is returned. reset frees both child steps and clears the
 * decision so a reused instance decides again.
 */
package valvarel.game.engine.steps;

import valvarel.game.engine.Monster;
import valvarel.game.engine.Wall;

import galmetia.step.Step;

public class MonsterAttackStep extends BaseMonsterStep
{
    private Step aliveStep;
    private boolean delegate;
    private boolean destroyed;
    private Step destroyedStep;
    private Wall wall;

    public static final MonsterAttackStep obtain(final Step destroyedStep, final Step aliveStep, final Wall wall) {
        return obtainWithMonster(null, destroyedStep, aliveStep, wall);
    }

    public static final MonsterAttackStep obtainWithMonster(final Monster monster, final Step destroyedStep, final Step aliveStep, final Wall wall) {
        // The instance comes from the inherited pooled lookup; every field set here replaces
        // whatever that instance held before.
        MonsterAttackStep step = obtain(MonsterAttackStep.class);
        step.object = monster;
        step.destroyedStep = destroyedStep;
        step.aliveStep = aliveStep;
        step.wall = wall;
        return step;
    }

    public MonsterAttackStep() {
        this(null);
    }

    public MonsterAttackStep(final Monster monster) {
        super(monster);
    }

    /**
     * Copying is refused for this step, so callers obtain a new instance instead.
     */
    @Override
    public MonsterAttackStep getPooledCopy() {
        throw new UnsupportedOperationException("Unsupported");
    }

    @Override
    public MonsterAttackStep getCopy() {
        throw new UnsupportedOperationException("Unsupported");
    }

    @Override
    protected boolean perform(final float delta, final Monster monster) {
        // True means finished; it is returned at once when the chosen branch has no follow-up
        // step.
        boolean done = true;

        // On the first call decide which branch applies, then keep delegating to it
        if(!delegate) {
            delegate = true;

            // The wall state is read only once, so a wall destroyed later in this run still leaves
            // the step on the branch chosen here.
            this.destroyed = wall.isDestroyed();

            if(destroyed)  {
                if(destroyedStep == null) return done;
            } else {
                // The attack happens only on the first call and only against a standing wall; with
                // an alive step that needs three frames, the monster still attacks once, not three
                // times.
                monster.attack();

                if(aliveStep == null) return done;
            }
        }

        // While the child returns false this step also returns false, so the caller keeps calling
        // it.
        done = destroyed ? destroyedStep.perform(delta, monster) : aliveStep.perform(delta, monster);

        return done;
    }

    public void setDestroyedStep(final Step step) {
        this.destroyedStep = step;
    }

    public Step getDestroyedStep() {
        return destroyedStep;
    }

    public void setAliveStep(final Step step) {
        this.aliveStep = step;
    }

    public Step getAliveStep() {
        return aliveStep;
    }

    public void setWall(final Wall wall) {
        this.wall = wall;
    }

    public Wall getWall() {
        return wall;
    }

    @Override
    public void free() {
        super.free();
    }

    @Override
    public void reset() {
        // Both children are freed back to their pools, and delegate is cleared so the next use
        // samples the wall again.
        super.reset();

        if (destroyedStep != null) destroyedStep.free();
        if (aliveStep != null) aliveStep.free();

        delegate = false;
        wall = null;
        destroyed = false;
    }
}
