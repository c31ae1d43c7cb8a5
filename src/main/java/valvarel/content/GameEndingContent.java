/*
 * Shows the end-of-level results: prepare writes a finished session into the saved user data
 * (stars, the next level's unlock, coins and XP), then counts the coin and score displays up and
 * plays the three star animations. onBuild lays out every actor, and onAnimatePush and
 * onAnimatePop slide and fade them in and out; the `animating` flag stops onBuild from moving
 * actors during those animations. Every button runs its action through showInterstitial, which
 * pauses music and then runs the action. The next-level and replay buttons reuse the GameContent
 * and level index given to prepare, so prepare has to run before either button is pressed.
 */
package valvarel.content;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import valvarel.Config;
import valvarel.GamesManager;
import valvarel.Shared;
import valvarel.UserData;
import valvarel.assets.GameAssets;
import valvarel.assets.SharedAssets;
import valvarel.game.data.ShopData;
import valvarel.game.engine.Session;
import valvarel.util.InterpolationExt;

import galmetia.Space;
import galmetia.resources.ParticleEffect;
import galmetia.resources.SoundEffect;
import galmetia.resources.XTextureRegion;
import galmetia.scene.ParticleEffectActor;
import galmetia.scene.RegionSequence;
import galmetia.scene.SceneAnimation;
import galmetia.scene.SpriteActor;
import galmetia.scene.TextureActor;
import galmetia.scene.TouchListener;
import galmetia.scene.XGroup;
import galmetia.scene.steps.ActorSteps;
import galmetia.step.FloatStep;
import galmetia.step.Steps;

/**
 * Keeps the last level index and GameContent from prepare so that the replay and next-level
 * listeners can restart that game or move it forward.
 */
public final class GameEndingContent extends BaseContent
{
    private final GamesManager gamesManager;

    // Game Components
    private final SpriteActor   background          = new SpriteActor();
    private final SpriteActor   dataContainer       = new SpriteActor();

    /**
     * Coins and score each show a label region followed by a number. Every redraw goes through
     * setRegion(label), then addNumber(value), then update().
     */
    private final RegionSequence coins              = new RegionSequence(6);
    private final RegionSequence score              = new RegionSequence(6);
    private final RegionSequence.Region coinsText   = new RegionSequence.Region();
    private final RegionSequence.Region scoreText   = new RegionSequence.Region();

    private final RegionSequence level              = new RegionSequence(3);
    private final RegionSequence.Region levelText   = new RegionSequence.Region();

    private final SpriteActor   title               = new SpriteActor();

    private final SpriteActor   menuButton          = new SpriteActor();
    private final SpriteActor   nextLevelButton     = new SpriteActor();
    private final SpriteActor   replayButton        = new SpriteActor();
    private final SpriteActor   shopButton          = new SpriteActor();

    private final SpriteActor   splash              = new SpriteActor();

    private final SpriteActor   achievementsButton  = new SpriteActor();
    private final SpriteActor   leaderboardsButton  = new SpriteActor();

    private final XGroup        resultContainer     = new XGroup();

    /**
     * A black block that onBuild sizes to the full screen and onShown detaches.
     */
    private final TextureActor comicBookTransition  = new TextureActor();

    /**
     * Holds exactly three stars. onBuild places index 0 on the left, 1 in the centre and 2 on the
     * right, and prepare fills them in order, earned stars first.
     */
    private final Star[] stars;
    private final SoundEffect textSound;

    private final SceneAnimation  animation         = new SceneAnimation();

    /**
     * Counts replays of the same level. prepare sets it to 0 only when the level index changes, so
     * the count carries across repeated endings of one level.
     */
    private int         replayCounter;

    // Animation Data
    private boolean     animating;

    /**
     * The last whole value the count-up listeners have shown. The text sound plays only when the
     * integer part changes, not on every frame.
     */
    private int lastScoreValue;
    private int lastCoinsValue;

    // Last engine set
    private int levelIndex;
    /**
     * Set by prepare. The next-level callback sets it back to null and the level index to 0 once
     * it has used them.
     */
    private GameContent gameContent;

    public GameEndingContent (final Shared shared) {
        super(shared);
        gamesManager = shared.gamesManager;

        resultContainer.setTransform(false);

        GameAssets assets = shared.assets.getAssets(GameAssets.class);
        GameAssets.Regions  regions = assets.regions;

        comicBookTransition.setRegion(shared.assets.getAssets(SharedAssets.class).regions.block);
        comicBookTransition.setColor(0f, 0f, 0f, 1f);

        textSound = assets.sounds.text;

        // Neutral Components
        {
            splash.setRegion(shared.assets.getAssets(SharedAssets.class).regions.splash);
            // An origin at 0.65 of the height matches onBuild, which places the splash so that
            // this point sits at the title's bottom edge. The scale-in in onAnimatePush therefore
            // grows from behind the title.
            splash.setOrigin(splash.getWidth() * 0.5f, splash.getHeight() * 0.65f);

            achievementsButton.setRegion(regions.achievementsButton);
            leaderboardsButton.setRegion(regions.leaderboardsButton);

            background.setRegion(shared.assets.getAssets(SharedAssets.class).regions.block);
            // This 0.7 alpha applies until a push, because onAnimatePush starts the background at
            // 0 and fades it to 0.5.
            background.setColor(new Color(0f, 0f, 0f, 0.7f));

            dataContainer.setRegion(regions.itemContainer);

            // The fixed count of three must match the indices 0 to 2 used in onBuild and the two
            // star loops in prepare.
            stars = new Star[3];

            for(int  i =0, len = stars.length; i < len; i++) {
                stars[i] = new Star(shared);
            }

            menuButton.setRegion(regions.endMenuButton);
            nextLevelButton.setRegion(regions.nextLevelButton);
            replayButton.setRegion(regions.replayButton);

            shopButton.setRegion(regions.shopButton);

            Space s = shared.app.space;

            level.setNumberRegions(regions.endLevelNumbers);
            level.setDefaultAlign(0.5f);
            level.setSpace(0);
            level.setSequenceAlignY(0.5f);

            // Coins and score use a negative space so their regions sit closer together than their
            // widths. The level sequence uses a space of 0.
            coins.setNumberRegions(regions.coinsNumbers);
            coins.setDefaultAlign(0.5f);
            coins.setSpace(-s.decispace(2f));
            coins.setSequenceAlignY(0.5f);

            score.setNumberRegions(regions.scoreNumbers);
            score.setDefaultAlign(0.5f);
            score.setSpace(-s.decispace(2.5f));
            score.setSequenceAlignY(0.5f);
            {
                levelText.setAlign(0.5f);
                levelText.setRegion(regions.endLevelLabel);
                // Adds a gap between the level label and the level number. The coins and score
                // labels set no gap.
                levelText.setSpaceAfter(s.decispace(2f));

                coinsText.setAlign(0.5f);
                coinsText.setRegion(regions.coinsText);

                scoreText.setAlign(0.5f);
                scoreText.setRegion(regions.scoreText);
            }

            // Fills each sequence with its label and a 0 so it already has a size before the first
            // onBuild, which reads level's width and height to place it.
            level        .addRegion(levelText) .addNumber(0) .update();
            coins   .addRegion(coinsText).addNumber(0) .update();
            score   .addRegion(scoreText).addNumber(0).update();
        }

        // Touch Listeners
        {
            // The shop opens only after the interstitial finishes, through changeStoreContent.
            shopButton.addListener(new TouchListener(shared.buttonDecoration) {
                @Override
                public void touched () {
                    showInterstitial(new Runnable() {
                        @Override
                        public final void run () {
                            changeStoreContent(ShopContent.class);
                        }
                    });
                }
            });


            // Moves to the following level. The content stack pops this screen, and the stored
            // GameContent is then prepared with the next engine definition. For example,
            // levelIndex 4 prepares engineDefinitions[5] with index 5. When levelIndex is 35 or
            // higher, the button does nothing.
            nextLevelButton.addListener(new TouchListener(shared.buttonDecoration) {
                @Override
                public void touched () {
                    showInterstitial(new Runnable() {
                        @Override
                        public final void run () {
                            if (levelIndex < 35)
                            {
                                Runnable callback = new Runnable()
                                {
                                    @Override
                                    public void run() {
                                        gameContent.prepare(shared.gameData.engineDefinitions[levelIndex + 1], levelIndex + 1);
                                        shared.app.contentStack.rebuild();
                                        // Clearing the index matters for replayCounter. After
                                        // going from level 4 to 5, levelIndex here becomes 0, so
                                        // the next prepare(…, 5) sees 0 != 5 and resets the
                                        // counter.
                                        gameContent = null;
                                        levelIndex = 0;
                                    }
                                };

                                // The pop happens first. The callback then runs at once on the
                                // same thread, so the preparation and the rebuild follow the pop
                                // directly.
                                shared.app.contentStack.hintedPop();

                                callback.run();
                            }
                        }
                    });
                }
            });

            // Replays the same level with its own engine definition, pops this screen and rebuilds
            // the stack. From the fifth replay of one level onward, every further replay unlocks
            // the replay achievement again and uploads. For example, a counter of 4 becomes 5 and
            // triggers it.
            replayButton.addListener(new TouchListener(shared.buttonDecoration) {
                @Override
                public void touched() {
                    showInterstitial(new Runnable() {
                        @Override
                        public final void run() {
                            gameContent.prepare(shared.gameData.engineDefinitions[levelIndex], levelIndex);

                            shared.app.contentStack.hintedPop().rebuild();


                            replayCounter++;

                            if (replayCounter >= 5)
                            {
                                gamesManager.unlockAchievement(Config.General.ACH_REPLAY.toString());
                                gamesManager.uploadIfSignedIn(false);
                            }

                            // Only gameContent is cleared. levelIndex is kept, so a later prepare
                            // for the same level does not reset replayCounter.
                            gameContent = null;
                        }
                    });
                }
            });

            menuButton.addListener(new TouchListener(shared.buttonDecoration) {
                @Override
                public void touched() {
                    showInterstitial(new Runnable() {
                        @Override
                        public final void run () {
                            // Leaves through the content stack's back request rather than changing
                            // content directly.
                            shared.app.contentStack.requestBack();
                        }
                    });
                }
            });

            leaderboardsButton.addListener(new TouchListener(shared.buttonDecoration) {
                @Override
                public void touched() {
                    showInterstitial(new Runnable() {
                        @Override
                        public final void run() {
                            shared.gamesManager.onLeaderboardsButtonClick();
                        }
                    });
                }
            });

            achievementsButton.addListener(new TouchListener(shared.buttonDecoration) {
                @Override
                public void touched() {
                    showInterstitial(new Runnable() {
                        @Override
                        public final void run() {
                            shared.gamesManager.onAchievementsButtonClick();
                        }
                    });
                }
            });
        }

        {
            // These children are placed in container coordinates by onBuild. The adding order is
            // also the drawing order: the item container at the back, then stars, coins, score and
            // the shop button.
            resultContainer.addActor(dataContainer);

            for(Star s : stars)
                resultContainer.addActor(s);


            resultContainer.addActor(coins);
            resultContainer.addActor(score);

            resultContainer.addActor(shopButton);
        }

        {
            // Drawing order for the screen: the dimming background at the back, then the splash
            // behind the title, the level number, the results and the buttons.
            addActor(background);
            addActor(splash);
            addActor(title);
            addActor(level);
            addActor(resultContainer);
            addActor(menuButton);
            addActor(replayButton);
            addActor(nextLevelButton);
            addActor(achievementsButton);
            addActor(leaderboardsButton);
        }

        // The appear hint also delays the coin and score count-ups in prepare, so they start once
        // this screen has had 0.4 s to appear.
        setAppearDelayHint(0.4f);
        setDisappearDelayHint(0.4f);
    }

    /**
     * One result star: a holder sprite, a particle effect layered between the holder and the star,
     * and the star sprite. animate restarts everything from scratch, so one instance is reused for
     * every ending.
     */
    private final class Star extends XGroup
    {
        private final SpriteActor background    = new SpriteActor();
        private final SpriteActor star          = new SpriteActor();

        private final ParticleEffectActor effect = new ParticleEffectActor();

        private final SoundEffect sound;
        private final XTextureRegion regionOn;
        private final XTextureRegion regionOff;

        private final ParticleEffect onEffect;
        private final ParticleEffect offEffect;

        public Star (Shared shared)
        {
            setTransform(false);

            GameAssets assets = shared.assets.getAssets(GameAssets.class);
            sound       = assets.sounds.star;
            regionOn    = assets.regions.starOn;
            regionOff   = assets.regions.starOff;

            // Each star builds its own on and off effect objects from the game's particle effect
            // assets.
            onEffect = new ParticleEffect(assets.particleEffects.starLight);
            offEffect = new ParticleEffect(assets.particleEffects.noStarLight);

            background.setRegion(assets.regions.starHolder);
            star      .setRegion(regionOn);

            addActor(background);
            addActor(effect);
            addActor(star);

            // The group takes the holder's size, so the star sprite and the effect can be centred
            // on the holder.
            setSize(background.getWidth(), background.getHeight());

            star      .setPosition(getWidth() / 2F - star.getWidth() / 2F, getHeight() / 2F - star.getHeight() / 2F);

            effect.setPosition(getWidth() / 2F, getHeight() / 2F);
        }

        /**
         * Restarts the star animation. It picks the on or off region, then resets the sprite to
         * the centre at scale 2 and alpha 0. After the given delay it plays the star sound,
         * shrinks to scale 1 and fades in over 0.35 s, starts the matching particle effect, and
         * then loops a circular motion forever.
         */
        public void animate (final boolean on, float delay)
        {
            // Both effects are reset and detached because a previous call may have left either one
            // running on this star.
            onEffect.reset();
            offEffect.reset();

            effect  .setEffect(null);

            if (on)
                star.setRegion(regionOn);
            else
                star.setRegion(regionOff);

            // Clearing removes any circle loop left from a previous ending before new steps are
            // added.
            star.clearActions();

            // Moves the sprite back to the centre, since the earlier circular motion may have left
            // it off centre, and sets the origin to the middle so the scale shrinks toward the
            // centre.
            star  .setPosition(getWidth() / 2F - star.getWidth() / 2F, getHeight() / 2F - star.getHeight() / 2F);
            star  .setOrigin(star.getWidth() / 2F, star.getHeight() / 2F);
            star  .setScale(2f);
            star  .getColor().a = 0f;

            // Actors new steps.
            {
                star.addStep(delay, Steps.sequence(Steps.run(new Runnable() {
                                     @Override
                                     public void run() {
                                         sound.play();
                                     }}),
                    Steps.parallel(ActorSteps.scaleTo(1f, 1f, 0.35f, Interpolation.swingOut),
                                   ActorSteps.alphaTo(1f, 0.35f, Interpolation.circleOut)),

                    Steps.run(new Runnable() {
                        @Override
                        public void run() {
                            if (on)
                                effect.setEffect(onEffect);
                            else
                                effect.setEffect(offEffect);

                            effect.start();
                        }}),

                    Steps  .repeat(ActorSteps.circle(
                                       shared.app.space.decispace(),
                                       shared.app.space.decispace(),
                                       0f, MathUtils.randomBoolean() ? -1F * 360F : 1F * 360F,
                                       null, MathUtils.random(5.0f, 10.0f), null
                    ))
                ));
            }
        }
        }

    /**
     * Exit animation. It records the current position of each actor, cancels their running steps,
     * then fades and moves each actor off screen over duration. The level number, background and
     * splash fade out, the title and splash shrink to 0, and the results sink to twice their
     * height below zero. The bottom buttons drop below the edge and the side buttons leave to the
     * left and right.
     */
    @Override
    public void onAnimatePop(float width, float height, float duration) {
        animating = true;

        // Clears `animating` once the exit steps have had their full duration, so onBuild can lay
        // out again.
        addAction(Steps.action(duration, Steps.run(runSetAnimatingFalse)));

        animation
                .store(title)
                .store(resultContainer)
                .store(menuButton)
                .store(nextLevelButton)
                .store(replayButton)
                .store(background)
                .store(splash)
                .store(achievementsButton)
                .store(leaderboardsButton)
                .store(level);

        animation.clearActions();



        // Actor steps
        {
            level.addAction(Steps.action(ActorSteps.alphaTo(0f, duration, Interpolation.circleOut)));

            background.addAction(Steps.action(ActorSteps.alphaTo(0f, duration, Interpolation.circleOut)));

            splash.addAction(Steps.action(Steps.parallel(ActorSteps.alphaTo(0f, duration, Interpolation.circleOut),
                                      ActorSteps.scaleTo(0f, 0f, duration, Interpolation.circleOut))));

            title.setOrigin(title.getWidth() / 2f, title.getHeight() / 2f);

            title.addStep(Steps.parallel(ActorSteps.scaleTo(0f,0f, duration, Interpolation.circleOut),
                                         ActorSteps.alphaTo(0f, duration, Interpolation.circleOut)));

            resultContainer.addStep(Steps.parallel(ActorSteps.alphaTo(0f, duration, Interpolation.circleOut),
                ActorSteps.yTo(-resultContainer.getHeight() * 2f, duration, Interpolation.circleOut)));

            menuButton.addStep(ActorSteps.yTo(-menuButton.getHeight(), duration,  Interpolation.swingOut));
            nextLevelButton.addStep(ActorSteps.yTo(-nextLevelButton.getHeight(), duration, Interpolation.swingOut));
            replayButton.addStep(ActorSteps.yTo(-replayButton.getHeight(), duration, Interpolation.swingOut));

            // The leaderboards button exits past the left edge and the achievements button exits
            // past the right edge at x = width, mirroring where onAnimatePush starts them.
            leaderboardsButton.addStep(ActorSteps.xTo(-leaderboardsButton.getWidth(), duration, Interpolation.circleOut));
            achievementsButton.addStep(ActorSteps.xTo(width, duration, Interpolation.circleOut));
        }

        animation.releaseAll();
    }

    @Override
    public void onAnimatePush(float width, float height, float duration) {
        animating = true;

        // The extra second is for steps delayed beyond duration. With a duration of 0.4, the side
        // buttons start at 0.85 and finish at 1.25, and the flag clears at 1.4.
        addAction(Steps.action(duration + 1.0f, Steps.run(runSetAnimatingFalse)));
        // The recorded positions are read back with animation.getX and animation.getY as the
        // targets that each actor returns to.
        animation
                .store(title)
                .store(resultContainer)
                .store(menuButton)
                .store(nextLevelButton)
                .store(replayButton)
                .store(background)
                .store(splash)
                .store(leaderboardsButton)
                .store(achievementsButton)
                .store(level);

        animation.clearActions();

        // Actor steps
        {
            // Neutral.
            {
                // The splash starts invisible at scale 0. It reaches full size in half the
                // duration and full alpha over the whole duration.
                splash.getColor().a = 0f;
                splash.setScale(0f);

                splash.addStep(Steps.parallel(ActorSteps.alphaTo(1f, duration, Interpolation.circleOut),
                               ActorSteps.scaleTo(1f, 1f, duration * 0.5f, Interpolation.circleOut)));

                level.getColor().a = 0.0f;
                level.addAction(Steps.action(ActorSteps.alphaTo(1f, duration, Interpolation.circleOut)));

                background.getColor().a = 0f;
                background.addAction(Steps.action(ActorSteps.alphaTo(0.5f, duration, Interpolation.circleOut)));
            }
            {
                title.setOrigin(title.getWidth() / 2f, title.getHeight() / 2f);
                title.setScale(0f);
                // Alpha is forced back to 1 because a previous pop may have faded the title to 0.
                // Only the scale is animated here.
                title.getColor().a = 1f;
                title.addStep(ActorSteps.scaleTo(1f, 1f, duration, Interpolation.swingOut));
            }
            {
                resultContainer.getColor().a = 0f;
                // Mirrors the container's Y below zero before it rises back to the stored Y. For
                // example, a Y of 300 starts at -300 and moves up to 300 while fading in.
                resultContainer.setY(-resultContainer.getY());
                resultContainer.addStep(Steps.parallel(ActorSteps.alphaTo(1f, duration, Interpolation.circleOut),
                                ActorSteps.yTo(animation.getY(resultContainer), duration, Interpolation.circleOut)));
            }
            {
                // The three bottom buttons start just below the screen and rise in a staggered
                // order. With a duration of 0.4, menu starts at 0.4, next level at 0.55 and replay
                // at 0.7.
                menuButton.setY(-menuButton.getHeight());
                nextLevelButton.setY(-nextLevelButton.getHeight());
                replayButton.setY(-replayButton.getHeight());

                menuButton.addStep(duration, ActorSteps.yTo(animation.getY(menuButton), duration, Interpolation.swingOut));
                nextLevelButton.addStep(0.15f + duration, ActorSteps.yTo(animation.getY(nextLevelButton), duration, Interpolation.swingOut));
                replayButton.addStep(0.3f + duration, ActorSteps.yTo(animation.getY(replayButton), duration, Interpolation.swingOut));
            }
            {
                // The side buttons start fully off screen, one on each side, and slide back to
                // their stored X after duration + 0.45.
                leaderboardsButton.setX(-leaderboardsButton.getWidth());
                achievementsButton.setX(width);

                leaderboardsButton.addStep(duration + 0.45f,ActorSteps.xTo(animation.getX(leaderboardsButton), duration, Interpolation.circleOut));
                achievementsButton.addStep(duration + 0.45f, ActorSteps.xTo(animation.getX(achievementsButton), duration, Interpolation.circleOut));
            }
        }

        animation.releaseAll();
    }

    /**
     * Redraws coins and score from the saved totals and re-checks the shop wobble, because these
     * may have changed while the screen was stored.
     */
    @Override
    public void onRestore () {
        super.onRestore();

        UserData appState = shared.appState;

        coins        .setRegion(coinsText)         .addNumber(appState.getInventory().getCoins()).update();
        score        .setRegion(scoreText)         .addNumber(appState.getPlayerState().getXp()).update();

        detectShop();
    }

    /**
     * Passes the music pause and resume runnables to the interval handler, along with the action
     * to run when it finishes.
     */
    private final void showInterstitial (Runnable doneCallback)
    {
        shared.app.intervalHandler.show(pauseMusic, resumeMusic, doneCallback);
    }

    /**
     * Records a finished session and starts the results display. The result's star count must be
     * between 0 and 3, because it indexes the three stars. On success it saves stars, unlocks the
     * next level and decides the title and next-level button. On failure it unlocks the defeat
     * achievement. Both paths then add the collected coins and kills to the saved totals, store
     * and flush them, and count the displays up from the old totals to the new ones.
     */
    public void prepare (Session.Result result, GameContent gameContent, int levelIndex)
    {
        // Cancels steps still pending on this group from an earlier ending or animation.
        clearActions();

        if (this.levelIndex != levelIndex)
            replayCounter = 0;

        this.gameContent = gameContent;
        this.levelIndex = levelIndex;

        UserData            appState     = shared.appState;
        GameAssets.Regions  regions      = shared.assets.getAssets(GameAssets.class).regions;

        // Check, compute and store.
        {
            // This local count hides the stars field, so the star actors below are reached through
            // this.stars.
            int stars   = result.getStars();

            // Re-enable and show first, since an earlier ending may have disabled, hidden or dimmed it.
            nextLevelButton.setTouchable(Touchable.enabled);
            nextLevelButton.getColor().a = 1.0f;

            if (result.isSuccess())
            {
                // The no-damage achievement needs a health percent of exactly 1.0. Any lost health
                // fails the equality check.
                if (result.getHealthPercent() == 1.0f)
                    gamesManager.unlockAchievement(Config.General.ACH_NO_DAMAGE.toString());

                UserData.GameProgress       gameProgress    = appState.getGameProgress();
                UserData.GameProgress.LevelState levelState = gameProgress.getLevelState(levelIndex);
                {
                    levelState.uploadStars(stars);

                    // Unlocks the following level only when this level is the current progress
                    // level. Replaying an earlier level leaves later levels as they are. The newly
                    // unlocked level starts with 0 stars.
                    if (!levelState.isLastLevel())
                        if (levelIndex == gameProgress.getCurrentLevelIndex()) {
                            levelState.getNextLevel().setLocked(false);
                            levelState.getNextLevel().setStars(0);
                        }
                }

                // Next Level button state
                {
                    title    .setRegion(regions.levelCompletedText);
                    // On the last level, the next-level button is made invisible and untouchable
                    // rather than removed, so the layout stays the same.
                    nextLevelButton.getColor().a = levelState.isLastLevel() ? 0.0f : 1.0f;

                    if (levelState.isLastLevel()) nextLevelButton.setTouchable(Touchable.disabled);
                }
            }
            else
            {
                gamesManager.unlockAchievement(Config.General.ACH_DEFEAT.toString());

                title    .setRegion(regions.levelFailedText);

                // Dims and disables next level when the current progress index is at or below this
                // level. For example, failing level 3 with progress at 3 disables it, while
                // failing level 1 with progress at 3 leaves it usable.
                if (appState.getGameProgress().getCurrentLevelIndex() <= levelIndex) {
                    nextLevelButton.getColor().a = 0.3f;
                    nextLevelButton.setTouchable(Touchable.disabled);
                }
            }

            int coinsAmount = result.getTreasureCollected();
            int scoreAmount = result.getMonstersKilled();

            int currentCoins = appState.getInventory().getCoins();
            int currentScore = appState.getPlayerState().getXp();

            // The saved totals get the new amounts now, but the displays below start from the old
            // values so the count-up can show the gain.
            appState.getInventory().setCoins(currentCoins + coinsAmount);
            appState.getPlayerState().setXp(currentScore + scoreAmount);

            // Each part is stored first and then flushed together in one write.
            shared.appState.getInventory()      .storeOnly();
            shared.appState.getPlayerState()    .storeOnly();
            shared.appState.getGameProgress()   .storeOnly();
            shared.appState.flush();

            // Fix data
            {
                // The level number is shown 1-based, so index 0 displays as 1.
                this.level        .setRegion(levelText)         .addNumber(levelIndex + 1).update();
                this.coins        .setRegion(coinsText)         .addNumber(currentCoins) .update();
                this.score        .setRegion(scoreText)         .addNumber(currentScore).update();
            }

            if (coinsAmount != 0)
            {
                int endAmount   = currentCoins + coinsAmount;

                lastCoinsValue = currentCoins;

                // After the appear delay, the displayed number runs from the old total to the new
                // one over 1 s. For example, 120 coins plus 15 counts up to 135, with the text
                // sound on each change of integer value.
                coins.addStep(getAppearDelayHint(), Steps._float(currentCoins, endAmount, 1f, Interpolation.circleOut, new FloatStep.Listener() {
                    @Override
                    public void onChange(FloatStep intStep, float value) {
                        if ((int) value != lastCoinsValue) {
                            lastCoinsValue = (int) value;
                            textSound .play();
                        }

                        coins .setRegion(coinsText)  .addNumber((int)value).update();
                    }
                }));

            }

            if (scoreAmount != 0)
            {
                int endAmount   = currentScore + scoreAmount;

                lastScoreValue = currentScore;

                // The score counts up the same way as coins, from the old XP to the old XP plus
                // the monsters killed.
                score.addStep(getAppearDelayHint(),Steps._float(currentScore, endAmount, 1f, Interpolation.circleOut, new FloatStep.Listener() {
                    @Override
                    public void onChange(FloatStep intStep, float value) {
                        if ((int) value != lastScoreValue) {
                            textSound .play();
                            lastScoreValue = (int) value;
                        }

                        score .setRegion(scoreText) .addNumber((int) value).update();
                    }
                }));
            }

            // Earned stars light up first, 0.3 s apart, and the unearned ones follow with the same
            // spacing. With 2 stars the delays are 0.3 and 0.6 for the on stars and 0.9 for the
            // off star, so (id + stars) always equals i.
            for(int i = 0; i < stars; i++)
                this.stars[i].animate(true, 0.3f + i * 0.3f);

            for(int i = stars, len = this.stars.length, id = 0; i < len; i++, id++)
                this.stars[i].animate(false, 0.3f + (id + stars) * 0.3f);
        }

        gamesManager.uploadIfSignedIn(true);
    }

    /**
     * Detaches the black transition block, restarts the shop check and halves the soundtrack
     * volume while results are shown. onHidden restores the volume.
     */
    @Override
    public void onShown () {
        super.onShown();
        comicBookTransition.remove();
        detectShop();
        shared.app.soundtrackManager.setVolumeScale(0.5f);
    }

    @Override
    public void onHidden () {
        super.onHidden();
        shared.app.soundtrackManager.setVolumeScale(1.0f);
    }

    @Override
    public void act (float delta) {
        super.act(delta);
    }

    /**
     * Stops any count-up still running and shows the final saved totals, so leaving during a
     * count-up never leaves a partial number on screen.
     */
    @Override
    public void onStore () {
        super.onStore();

        coins.clearActions();
        score.clearActions();

        coins .setRegion(coinsText)  .addNumber(shared.appState.getInventory().getCoins()).update();
        score .setRegion(scoreText)  .addNumber(shared.appState.getPlayerState().getXp()).update();
    }

    /**
     * Removes any earlier wobble and resets the rotation to 0 so the button cannot stay tilted
     * partway through. While something is affordable, it repeats a step that waits 0.8 s, then
     * rotates +15° and -15° over 0.1 s each.
     */
    private final void detectShop () {
        shopButton.clearActions();
        shopButton.setRotation(0f);

        if (shopHasAvailableItems()) {
            shopButton.setOriginToCenter();
            shopButton.addStep(Steps.repeat(Steps.delay(0.8f, Steps.sequence(
                    ActorSteps.rotateBy(15.0f, 0.1f, InterpolationExt.vibeLine),
                    ActorSteps.rotateBy(-15.0f, 0.1f, InterpolationExt.vibeLine)))));
        }
    }

    /**
     * Scans guns, then walls, then power-ups, and returns true at the first item that is either
     * not owned or owned as a consumable, and whose price fits the coins. The price is cost +
     * costGrowth × purchase history. For example, cost 100, growth 50 and history 2 give 200,
     * which 150 coins cannot cover. It returns false when no item passes.
     */
    private final boolean shopHasAvailableItems () {
        boolean hasItems = true;
        {
            ShopData shopData = shared.shopData;
            UserData.Inventory inventory = shared.appState.getInventory();
            int coins = inventory.getCoins();

            for (ShopData.ShopItemData shopItemData : shopData.guns) {
                UserData.InventoryItem inventoryItem = inventory.findOwnedItem(shopItemData.uid);

                if (inventoryItem != null && !inventoryItem.isConsumable()) continue;

                if (coins < shopItemData.cost + (shopItemData.costGrowth * inventory.getHistoryAmount(shopItemData.uid))) continue;

                return hasItems;
            }

            for (ShopData.ShopItemData shopItemData : shopData.walls) {
                UserData.InventoryItem inventoryItem = inventory.findOwnedItem(shopItemData.uid);

                if (inventoryItem != null && !inventoryItem.isConsumable()) continue;

                if (coins < shopItemData.cost + (shopItemData.costGrowth * inventory.getHistoryAmount(shopItemData.uid))) continue;

                return hasItems;
            }

            for (ShopData.ShopItemData shopItemData : shopData.powerUps) {
                UserData.InventoryItem inventoryItem = inventory.findOwnedItem(shopItemData.uid);

                if (inventoryItem != null && !inventoryItem.isConsumable()) continue;

                if (coins < shopItemData.cost + (shopItemData.costGrowth * inventory.getHistoryAmount(shopItemData.uid))) continue;

                return hasItems;
            }

            return false;
        }
    }

    /**
     * Lays out from the bottom up. The side buttons sit on y = 0, with the next-level row above
     * them, the level number at the top and the title under it. The results container is centred
     * between the row and the title. Layout is skipped while `animating`, because the push and pop
     * steps read and move these positions.
     */
    @Override
    public void onBuild (float width, float height) {
        super.onBuild(width, height);

        if (animating) return;

        background.setSize(width, height);
        comicBookTransition.setSize(width, height);

        {
            // All sub-actors should be at the Zero position.
            dataContainer.setPosition(0F, 0F);

            // Centres the two side buttons on the quarter and three-quarter marks. For example, a
            // width of 800 centres them at 200 and 600.
            leaderboardsButton.setPosition(width / 4f - leaderboardsButton.getWidth() / 2f, 0F);
            achievementsButton.setPosition(width / 4f * 3f - achievementsButton.getWidth() / 2f, 0F);

            {
                Space s         = shared.app.space;

                nextLevelButton.setPosition(width    / 2f - nextLevelButton.getWidth() / 2f, achievementsButton.getTop() + shared.app.space.decispace(3f));
                // Menu and replay sit at the left and right edges, each vertically centred on the
                // next-level button.
                menuButton.setPosition(s.decispace(3f), nextLevelButton.getY() + nextLevelButton.getHeight() / 2f - menuButton.getHeight() / 2f);
                replayButton.setPosition(width - replayButton.getWidth() - s.decispace(3f), nextLevelButton.getY() + nextLevelButton.getHeight() / 2f - replayButton.getHeight() / 2f);

                level.setPosition(width / 2f - level.getWidth() / 2f, height - level.getHeight() - s.decispace(3f));
                {
                    title.setPosition(width / 2f - title.getWidth() / 2f, level.getY() - title.getHeight());
                }

                // ResultContainer
                {
                    resultContainer.setSize(dataContainer.getWidth(), dataContainer.getHeight());
                    // Centres the container vertically in the gap. For example, a next-level top
                    // of 200 and a title Y of 600 put its centre at 400.
                    resultContainer.setPosition(width / 2f - resultContainer.getWidth() / 2f,
                            nextLevelButton.getTop() + (title.getY() - nextLevelButton.getTop()) / 2f - resultContainer.getHeight() / 2f);

                    // Places the splash so the point 0.65 up its height, which is its origin, sits
                    // at the title's bottom edge.
                    splash.setPosition(width / 2f - splash.getWidth() / 2f, title.getY() - splash.getHeight() * 0.65f);

                    // Stars build.
                    {
                        stars[1].setX(resultContainer.getWidth() / 2f - stars[1].getWidth() / 2f);
                        stars[0].setX(shared.app.space.decispace(1f));
                        stars[2].setX(resultContainer.getWidth() - shared.app.space.decispace(1f) - stars[2].getWidth());

                        // Each star's bottom sits 0.33 of its height below the container's top, so
                        // about two thirds of the star rises above the container.
                        for(Star  star : stars)
                            star.setY(resultContainer.getHeight() - star.getHeight() * 0.33f);
                    }

                    // Coins and Score
                    {
                        score .setPosition(s.decispace(3f), resultContainer.getHeight() * 0.1f);
                        // Coins sit above score, overlapping it by one decispace, since their Y is
                        // score's top minus that amount.
                        coins.setPosition(score.getX(), score.getTop() - s.decispace(1f));
                    }

                    // Shop Button
                    {
                        shopButton.setPosition(resultContainer.getWidth() - shopButton.getWidth() - shared.app.space.decispace(3f), 0f);
                    }
                }

                {
                    float diff  = 0f;

                    // If the next-level button ended up below the top of the achievements button,
                    // the three middle buttons are lifted by that gap. Otherwise diff stays 0.
                    if (nextLevelButton.getY() < achievementsButton.getTop())
                        diff = achievementsButton.getTop() - nextLevelButton.getY();

                    nextLevelButton.moveBy(0f, diff);
                    replayButton.moveBy(0f, diff);
                    menuButton.moveBy(0f, diff);
                }
            }
        }
    }

    /**
     * Refreshes only the coins display from the saved total. Score is not redrawn here.
     */
    @Override
    public void onUncovered () {
        super.onUncovered();
        coins.setRegion(coinsText).addNumber(shared.appState.getInventory().getCoins()).update();
    }

    /**
     * When touchable, goes to level select, clearing the content stack. It returns true in every
     * case, so the back request is treated as handled even while this screen ignores touches.
     */
    @Override
    public boolean onBackRequested () {
        if (isTouchable()) {
            changeClearContent(LevelSelectContent.class);
        }
        return true;
    }

    // Listeners
    private final Runnable       runSetAnimatingFalse    = new Runnable() { @Override public void run () { animating = false; } };
    /**
     * Pauses only when the stream is playing, so an already-paused stream is left as it is.
     */
    private final Runnable       pauseMusic              = new Runnable() {
        @Override
        public final void run() {
            if (shared.app.musicStream.isPlaying())
                shared.app.musicStream  .pause();

        }
    };

    /**
     * Resumes only when the music setting is on, so the interstitial never starts music the player
     * turned off.
     */
    private final Runnable       resumeMusic             = new Runnable() { @Override public final void run () {
            if (shared.appState.getSettings().getMusic())
                shared.app.musicStream  .play();
    } };
}
