/*
 * Builds the in-game HUD as one scene2d group. It holds a layer for pickup sprites, the health
 * overlay, the pause button, the coin and progress bars, the level label, the power-up bar, an
 * additive particle layer, the duration bar and the messenger, added in that order so later ones
 * draw on top. init must receive the engine before any power-up click, because clicks register
 * temporal modes on it. Game events come in through addCoins, setProgress, setHealthPercent and
 * addPowerUp, which update the bars and spawn pooled actors or particle effects. reuse resets
 * state between rounds, and act does nothing while paused.
 */
package valvarel.game.engine.ui;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;

import valvarel.Config;
import valvarel.Shared;
import valvarel.UserData;
import valvarel.assets.GameAssets;
import valvarel.game.engine.Engine;
import valvarel.util.InterpolationExt;

import galmetia.Space;
import galmetia.resources.ParticleEffectPool;
import galmetia.resources.XTextureRegion;
import galmetia.scene.PooledParticleEffectActor;
import galmetia.scene.PooledTextureActor;
import galmetia.scene.RegionSequence;
import galmetia.scene.SpriteActor;
import galmetia.scene.StepAction;
import galmetia.scene.XGroup;
import galmetia.scene.steps.ActorSteps;
import galmetia.step.Steps;

public final class GameUi extends XGroup implements PowerUpBar.PowerUpListener {

    /**
     * Composed of the default text region followed by digit regions, and rebuilt by
     * setLevelNumber.
     */
    private final RegionSequence levelLabel = new RegionSequence();
    private final PowerUpDurationBar powerUpDurationBar;
    private final HealthIndicator healthIndicator;
    /**
     * Draws its particles with additive blending (SRC_ALPHA, ONE), so they brighten what lies
     * below. When it has no children it skips drawing, so the blend function is not switched.
     */
    private final XGroup barEffectLayer = new XGroup() {
        @Override
        public void draw(Batch batch, float parentAlpha) {
            if (getChildren().size > 0) {
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
                super.drawChildren(batch, parentAlpha);
                // Standard alpha blending is restored here; without it, the duration bar and
                // messenger drawn after this layer would also blend additively.
                batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            }
        }
    };
    private final CoinBar coinBar;
    private final ProgressBar progressBar;
    private final Tutorial tutorial;
    private final Messenger messenger;
    /**
     * Holds the fading pickup sprites from addPowerUp; reuse clears it.
     */
    private final Group layer = new Group();
    private final Shared shared;
    private final PauseButton pauseButton;
    private final ParticleEffectPool coinParticlePool;
    private final ParticleEffectPool progressParticlePool;
    private final PowerUpBar powerUpBar;

    /**
     * Set by pause, cleared by resume and reuse; while set, act stops so all child animations
     * freeze.
     */
    private boolean paused;
    /**
     * True while a coin-bar bounce is running, so coins arriving in quick succession do not stack
     * bounces or effects; runSetCoinBarAnimatingFalse clears it when the bounce ends.
     */
    private boolean coinBarAnimating;

    /**
     * Null until init is called.
     */
    private Engine localEngine;

    public GameUi(Shared shared) {
        this.shared = shared;

        //базовые действия//
        layer.setTransform(false);
        // Untouchable so pickup sprites never intercept touches meant for the buttons.
        layer.setTouchable(Touchable.disabled);
        //создание//
        GameAssets assets = shared.assets.getAssets(GameAssets.class);
        GameAssets.ParticleEffects.Pools effectPools = assets.particleEffects.pools;
        //создание актеров//
        tutorial = new Tutorial(shared);
        messenger = new Messenger(shared);
        coinParticlePool = effectPools.coinLabelEffect;
        progressParticlePool = effectPools.progressLabelEffect;
        barEffectLayer.setTransform(false);
        barEffectLayer.setTouchable(Touchable.disabled);
        powerUpDurationBar = new PowerUpDurationBar(shared);
        coinBar = new CoinBar(shared);
        progressBar = new ProgressBar(shared);
        pauseButton = new PauseButton(shared);
        powerUpBar = new PowerUpBar(shared);
        healthIndicator = new HealthIndicator(shared);
        // Hidden until setHealthPercent reports 0.6 or less.
        healthIndicator.setVisible(false);

        // Clicks on power-up buttons come back to onPowerUpClicked.
        powerUpBar.setListener(this);

        levelLabel.setNumberRegions(assets.regions.levelNumbers);
        levelLabel.setDefaultRegion(assets.regions.levelText);
        levelLabel.setSequenceAlignY(0.5f);
        levelLabel.setDefaultAlign(0.5f);
        // Filled with number 0 up front so the label already has a size when setSize lays it out.
        levelLabel.setRegion().addNumber(0).update();

        //базовые действия//
        setTransform(false);
        // The group itself takes no touches; only children such as the pause button and power-up
        // bar do.
        setTouchable(Touchable.childrenOnly);

        //добавление дочерних//
        addActor(layer);

        // The order of addActor is the draw order: messenger last so messages sit over everything,
        // and the effect layer above the bars whose icons it decorates.
        addActor(healthIndicator);
        addActor(pauseButton);
        addActor(coinBar);
        addActor(progressBar);
        addActor(levelLabel);
        addActor(powerUpBar);
        addActor(barEffectLayer);
        addActor(powerUpDurationBar);
        addActor(messenger);
    }

    /**
     * Rebuilds the bar from scratch and enables every button, for use when the inventory changes
     * mid-game.
     */
    public void updatePowerUps() {
        powerUpBar.reuse();
        powerUpBar.init();
        powerUpBar.enablePowerUps();
    }

    /**
     * Consumes the item, then chooses one of two paths. A blocking mode disables the whole bar and
     * re-enables it through runEnablePowerUps when the mode ends. A non-blocking mode disables
     * only the clicked button and hands the engine a pooled EnablePowerUpButton for that button.
     * Either way the duration bar shows the mode.
     */
    @Override
    public void onPowerUpClicked(PowerUpBar bar, PowerUpBar.PowerUpButton button, Engine.TemporalMode mode, UserData.InventoryItem item) {
        shared.gamesManager.unlockAchievement(Config.General.ACH_USE_POWER.toString());
        item.consume();
        if (mode.isBlocking()) {
            localEngine.addTemporalMode(mode, runEnablePowerUps, localEngine.getPlayerCharacter());
            bar.disablePowerUps();
        } else {
            // Taken from Pools, so repeated clicks do not allocate a new runnable.
            EnablePowerUpButton enablePowerUpButtonAction = Pools.obtain(EnablePowerUpButton.class);
            enablePowerUpButtonAction.init(bar, button);
            localEngine.addTemporalMode(mode, enablePowerUpButtonAction, localEngine.getPlayerCharacter());
            bar.disablePowerUp(button);
        }
        powerUpDurationBar.activate(mode);
    }

    /**
     * Kept as fields so each bounce or mode end reuses one instance instead of allocating.
     */
    private final Runnable runSetCoinBarAnimatingFalse = new Runnable() {
        @Override
        public void run() {
            coinBarAnimating = false;
        }
    };

    private final Runnable runEnablePowerUps = new Runnable() {
        @Override
        public void run() {
            powerUpBar.enablePowerUps();
        }
    };

    /*******************************
     **************init*************
     ********************************/

    public void init(Engine localEngine) {
        // Must run before any power-up click, since onPowerUpClicked dereferences this engine.
        this.localEngine = localEngine;
        powerUpBar.init();
        powerUpBar.enablePowerUps();
    }

    /**
     * ********************************
     * Изменение внешних объектов *
     * **********************************
     */

    public void appearAnimation() {
        // Entry animation, staggered with delays: label fade at 0.5s, progress bar at 0.5s, coin
        // bar at 0.7s, pause button at 0.8s. Each bar's current Y is captured as its target before
        // it is moved to the top edge, so setSize must already have placed it. For example, a
        // progress bar laid out at y = H − h − pad jumps to y = H and swings back over 0.3s.
        levelLabel.getColor().a = 0f;
        levelLabel.clearActions();
        levelLabel.addStep(0.5f, ActorSteps.alphaTo(1f, 0.3f, Interpolation.circleOut));
        float progressBarY = progressBar.getY();
        progressBar.setY(getHeight());
        progressBar.addStep(Steps.delay(0.5f, ActorSteps.yTo(progressBarY, 0.3f, Interpolation.swingOut)));
        float coinBarY = coinBar.getY();
        coinBar.setY(getHeight());
        coinBar.addStep(Steps.delay(0.7f, ActorSteps.yTo(coinBarY, 0.3f, Interpolation.swingOut)));
        pauseButton.clearActions();
        pauseButton.setX(getWidth());
        pauseButton.addStep(Steps.delay(0.8f, (ActorSteps.moveTo(getWidth() - pauseButton.getWidth(), 0, 0.3f, Interpolation.circleOut))));
    }

    /**
     * Resets for a new round. Progress goes back to 1, which is what setProgress gives for 0%.
     */
    public void reuse() {
        layer.clear();
        barEffectLayer.clear();
        coinBarAnimating = false;
        healthIndicator.setVisible(false);
        pauseButton.clearActions();
        coinBar.clearActions();
        powerUpBar.clearActions();
        powerUpDurationBar.reuse();
        powerUpBar.reuse();
        coinBar.setValue(0);
        progressBar.setValue(1);
        paused = false;
    }

    /*******************************
     ************Клиентские Методы*****************
     ********************************/

    public Messenger getMessenger() {
        return messenger;
    }

    /**
     * уровень
     */
    public void setLevelLabelEnabled(boolean levelLabelEnabled) {
        levelLabel.setVisible(levelLabelEnabled);
    }

    public void setTimeLabelEnabled(boolean timeLabelEnabled) {
        levelLabel.setVisible(false);
    }

    /**
     * Дамаг
     */
    public void setDamageLabelsEnabled(boolean damageLabelsEnabled) {
        levelLabel.setVisible(false);
    }

    /**
     * Gives the first region one decispace of spacing before the digits. The tutorial is shown
     * only on level 1, inserted just below the messenger so messages cover it; on any other level
     * it is removed.
     */
    public void setLevelNumber(int level) {
        levelLabel.setVisible(true);
        levelLabel.setRegion().addNumber(level);
        levelLabel.getRegions().get(0).setSpaceAfter(shared.app.space.decispace(1));
        levelLabel.update();
        if (level == 1) {
            addActorBefore(messenger, tutorial);
        } else {
            tutorial.remove();
        }
    }

    /**
     * The given stage-space vector is converted in place to layer coordinates, so the caller's
     * vector is changed. The sprite is centred on that point, starts at double scale, then shrinks
     * to 1 while fading out over one second and removes itself.
     */
    public void addPowerUp(Vector2 position, XTextureRegion region) {
        layer.stageToLocalCoordinates(position);
        PooledTextureActor actor = Pools.obtain(PooledTextureActor.class);
        actor.setRegion(region);
        actor.setPosition(position.x - actor.getWidth() / 2, position.y - actor.getHeight() / 2);
        actor.setOrigin(actor.getWidth() / 2, actor.getHeight() / 2);
        actor.setScale(2f);
        actor.addAction(Steps.action(
                Steps.sequence(
                        Steps.parallel(
                                ActorSteps.alphaTo(0, 1, Interpolation.linear),
                                ActorSteps.scaleTo(1, 1, 1, Interpolation.circleOut)
                                ),
                        ActorSteps.remove()

                )
        ));
        layer.addActor(actor);
    }

    /**
     * Ignored entirely while the coin bar is hidden. The value always grows, but the bounce and
     * particle burst only start when no bounce is running.
     */
    public void addCoins(int value) {
        if (coinBar.isVisible()) {
            coinBar.setValue(coinBar.getValue() + value);
            if (!coinBarAnimating) {
                coinBarAnimating = true;
                coinBar.addAction(StepAction.obtain(
                        Steps.sequence(
                                ActorSteps.moveBy(0, shared.app.space.decispace(2), 0.2f, InterpolationExt.vibeLine),
                                Steps.run(runSetCoinBarAnimatingFalse)
                        )));
                createBarEffect(coinBar.getIcon(), coinParticlePool);
            }
        }
    }

    /**
     * Maps a fraction to steps 1 to 5: 0.3 gives 1 + (int)1.2 = 2, 0.74 gives 3, 1.0 gives 5. The
     * bounce and effect fire only when the step changes and the bar is visible, though the value
     * is stored even when it is hidden.
     */
    public void setProgress(float progressPercent) {
        int prevProgressValue = progressBar.getValue();
        progressBar.setValue(1 + (int) (4f * progressPercent));
        if (progressBar.getValue() != prevProgressValue && progressBar.isVisible()) {
            progressBar.addAction(
                    StepAction.obtain(ActorSteps.moveBy(0, shared.app.space.decispace(2), 0.2f, InterpolationExt.vibeLine))
            );
            createBarEffect(progressBar.getIcon(), progressParticlePool);
        }
    }

    /**
     * Centres the effect on the icon by adding its parent bar's offset to the icon's local
     * position. This works because each bar is a direct child of this group and the effect layer
     * stays at its origin.
     */
    private void createBarEffect(SpriteActor icon, ParticleEffectPool effectPool) {
        PooledParticleEffectActor particleActor = Pools.obtain(PooledParticleEffectActor.class);
        particleActor.setEffect(effectPool.obtain());
        particleActor.setPosition(
                icon.getX() + icon.getParent().getX() + icon.getWidth() / 2,
                icon.getY() + icon.getParent().getY() + icon.getHeight() / 2);
        particleActor.start();
        barEffectLayer.addActor(particleActor);
    }

    /**
     * Above 0.6 the overlay is hidden; at or below, its alpha is 0.6 − percent: 0.5 gives 0.1, 0.1
     * gives 0.5, and 0 gives 0.6.
     */
    public void setHealthPercent(float percent) {
        if (percent > 0.6f) {
            healthIndicator.setVisible(false);
        } else {
            healthIndicator.setVisible(true);
            healthIndicator.getColor().a = 0.6f - percent;
        }
    }

    public void setCoinsEnabled(boolean coinsEnabled) {
        coinBar.setVisible(coinsEnabled);
    }

    public void setPowerUpsEnabled(boolean powerUpsEnabled) {
        powerUpBar.setVisible(powerUpsEnabled);
    }

    public void setProgressEnabled(boolean progressEnabled) {
        progressBar.setVisible(progressEnabled);
    }

    /*******************************
     ********Внутренние Методы*****************
     ********************************/

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * Only act is skipped, so a paused HUD still draws in its frozen state.
     */
    @Override
    public void act(float delta) {
        if (!paused) {
            super.act(delta);
        }
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);

        Space space = shared.app.space;

        tutorial.setSize(width, height);
        messenger.setSize(width, height);
        layer.setSize(width, height);
        barEffectLayer.setSize(width, height);

        powerUpDurationBar.setPosition(0, height / 2 - powerUpDurationBar.getHeight() / 2);
        healthIndicator.setSize(width, height);

        pauseButton.setPosition(width - pauseButton.getWidth(), 0);

        //прогресс-бар
        progressBar.setPosition(space.decispace(3), height - progressBar.getHeight() - space.decispace(3));

        //прогресс-бар монет
        coinBar.setPosition(width - coinBar.getWidth() - space.decispace(3), height - coinBar.getHeight() - space.decispace(3));

        //бонусы
        powerUpBar.setPosition(0, 0);

        //номер уровня
        levelLabel.setPosition(width / 2 - levelLabel.getWidth() / 2, height - levelLabel.getHeight() - shared.app.space.decispace(3));
    }

    /**
     * Pooled runnable that re-enables one button when its non-blocking mode ends; reset drops both
     * references so a pooled instance keeps no old bar alive.
     */
    public static class EnablePowerUpButton implements Runnable, Pool.Poolable {
        private PowerUpBar bar;
        private PowerUpBar.PowerUpButton button;

        public void init(PowerUpBar bar, PowerUpBar.PowerUpButton button) {
            this.bar = bar;
            this.button = button;
        }

        @Override
        public void run() {
            bar.enablePowerUp(button);
        }

        @Override
        public void reset() {
            this.bar = null;
            this.button = null;
        }
    }
}
