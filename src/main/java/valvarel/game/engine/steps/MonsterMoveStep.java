/*
 * Moves a monster over the step's duration, starting from where it stands when the step begins.
 * The horizontal target is an offset measured in monster widths and clamped to the field width.
 * The vertical target is an absolute end y reached by linear blending. begin records the start
 * point and the actor width, then update places the actor for each progress value passed in by the
 * temporal base step.
 */
package valvarel.game.engine.steps;

import com.badlogic.gdx.math.Interpolation;

import valvarel.game.engine.Monster;

import galmetia.scene.ActorInterface;
import galmetia.scene.steps.TemporalActorStep;
import galmetia.step.Step;

public final class MonsterMoveStep extends TemporalActorStep {

    /**
     * Captured in begin, so a size change during the move alters neither the offset nor the clamp.
     */
    private float actorWidth;

    private float endY;
    /**
     * Holds the horizontal offset as a multiple of the actor width, not an x coordinate; getX,
     * setX and setPosition read and write this value.
     */
    private float endX;
    private float startX;
    private float startY;

    /**
     * Field width, used as the right edge of the clamp.
     */
    private float width;
    private float minY;
    private float height;

    /**
     * Passes a duration of 0 and no interpolation; how a zero duration runs is left to the
     * temporal base step.
     */
    public static MonsterMoveStep obtain(final float endXPercent, final float endY, final float width, final float height, final float minY, final Monster monster) {
        return obtain(endXPercent, endY, 0, null, width, height, minY, monster);
    }

    public static MonsterMoveStep obtain(final float endXPercent, final float y, final float duration, final float width, final float height, final float minY, final Monster monster) {
        return obtain(endXPercent, y, duration, null, width, height, minY, monster);
    }

    public static MonsterMoveStep obtain(final float endXPercent, final float endY, final float duration, final Interpolation interpolation, final float width, final float height, final float minY, final Monster monster) {
        final MonsterMoveStep positionToStep = Step.obtain(MonsterMoveStep.class);
        // endXPercent is stored as the width-based offset that update multiplies by actorWidth.
        positionToStep.endX = endXPercent;
        positionToStep.endY = endY;
        positionToStep.duration = duration;
        positionToStep.interpolation = interpolation;
        positionToStep.width = width;
        positionToStep.height = height;
        positionToStep.minY = minY;
        positionToStep.actor = monster;
        return positionToStep;
    }

    public MonsterMoveStep() {
        this(0, null, null);
    }

    public MonsterMoveStep(final float duration) {
        this(duration, null, null);
    }

    public MonsterMoveStep(final float duration, final Interpolation interpolation) {
        this(duration, interpolation, null);
    }

    public MonsterMoveStep(final float duration, final Interpolation interpolation, final ActorInterface actor) {
        super(duration, interpolation, actor);
    }

    public void setContext(final float width, final float height, final float minY) {
        this.width = width;
        this.height = height;
        this.minY = minY;
    }

    @Override
    public MonsterMoveStep getPooledCopy() {
        throw new UnsupportedOperationException("Unsupported");
    }

    @Override
    public MonsterMoveStep getCopy() {
        throw new UnsupportedOperationException("Unsupported");
    }

    public float getMinY() {
        return minY;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    protected void begin(final ActorInterface actor) {
        super.begin(actor);
        startX = actor.getX();
        startY = actor.getY();

        actorWidth = actor.getWidth();
    }

    @Override
    protected void update(final float delta, final float percent, final ActorInterface actor) {
        // endX is a horizontal offset in actor widths; the result is clamped to the field
        float desiredX = startX + (endX * actorWidth * percent);

        // Example: with width 800, actorWidth 50 and startX 700, an endX of 3 at percent 1 asks
        // for 850, which clamps to maxX 750; a negative result clamps to 0.
        final float maxX = width - actorWidth;

        if (desiredX < 0) {
            desiredX = 0;
        } else if (desiredX > maxX) {
            desiredX = maxX;
        }

        // y is not clamped and moves linearly, so startY 100 and endY 300 at percent 0.5 give 200.
        actor.setPosition(desiredX, startY + (endY - startY) * percent);
    }

    public void setPosition(final float endX, final float endY) {
        this.endX = endX;
        this.endY = endY;
    }

    public void setX(final float endX) {
        this.endX = endX;
    }

    public float getX() {
        return endX;
    }

    public void setY(final float endY) {
        this.endY = endY;
    }

    public float getY() {
        return endY;
    }

    @Override
    public void reset() {
        // actorWidth is not cleared here because begin sets it again from the actor.
        super.reset();
        this.endX = 0;
        this.endY = 0;
        this.startX = 0;
        this.startY = 0;
        this.minY = 0;
        this.width = 0;
        this.height = 0;
    }
}
