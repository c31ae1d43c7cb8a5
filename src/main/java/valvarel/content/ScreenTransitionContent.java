/*
 * Runs a two-phase full-screen transition overlay. transitTo only arms the appear and transit
 * flags and plays the sound. The next onBuild starts the covering phase and schedules a step that
 * leaves the content stack, runs the caller's screen switch, and re-adds itself with appear
 * cleared. The following onBuild then runs the uncovering phase and pops the content after
 * speedOut. The flags shared by transitTo, onBuild and the scheduled runnables decide which phase
 * each onBuild starts.
 */
package valvarel.content;

import valvarel.MainScreenTransition;
import valvarel.Shared;
import valvarel.assets.SharedAssets;

import galmetia.ContentStack;
import galmetia.resources.SoundEffect;
import galmetia.step.Steps;

public final class ScreenTransitionContent extends BaseContent {
    private final SoundEffect sound;
    private final MainScreenTransition transition;

    private boolean appear, transit;
    private float speedIn, speedOut;
    private Runnable switchScreensRunnable;

    public ScreenTransitionContent(Shared shared) {
        super(shared);
        final SharedAssets assets = shared.assets.getAssets(SharedAssets.class);

        sound = assets.sounds.transition;
        transition = new MainScreenTransition(10, assets.regions.transitionParticle, 0f, shared.scale * 7);
        addActor(transition);
    }

    /**
     * Sets both phase durations to 0.3 and arms both flags; no animation starts here, only in the
     * next onBuild.
     */
    public void transitTo(Runnable switchScreensRunnable) {
        speedIn = speedOut = 0.3f;
        this.switchScreensRunnable = switchScreensRunnable;

        transit = appear = true;
        sound.play();
    }

    @Override
    public void onBuild(float width, float height) {
        super.onBuild(width, height);
        transition.setSize(width, height);

        // Both flags are cleared at the end of this block, so a rebuild without a new transitTo
        // only resizes the transition.
        if (transit) {
            // The second argument is false in the covering phase and true in the uncovering phase;
            // both phases use speedOut as the transition speed.
            transition.transit(speedOut, !appear);
            if (appear) {
                addAction(Steps.action(speedIn, Steps.run(new Runnable() {
                    @Override
                    public void run() {
                        final ContentStack stack = shared.app.contentStack;
                        stack.silentRemove(ScreenTransitionContent.this);
                        switchScreensRunnable.run();
                        switchScreensRunnable = null;

                        // The flags are set before silentAdd, so the next onBuild runs the
                        // uncovering branch.
                        transit = true;
                        appear = false;
                        stack.silentAdd(ScreenTransitionContent.this);
                    }
                })));
            } else {
                addAction(Steps.action(speedOut, Steps.run(new Runnable() {
                    @Override
                    public void run() {
                        shared.app.contentStack.pop();
                    }
                })));
            }
            appear = false;
            transit = false;
        }
    }
}
