/*
 * Plays a banner: a message slides in from the right edge to the centre, holds, then slides off
 * left while fading, and finally hides the group, while a particle effect follows. showStart opens
 * the stream and shows the start banner. showResult shows the win or loss banner and then closes
 * the stream, so banners appear only between a start and its result. A banner requested before the
 * first setSize is buffered and replayed then, since placement needs the size.
 */
package valvarel.game.engine.ui;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import valvarel.Shared;
import valvarel.assets.GameAssets;

import galmetia.resources.SoundEffect;
import galmetia.resources.XTextureRegion;
import galmetia.scene.ParticleEffectActor;
import galmetia.scene.SpriteActor;
import galmetia.scene.StepAction;
import galmetia.scene.XGroup;
import galmetia.scene.steps.ActorSteps;
import galmetia.step.Steps;

public final class Messenger extends XGroup {
    private final SpriteActor messageActor = new SpriteActor();
    private final ParticleEffectActor effect = new ParticleEffectActor();
    /**
     * Opened by showStart and closed by showResult; while false, showMessage drops requests.
     */
    private boolean acceptingMessages;
    /**
     * Negative resting X two space units left of the edge, where the effect settles after each
     * message.
     */
    private final float minEffectX;
    private final SoundEffect messageSound, loseSound, winSound;
    private final XTextureRegion startMessageRegion, resultSuccessfulRegion, resultUnsuccessfulRegion;
    /**
     * Holds only the latest request made before sizing; an earlier one is overwritten.
     */
    private XTextureRegion tempMessageRegion;

    private boolean sizeSet;

    {
        setTouchable(Touchable.disabled);
    }

    public Messenger(Shared shared) {
        setTransform(false);
        setVisible(false);
        minEffectX = -shared.app.space.space(2);

        GameAssets assets = shared.assets.getAssets(GameAssets.class);
        GameAssets.Regions regions = assets.regions;
        GameAssets.Sounds sounds = assets.sounds;
        messageSound = sounds.message;
        loseSound = sounds.loseMessage;
        winSound = sounds.winMessage;
        effect.setEffect(assets.particleEffects.message);

        startMessageRegion = regions.messageShoot;
        resultSuccessfulRegion = regions.messageLevelComplete;
        resultUnsuccessfulRegion = regions.messageLevelFailed;

        addActor(effect);
        addActor(messageActor);
    }

    public void reuse() {
        setVisible(false);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
        // Keeps the effect centred vertically whatever the size.
        effect.setY(height / 2);

        // Only the first sizing replays the buffered request; later resizes just update the
        // layout.
        if(!sizeSet) {
            sizeSet = true;
            showMessage(tempMessageRegion);
            tempMessageRegion = null;
        }
    }

    public void showStart() {
        openStream();
        messageSound.play();
        showMessage(startMessageRegion);
    }

    public void showResult(boolean success) {
        if (success) {
            showMessage(resultSuccessfulRegion);
            winSound.play();
        } else {
            showMessage(resultUnsuccessfulRegion);
            loseSound.play();
        }
        // Closed after the result banner has been queued, so that banner still shows but nothing
        // after it does.
        closeStream();
    }

    private void openStream() {
        acceptingMessages = true;
    }

    private void closeStream() {
        acceptingMessages = false;
    }

    /**
     * First buffers the request if there is no size yet, then drops it if the stream is closed.
     */
    private void showMessage(XTextureRegion region) {
        if(!sizeSet) {
            tempMessageRegion = region;
            return;
        }
        if (!acceptingMessages) return;
        setVisible(true);
        final float width = getWidth();
        final float height = getHeight();
        effect.start();
        effect.setX(width);
        // Clears running actions so a new banner interrupts the previous one instead of mixing
        // animations.
        messageActor.clearActions();
        effect.clearActions();
        messageActor.setRegion(region);
        messageActor.getColor().a = 0;
        messageActor.setPosition(
                        width,
                        height / 2 - messageActor.getHeight() / 2);
        // The banner goes to the centre at alpha 0.9 in 0.3s, waits 0.8s, then leaves to x =
        // −width while fading. After 0.6s more the whole Messenger is hidden.
        messageActor.addAction(
                        Steps.action(0.2f, Steps.sequence(
                                        Steps.parallel(
                                                        ActorSteps.xTo(width / 2 - messageActor.getWidth() / 2, 0.3f, Interpolation.circleOut),
                                                        ActorSteps.alphaTo(0.9f, 0.3f)
                                        ),
                                        Steps.delay(0.8f),
                                        Steps.parallel(
                                                        ActorSteps.xTo(-messageActor.getWidth(), 0.3f, Interpolation.circleOut),
                                                        ActorSteps.alphaTo(0, 0.3f, Interpolation.circleOut)
                                        ),
                                        Steps.delay(0.6f, ActorSteps.visible(false, this)))));
        // The effect waits at the right edge for 1.3s, then slides to minEffectX.
        effect.addAction(
                        StepAction.obtain(
                        Steps.sequence(
                                        Steps.delay(1.3f),
                                        ActorSteps.xTo(minEffectX, 0.3f, Interpolation.circleOut))));
    }
}
