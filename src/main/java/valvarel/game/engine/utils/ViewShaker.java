/*
 * Shakes a scene2d actor around a stored rest position by filling one reusable sequence with
 * back-and-forth moves and running it through one StepAction. shake builds damped oscillations
 * scaled by alpha and by referenceSize times shakeStrength. A weaker alpha is ignored while a
 * shake runs, and a step at the end of the sequence sets currentAlpha back to zero. The rest
 * position and reference size must be set before shaking.
 */
package valvarel.game.engine.utils;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;

import galmetia.scene.StepAction;
import galmetia.scene.steps.ActorSteps;
import galmetia.step.SequenceStep;
import galmetia.step.Steps;

public final class ViewShaker {
    private static final float DURATION = 0.2f;
    /**
     * Six oscillations, each made of three moves.
     */
    private static final int SHAKE_COUNT = 3 * 2;
    private final StepAction stepAction = new StepAction();
    private final SequenceStep shakeContainer = new SequenceStep();
    private final Actor view;
    private final float shakeStrength;
    /**
     * Runs as the last step of every sequence, so a weaker shake can start once the current one
     * has ended.
     */
    private Runnable runNotifyEnd = new Runnable() {
        @Override
        public void run() {
            currentAlpha = 0.0f;
        }
    };
    private float currentAlpha;
    private float referenceSize;
    private float initialViewX;
    private float initialViewY;

    public ViewShaker(Actor view, float shakeStrength) {
        if (view == null)
            throw new IllegalArgumentException("view cannot be null.");

        this.view = view;
        this.shakeStrength = shakeStrength;
        stepAction.setStep(shakeContainer);
    }

    public Actor getView() {
        return view;
    }

    public float getShakeStrength() {
        return shakeStrength;
    }

    public float getCurrentAlpha() {
        return currentAlpha;
    }

    public void setInitialViewX(float initialViewX) {
        this.initialViewX = initialViewX;
    }

    public float getInitialViewX() {
        return initialViewX;
    }

    public void setInitialViewY(float initialViewY) {
        this.initialViewY = initialViewY;
    }

    public float getInitialViewY() {
        return initialViewY;
    }

    public void setInitialViewPosition(float initialViewX, float initialViewY) {
        this.initialViewX = initialViewX;
        this.initialViewY = initialViewY;
    }

    public void setReferenceSize(float referenceSize) {
        this.referenceSize = referenceSize;
    }

    public float getReferenceSize() {
        return referenceSize;
    }

    public float getShakeAmount() {
        return referenceSize * shakeStrength;
    }

    public void shake(float alpha) {
        // An equal or stronger alpha restarts the shake; a weaker one leaves the running shake
        // alone.
        if (alpha < currentAlpha)
            return;

        if (alpha == 0.0f) {
            currentAlpha = 0.0f;
            cancel();
        }

        final SequenceStep shakeContainer = this.shakeContainer;
        currentAlpha = alpha;
        // Moves are relative, so the view returns to its rest position and the old action is
        // removed before the new moves are queued; otherwise offsets from a half-finished shake
        // would add up.
        view.setPosition(initialViewX, initialViewY);
        view.removeAction(stepAction);

        shakeContainer.clearSteps();
        shakeContainer.restart();
        final float shakeAmount = referenceSize * shakeStrength;

        final Interpolation interpolation = Interpolation.circleOut;
        final int shakeCount = SHAKE_COUNT;

        for (int i = 0; i < shakeCount; i++) {
            // The scaler shrinks each oscillation: i 0 gives circleOut(5/6), about 0.99, i 4 gives
            // about 0.55, and i 5 gives circleOut(0) = 0, so the last oscillation has no size or
            // duration.
            final float scaler = interpolation.apply(1.0f - (i + 1) / (float) SHAKE_COUNT);
            final float stepAmount = shakeAmount * scaler * alpha;
            final float stepDuration = DURATION * scaler * alpha;
            // Values from 0.8 to 1.0 make the x and y sizes and durations differ a little in each
            // oscillation.
            final float xDiff = MathUtils.random(0.8f, 1.0f);
            final float yDiff = MathUtils.random(0.8f, 1.0f);

            // Half a move out, a full move back through the start and half a move out again add up
            // to zero, so every oscillation ends where it began; only the first direction is
            // random.
            if (MathUtils.randomBoolean()) {
                shakeContainer.addStep(Steps.parallel(
                        ActorSteps.moveBy(xDiff * stepAmount / 2.0f, 0.0f, stepDuration * xDiff / 2.0f),
                        ActorSteps.moveBy(0.0f, yDiff * stepAmount / 2.0f, stepDuration * yDiff / 2.0f)
                ));
                shakeContainer.addStep(Steps.parallel(
                        ActorSteps.moveBy(-xDiff * stepAmount, 0.0f, stepDuration * xDiff),
                        ActorSteps.moveBy(0.0f, -yDiff * stepAmount, stepDuration * yDiff)
                ));
                shakeContainer.addStep(Steps.parallel(
                        ActorSteps.moveBy(xDiff * stepAmount / 2.0f, 0.0f, stepDuration * xDiff / 2.0f),
                        ActorSteps.moveBy(0.0f, yDiff * stepAmount / 2.0f, stepDuration * yDiff / 2.0f)
                ));
            } else {
                shakeContainer.addStep(Steps.parallel(
                        ActorSteps.moveBy(-xDiff * stepAmount / 2.0f, 0.0f, stepDuration * xDiff / 2.0f),
                        ActorSteps.moveBy(0.0f, -yDiff * stepAmount / 2.0f, stepDuration * yDiff / 2.0f)
                ));
                shakeContainer.addStep(Steps.parallel(
                        ActorSteps.moveBy(xDiff * stepAmount, 0.0f, stepDuration * xDiff),
                        ActorSteps.moveBy(0.0f, yDiff * stepAmount, stepDuration * yDiff)
                ));
                shakeContainer.addStep(Steps.parallel(
                        ActorSteps.moveBy(-xDiff * stepAmount / 2.0f, 0.0f, stepDuration * xDiff / 2.0f),
                        ActorSteps.moveBy(0.0f, -yDiff * stepAmount / 2.0f, stepDuration * yDiff / 2.0f)
                ));
            }
        }

        shakeContainer.addStep(Steps.run(runNotifyEnd));

        stepAction.setStep(shakeContainer);
        view.addAction(stepAction);
    }

    /**
     * Snaps the view back and empties the sequence without running the end step, so currentAlpha
     * is cleared here directly.
     */
    public void cancel() {
        currentAlpha = 0.0f;
        view.setPosition(initialViewX, initialViewY);
        view.removeAction(stepAction);

        shakeContainer.clearSteps();
        shakeContainer.restart();
    }
}
