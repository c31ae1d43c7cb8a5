/*
 * Overlays the running game with a pause screen: a half-transparent black block, a title with a
 * splash, and resume, options and menu buttons. onAnimatePush brings these in from their built
 * layout, and onAnimatePop sends them back out. Both set animating until a runnable fires after
 * the duration, so onBuild leaves moving actors alone. While the screen is shown, the soundtrack
 * plays at 30% volume.
 */
package valvarel.content;

import static galmetia.scene.steps.ActorSteps.alphaTo;
import static galmetia.scene.steps.ActorSteps.scaleTo;
import static galmetia.scene.steps.ActorSteps.xTo;
import static galmetia.scene.steps.ActorSteps.yTo;
import static galmetia.step.Steps.action;
import static galmetia.step.Steps.parallel;
import static galmetia.step.Steps.run;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;

import valvarel.Shared;
import valvarel.assets.GameAssets;
import valvarel.assets.SharedAssets;

import galmetia.scene.SceneAnimation;
import galmetia.scene.TextureActor;
import galmetia.scene.TouchListener;

public final class PauseContent extends BaseContent {
    private final TextureActor background = new TextureActor();
    private final TextureActor resumeButton = new TextureActor();
    private final TextureActor menuButton = new TextureActor();
    private final TextureActor optionsButton = new TextureActor();
    private final TextureActor title = new TextureActor();
    private final TextureActor pauseSplash = new TextureActor();
    /**
     * Captures laid-out positions at the start of each animation, so getX and getY can supply
     * slide targets after actors are moved off screen.
     */
    private final SceneAnimation animation = new SceneAnimation();
    private boolean animating;

    public PauseContent(final Shared shared) {
        super(shared);
        final GameAssets.Regions regions;
        regions = shared.assets.getAssets(GameAssets.class).regions;
        background.setRegion(shared.assets.getAssets(SharedAssets.class).regions.block);
        // The tint's 0.5 alpha is the level that the push animation fades the background back up
        // to.
        background.setColor(new Color(0, 0, 0, 0.5f));
        resumeButton.setRegion(regions.resumeButton);
        menuButton.setRegion(regions.pauseMenuButton);
        optionsButton.setRegion(regions.optionsButton);
        title.setRegion(regions.pausedText);
        // Resume scales around its centre when it grows in and when it shrinks out.
        resumeButton.setOrigin(resumeButton.getWidth() / 2, resumeButton.getHeight() / 2);
        pauseSplash.setRegion(shared.assets.getAssets(SharedAssets.class).regions.splash);
        pauseSplash.setOrigin(pauseSplash.getWidth() * 0.5f, pauseSplash.getHeight() * 0.65f);
        resumeButton.addListener(new TouchListener(shared.buttonDecoration) {
            @Override
            public void touched() {
                // Resume asks the content stack to go back rather than popping directly.
                shared.app.contentStack.requestBack();
            }
        });
        optionsButton.addListener(new TouchListener(shared.buttonDecoration) {
            @Override
            public void touched() {
                changeStoreContent(OptionsContent.class);
            }
        });
        menuButton.addListener(new TouchListener(shared.buttonDecoration) {
            @Override
            public void touched() {
                // Menu jumps to level selection with changeClearContent. Options uses
                // changeStoreContent instead, whose counterpart changeRestoreContent brings the
                // pause screen back.
                changeClearContent(LevelSelectContent.class);
            }
        });
        addActor(background);
        addActor(pauseSplash);
        addActor(menuButton);
        addActor(optionsButton);
        addActor(resumeButton);
        addActor(title);
        setAppearDelayHint(0.3f);
        setDisappearDelayHint(0.3f);
    }

    @Override
    public void onAnimatePush(float width, float height, float duration) {
        animation.store(pauseSplash).store(background).store(title).store(menuButton).store(resumeButton).store(optionsButton);
        animation.clearActions();
        animating = true;
        // The step that clears animating is added to the content itself, to run after duration
        // seconds.
        addStep(duration, run(runSetAnimatingFalse));
        background.getColor().a = 0;
        background.addStep(alphaTo(0.5f, duration, Interpolation.circleOut));
        // The title stays fully opaque while it drops from the top edge to its built y.
        title.getColor().a = 1;
        title.setY(height);
        title.addStep(yTo(animation.getY(title), duration, Interpolation.circleOut));
        pauseSplash.getColor().a = 0;
        pauseSplash.setScale(0);
        pauseSplash.addStep(parallel(
                alphaTo(1, duration, Interpolation.circleOut),
                scaleTo(1, 1, duration * 0.5f, Interpolation.circleOut)
        ));
        // Options enters from the right edge and menu from the left, and both fade in while they
        // slide.
        optionsButton.setX(width);
        menuButton.setX(-menuButton.getWidth());
        resumeButton.setScale(0);
        resumeButton.getColor().a = 0;
        optionsButton.getColor().a = 0;
        menuButton.getColor().a = 0;
        resumeButton.addStep(parallel(
                alphaTo(1, duration, Interpolation.circleOut),
                scaleTo(1, 1, duration, Interpolation.circleOut)
        ));
        optionsButton.addStep(parallel(
                alphaTo(1, duration, Interpolation.circleOut),
                xTo(animation.getX(optionsButton), duration, Interpolation.circleOut)
        ));
        menuButton.addStep(parallel(
                alphaTo(1, duration, Interpolation.circleOut),
                xTo(animation.getX(menuButton), duration, Interpolation.circleOut)
        ));
        animation.releaseAll();
    }

    @Override
    public void onAnimatePop(float width, float height, float duration) {
        // As in onAnimatePush, the store and releaseAll calls bracket the setup of the exit steps.
        animation.store(background).store(title).store(menuButton).store(resumeButton).store(optionsButton).store(pauseSplash);
        animation.clearActions();
        animating = true;
        addStep(duration, run(runSetAnimatingFalse));
        // Every actor fades to zero over the duration, reversing the push. The title rises above
        // the top edge, options leaves to the right and menu to the left, and resume and the
        // splash shrink to nothing.
        background.addStep(alphaTo(0, duration, Interpolation.circleOut));
        title.addStep(parallel(
                yTo(height, duration, Interpolation.circleOut),
                alphaTo(0, duration, Interpolation.circleOut)
        ));
        pauseSplash.addAction(action(parallel(
                alphaTo(0, duration, Interpolation.circleOut),
                scaleTo(0, 0, duration, Interpolation.circleOut)
        )));
        resumeButton.addStep(parallel(
                alphaTo(0, duration, Interpolation.circleOut),
                scaleTo(0, 0, duration, Interpolation.circleOut)
        ));
        optionsButton.addStep(parallel(
                alphaTo(0, duration, Interpolation.circleOut),
                xTo(width, duration, Interpolation.circleOut)
        ));
        menuButton.addStep(parallel(
                alphaTo(0, duration, Interpolation.circleOut),
                xTo(-menuButton.getWidth(), duration, Interpolation.circleOut)
        ));
        animation.releaseAll();
    }

    @Override
    public void onShown() {
        super.onShown();
        // Lowers the soundtrack to 30% while the game is paused; onHidden restores it to full
        // scale.
        shared.app.soundtrackManager.setVolumeScale(0.3f);
    }

    @Override
    public void onHidden() {
        super.onHidden();
        shared.app.soundtrackManager.setVolumeScale(1f);
    }

    @Override
    public void onBuild(float width, float height) {
        super.onBuild(width, height);
        // Resume is centred at 40% of the height, and options and menu at 80% and 20% of the
        // width, 25% up. On a 720 by 1280 screen, a 100-wide options button gets x 526 and centre
        // y 320.
        if (!animating) {
            background.setSize(width, height);
            title.setPosition(width / 2 - title.getWidth() / 2,
                    height - title.getHeight() - shared.app.space.space(1.5f));
            pauseSplash.setPosition(width / 2 - pauseSplash.getWidth() / 2,
                    title.getY() + title.getHeight() / 2 - pauseSplash.getHeight() * 0.76f);
            resumeButton.setPosition(width / 2 - resumeButton.getWidth() / 2,
                    height * 0.4f - resumeButton.getHeight() / 2);
            optionsButton.setPosition(width * 0.8f - optionsButton.getWidth() / 2,
                    height * 0.25f - optionsButton.getHeight() / 2);
            menuButton.setPosition(width * 0.2f - menuButton.getWidth() / 2,
                    height * 0.25f - menuButton.getHeight() / 2);
        }
    }

    @Override
    public boolean onBackRequested() {
        // The back key uses hintedPop, while the resume button goes through requestBack.
        shared.app.contentStack.hintedPop();
        return true;
    }

    /**
     * Shared by push and pop, so each animation ends by clearing the same flag.
     */
    private final Runnable runSetAnimatingFalse = new Runnable() {
        @Override
        public void run() {
            animating = false;
        }
    };
}
