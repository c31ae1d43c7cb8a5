/*
 * Builds the main menu screen: a background, a logo and a pulsing play button, each with a splash
 * behind it, plus options, rate, share and Google Play Games buttons. The constructor loads the
 * regions and wires a touch handler to each button. onBuild lays the actors out relative to the
 * screen size, and onAnimatePush slides and scales them in from that layout. The animating flag is
 * set on push and cleared by a runnable that fires after the push duration; while it is set,
 * onBuild leaves moving actors where they are.
 */
package valvarel.content;

import static galmetia.scene.steps.ActorSteps.alphaTo;
import static galmetia.scene.steps.ActorSteps.scaleTo;
import static galmetia.scene.steps.ActorSteps.xTo;
import static galmetia.step.Steps.action;
import static galmetia.step.Steps.delay;
import static galmetia.step.Steps.parallel;
import static galmetia.step.Steps.repeat;
import static galmetia.step.Steps.run;
import static galmetia.step.Steps.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;

import valvarel.Config;
import valvarel.Shared;
import valvarel.SoundtrackManager;
import valvarel.assets.MenuAssets;

import galmetia.scene.SceneAnimation;
import galmetia.scene.TextureActor;
import galmetia.scene.TouchListener;

public final class MenuContent extends BaseContent {
    private final TextureActor background = new TextureActor();
    private final TextureActor playButton = new TextureActor();
    private final TextureActor optionsButton = new TextureActor();
    private final TextureActor rateButton = new TextureActor();
    private final TextureActor shareButton = new TextureActor();
    private final TextureActor googlePlayGamesButton = new TextureActor();
    private final TextureActor logo = new TextureActor();
    private final TextureActor logoSplash = new TextureActor();
    private final TextureActor playButtonSplash = new TextureActor();
    /**
     * Captures actor positions at the start of onAnimatePush, so their laid-out targets can still
     * be read after the actors are moved off screen.
     */
    private final SceneAnimation actorMilestone = new SceneAnimation();
    /**
     * True while the push animation runs; onBuild skips layout while it is set.
     */
    private boolean animating;

    public MenuContent(final Shared shared) {
        super(shared);
        setAppearDelayHint(0.4f);
        final MenuAssets.Regions regions;
        regions = shared.assets.getAssets(MenuAssets.class).regions;
        rateButton.setRegion(regions.menuRateButton);
        shareButton.setRegion(regions.menuShareButton);
        googlePlayGamesButton.setRegion(regions.menuGooglePlayGamesButton);
        logo.setRegion(regions.menuLogo);
        background.setRegion(regions.menuBackground);
        playButton.setRegion(regions.menuPlayText);
        optionsButton.setRegion(regions.menuOptionsButton);
        logoSplash.setRegion(regions.menuLogoSplash);
        playButtonSplash.setRegion(regions.menuPlaySplash);
        // Each splash pivots at the same fraction of its height that onBuild places over the
        // centre of the logo or play button, so scaling up from zero grows out of that centre. For
        // a logo splash 100 high, the origin sits at y 60, which is the point onBuild puts on the
        // logo's middle.
        logoSplash.setOrigin(logoSplash.getWidth() / 2, logoSplash.getHeight() * 0.6f);
        playButtonSplash.setOrigin(playButtonSplash.getWidth() / 2,
                playButtonSplash.getHeight() * 0.55f);
        playButton.setOrigin(playButton.getWidth() / 2, playButton.getHeight() / 2);
        logo.setOrigin(logo.getWidth() / 2, logo.getHeight() / 2);
        // Actors are added back to front, so the background is drawn first and the logo last, on
        // top of its splash.
        addActor(background);
        addActor(logoSplash);
        addActor(playButtonSplash);
        addActor(playButton);
        addActor(optionsButton);
        addActor(shareButton);
        addActor(rateButton);
        addActor(googlePlayGamesButton);
        addActor(logo);
        final TouchListener.TouchDecoration touchDecoration = shared.buttonDecoration;
        playButton.addListener(new TouchListener(touchDecoration) {
            @Override
            public void touched() {
                changeContent(LevelSelectContent.class);
            }
        });
        optionsButton.addListener(new TouchListener(touchDecoration) {
            @Override
            public void touched() {
                // Options is opened with changeStoreContent, which OptionsContent pairs with
                // changeRestoreContent when the user goes back.
                changeStoreContent(OptionsContent.class);
            }
        });
        googlePlayGamesButton.addListener(new TouchListener(touchDecoration) {
            @Override
            public void touched() {
                // Pushed onto the content stack directly, instead of changing content as the other
                // buttons do.
                shared.app.contentStack.push(shared.app.contentPool.obtain(GooglePlayGamesContent.class));
            }
        });
        rateButton.addListener(new TouchListener(touchDecoration) {
            @Override
            public void touched() {
                Gdx.net.openURI(Config.General.RATE_URL.toString());
            }
        });
        shareButton.addListener(new TouchListener(touchDecoration) {
            @Override
            public void touched() {
                shared.app.share.share(Config.General.SHARE_URL.toString());
            }
        });
        // Sized to the whole screen before the first layout.
        setWidth(Gdx.graphics.getWidth());
        setHeight(Gdx.graphics.getHeight());
    }

    @Override
    public void onShown() {
        super.onShown();
        // Starts the menu music each time the screen is shown, including on return from another
        // screen.
        shared.app.soundtrackManager.play(SoundtrackManager.MENU_MUSIC);
    }

    @Override
    public void onAnimatePush(float width, float height, float duration) {
        // The positions must be stored before any setX below, because the milestone's getX
        // supplies the slide-back targets.
        actorMilestone.store(playButton).store(playButtonSplash).store(logoSplash).store(logo)
                .store(optionsButton).store(googlePlayGamesButton).store(rateButton).store(shareButton);
        actorMilestone.clearActions();
        animating = true;
        // After duration seconds, the runnable clears animating so that later builds lay out
        // normally again.
        addAction(action(duration, run(runSetAnimatingFalse)));
        googlePlayGamesButton.setX(width);
        googlePlayGamesButton.addStep(xTo(actorMilestone.getX(googlePlayGamesButton), duration, Interpolation.circleOut));
        optionsButton.setX(-optionsButton.getWidth());
        optionsButton.addStep(xTo(actorMilestone.getX(optionsButton), duration, Interpolation.circleOut));
        logo.getColor().a = 0;
        logo.setScale(0);
        logo.addStep(parallel(scaleTo(1, 1, duration * 0.5f, Interpolation.circleOut),
                alphaTo(1, duration * 0.5f, Interpolation.circleOut)));
        logoSplash.getColor().a = 0;
        logoSplash.setScale(0);
        logoSplash.addStep(parallel(scaleTo(1, 1, duration * 0.5f, Interpolation.circleOut),
                alphaTo(1, duration * 0.5f, Interpolation.circleOut)));
        playButton.getColor().a = 0;
        // Starts at double size and swings down to 1, then pulses between 1 and 1.1, one second
        // each way; repeat is given no count.
        playButton.setScale(2);
        playButton.addStep(sequence(
                parallel(scaleTo(1, 1, duration, Interpolation.swingOut),
                        alphaTo(1, duration, Interpolation.circleOut)),
                repeat(sequence(scaleTo(1.1f, 1.1f, 1), scaleTo(1, 1, 1)))
        ));
        playButtonSplash.getColor().a = 0;
        playButtonSplash.setScale(0);
        // Waits 0.3 of the duration before growing. With duration 1, the play splash starts at 0.3
        // s and is full size at 0.8 s.
        playButtonSplash.addStep(duration * 0.3f, parallel(
                scaleTo(1, 1, duration * 0.5f, Interpolation.circleOut),
                alphaTo(1, duration * 0.5f, Interpolation.circleOut)
        ));
        shareButton.setX(width);
        rateButton.setX(-rateButton.getWidth());
        // Rate and share slide in from opposite edges, with the same 0.3 delay as the play splash.
        shareButton.addStep(delay(duration * 0.3f,
                xTo(actorMilestone.getX(shareButton), duration, Interpolation.circleOut)));
        rateButton.addStep(delay(duration * 0.3f,
                xTo(actorMilestone.getX(rateButton), duration, Interpolation.circleOut)));
        actorMilestone.releaseAll();
    }

    @Override
    public void onBuild(float width, float height) {
        super.onBuild(width, height);
        // Skipped during the push animation, so a rebuild does not snap moving actors to their end
        // positions. The positions set here are what onAnimatePush stores as slide targets.
        if (!animating) {
            background.setSize(width, height);
            // The logo is centred horizontally, with its middle at 75% of the height. On an 800 by
            // 1280 screen, a 200 by 100 logo lands at x 300, y 910.
            logo.setPosition(width / 2 - logo.getWidth() / 2, height * 0.75f - logo.getHalfHeight());
            // Places the splash so that the point 60% up it, its scale origin, sits on the logo's
            // centre.
            logoSplash.setPosition(width / 2 - logoSplash.getWidth() / 2,
                    logo.getY() + logo.getHeight() / 2 - logoSplash.getHeight() * 0.6f);
            playButton.setPosition(width / 2 - playButton.getWidth() / 2,
                    height * 0.35f - playButton.getHalfHeight());
            playButtonSplash.setPosition(width / 2 - playButtonSplash.getWidth() / 2,
                    playButton.getY() + playButton.getHeight() / 2 - playButtonSplash.getHeight() * 0.55f);
            // Google Play Games and options are centred at 80% and 20% of the width. Each is
            // dropped so that only the top 30% of its height reaches above the play button's
            // bottom edge.
            googlePlayGamesButton.setPosition(width * 0.8f - googlePlayGamesButton.getWidth() / 2,
                    playButton.getY() - googlePlayGamesButton.getHeight() * 0.7f);
            optionsButton.setPosition(width * 0.2f - optionsButton.getWidth() / 2,
                    playButton.getY() - optionsButton.getHeight() * 0.7f);
            // Rate is centred a quarter of the way across the options button, and share three
            // quarters of the way across the Google Play Games button. Both have their centres 60%
            // of the way up the play button.
            rateButton.setPosition(optionsButton.getX() + optionsButton.getWidth() * 0.25f - rateButton.getWidth() / 2,
                    playButton.getY() + playButton.getHeight() * 0.6f - rateButton.getHeight() / 2);
            shareButton.setPosition(googlePlayGamesButton.getX() + googlePlayGamesButton.getWidth() * 0.75f - shareButton.getWidth() / 2,
                    playButton.getY() + playButton.getHeight() * 0.6f - shareButton.getHeight() / 2);
        }
    }

    @Override
    public boolean onBackRequested() {
        // Back on the menu closes the application and reports the request as handled.
        Gdx.app.exit();
        return true;
    }

    /**
     * Held in a field, so the same runnable is reused by every push animation.
     */
    private final Runnable runSetAnimatingFalse = new Runnable() {
        @Override
        public void run() {
            animating = false;
        }
    };
}
