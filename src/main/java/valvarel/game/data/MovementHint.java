/*
 * Each constant appends one or two moves from a MonsterPositionManager onto a SequenceStep in
 * addMovement. Scattering constants draw a value between -1 and 1, store it on the Monster and
 * pass it as getMove's first argument, while the others pass 0. When positionPercent is above 0.5,
 * the constants that can split it make two moves whose durations add up to the given duration.
 * Flags and an integer code describe each constant, and toInteger and valueOf(int) convert between
 * constants and codes.
 */
package valvarel.game.data;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;

import valvarel.game.engine.Monster;
import valvarel.game.engine.utils.MonsterPositionManager;

import galmetia.step.SequenceStep;

public enum MovementHint {
    /**
     * One move with 0 for both leading arguments over the whole duration, whatever positionPercent
     * is; nothing is stored on the monster.
     */
    LINE(0, false, true, false, false)
    {
        @Override
        public void addMovement(final SequenceStep step, final MonsterPositionManager movement, final float duration,
                                final float positionPercent, final Monster monster)
        {
            step.addStep(movement.getMove(0f, 0f, duration, monster));
        }
    },
    SCATTER(1, false, false, true, false)
    {
        @Override
        public void addMovement(final SequenceStep step, final MonsterPositionManager movement, final float duration,
                                final float positionPercent, final Monster monster)
        {
            // A fresh value is drawn on every call, and the same number is stored on the monster
            // before being passed to getMove.
            final float random1 = MathUtils.random(-1.0F, 1.0F);
            monster.setMovementRandomFloat1(random1);
            step.addStep(movement.getMove(random1, 0f, duration, monster));
        }
    },
    SCATTER_SCATTER(2, false, false, true, false)
    {
        @Override
        public void addMovement(final SequenceStep step, final MonsterPositionManager movement, final float duration,
                                final float positionPercent, final Monster monster)
        {
            // The check is strictly above 0.5, so exactly 0.5 takes the single-move branch and the
            // division by positionPercent never sees zero. For example, p = 0.8 and duration 4
            // give percentFirst 0.3 / 0.8 = 0.375, so the moves last 1.5 and then 2.5.
            if(positionPercent > 0.5F)
            {
                final float random1 = MathUtils.random(-1.0F, 1.0F);
                final float random2 = MathUtils.random(-1.0F, 1.0F);
                monster.setMovementRandomFloat1(random1);
                monster.setMovementRandomFloat2(random2);
                final float percentFirst = (positionPercent - 0.5F) / positionPercent;
                step.addStep(movement.getMove(random1, 0.5F, duration * percentFirst, monster));
                step.addStep(movement.getMove(random2, 0f, (1 - percentFirst) * duration, monster));
            }
            else
            {
                final float random1 = MathUtils.random(-1.0F, 1.0F);
                monster.setMovementRandomFloat1(random1);
                // Only the first random value is set here; the monster's second one keeps whatever
                // it held before.
                step.addStep(movement.getMove(random1, 0f, duration, monster));
            }
        }
    },
    LINE_DELAY(3, false, true, false, true)
    {
        @Override
        public void addMovement(final SequenceStep step, final MonsterPositionManager movement, final float duration,
                                final float positionPercent, final Monster monster)
        {
            if(positionPercent > 0.5f)
            {
                final float percentFirst = (positionPercent - 0.5f) / positionPercent;
                // Unlike LINE_SCATTER, the first segment passes Interpolation.circleOut;
                // LINE_DELAY_SCATTER is the only other constant that does so.
                step.addStep(movement.getMove(0f, 0.5F, duration * percentFirst, Interpolation.circleOut, monster));
                step.addStep(movement.getMove(0f, 0f, (1 - percentFirst) * duration, monster));
            }
            else step.addStep(movement.getMove(0f, 0f, duration, monster));
        }
    },
    LINE_SCATTER(4, false, true, true, false)
    {
        @Override
        public void addMovement(final SequenceStep step, final MonsterPositionManager movement, final float duration,
                                final float positionPercent, final Monster monster)
        {
            // Drawn before the branch, so it is stored even when it only feeds the last segment.
            // At 0.5 or below the single move also uses it, so this line-flagged constant's first
            // argument is not always 0.
            final float random1 = MathUtils.random(-1.0F, 1.0F);
            monster.setMovementRandomFloat1(random1);
            if(positionPercent > 0.5F)
            {
                final float percentFirst = (positionPercent - 0.5F) / positionPercent;
                step.addStep(movement.getMove(0f, 0.5F, duration * percentFirst, monster));
                step.addStep(movement.getMove(random1, 0f, (1 - percentFirst) * duration, monster));
            }
            else step.addStep(movement.getMove(random1, 0f, duration, monster));
        }
    },
    LINE_DELAY_SCATTER(5, false, true, true, true)
    {
        @Override
        public void addMovement(final SequenceStep step, final MonsterPositionManager movement, final float duration,
                                final float positionPercent, final Monster monster)
        {
            final float random1 = MathUtils.random(-1.0F, 1.0F);
            monster.setMovementRandomFloat1(random1);
            if(positionPercent > 0.5F)
            {
                final float percentFirst = (positionPercent - 0.5F) / positionPercent;
                // Same eased first segment as LINE_DELAY, followed by LINE_SCATTER's random last
                // segment.
                step.addStep(movement.getMove(0f, 0.5F, duration * percentFirst, Interpolation.circleOut, monster));
                step.addStep(movement.getMove(random1, 0f, (1 - percentFirst) * duration, monster));
            }
            else step.addStep(movement.getMove(random1, 0f, duration, monster));
        }
    },
    APPEAR_LINE(6, true, true, false, false)
    {
        @Override
        public void addMovement(final SequenceStep step, final MonsterPositionManager movement, final float duration,
                                final float positionPercent, final Monster monster)
        {
            // Identical to LINE's move; APPEAR_LINE differs from LINE only in its appear flag and
            // code, as APPEAR_SCATTER does from SCATTER.
            step.addStep(movement.getMove(0f, 0f, duration, monster));
        }
    },
    APPEAR_SCATTER(7, true, false, true, false)
    {
        @Override
        public void addMovement(final SequenceStep step, final MonsterPositionManager movement, final float duration,
                                final float positionPercent, final Monster monster)
        {
            final float random1 = MathUtils.random(-1.0F, 1.0F);
            monster.setMovementRandomFloat1(random1);
            step.addStep(movement.getMove(random1, 0f, duration, monster));
        }
    };

    /**
     * addMovement never reads these flags. scatter is true for exactly the five constants that
     * draw a random value, and delay for exactly the two that use circleOut.
     */
    public final boolean appear;
    public final boolean line;
    public final boolean scatter;
    public final boolean delay;
    /**
     * Currently equal to each constant's ordinal, but valueOf(int) maps it through its own switch,
     * so both must change together.
     */
    private final int number;

    MovementHint(final int number,
                 final boolean appear,
                 final boolean line,
                 final boolean scatter,
                 final boolean delay)
    {
        this.number = number;
        this.appear = appear;
        this.line = line;
        this.scatter = scatter;
        this.delay = delay;
    }

    public int toInteger()
    {
        return number;
    }

    /**
     * Overloads the built-in valueOf(String); any code outside 0 to 7, such as -1 or 8, returns
     * null instead of throwing.
     */
    public static MovementHint valueOf(final int number)
    {
        MovementHint movementHint;
        switch(number)
        {
            case 0: movementHint = LINE; break;
            case 1: movementHint = SCATTER; break;
            case 2: movementHint = SCATTER_SCATTER; break;
            case 3: movementHint = LINE_DELAY; break;
            case 4: movementHint = LINE_SCATTER; break;
            case 5: movementHint = LINE_DELAY_SCATTER; break;
            case 6: movementHint = APPEAR_LINE; break;
            case 7: movementHint = APPEAR_SCATTER; break;
            default: movementHint = null;
        }
        return movementHint;
    }

    /**
     * Every constant overrides this. positionPercent matters only to the four constants that can
     * split the move, and their two segment durations always sum to duration.
     */
    public abstract void addMovement(SequenceStep step, MonsterPositionManager movement, float duration,
                                     float positionPercent, Monster monster);
}
