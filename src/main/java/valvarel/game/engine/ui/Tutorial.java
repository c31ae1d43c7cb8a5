/*
 * Shows a tutorial overlay: a looping hand skeleton animation with pulsing text below it. Each
 * time the overlay is attached it resets the hand to its setup pose, stays invisible for 2 s, then
 * rewinds the animation and fades in. act polls screen taps globally, and the second tap since
 * attaching fades the overlay out and removes it. setSize places the hand and text relative to the
 * overlay's size.
 */
package valvarel.game.engine.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import valvarel.Shared;
import valvarel.assets.GameAssets;
import valvarel.util.InterpolationExt;

import com.esotericsoftware.spine.Skeleton;
import galmetia.playback.Playback;
import galmetia.resources.SkeletonAnimation;
import galmetia.scene.SkeletonActor;
import galmetia.scene.SpriteActor;
import galmetia.scene.XGroup;
import galmetia.scene.steps.ActorSteps;
import galmetia.step.Steps;

public final class Tutorial extends XGroup {

	//----members----

	private final SkeletonActor hand = new SkeletonActor();
	private final SpriteActor text = new SpriteActor();

	/**
	 * Set once the fade-out starts, so further taps are ignored.
	 */
	private boolean disappearing;
	private int count;

	//----constructor----

	public Tutorial(Shared shared) {
		GameAssets assets;
		assets = shared.assets.getAssets(GameAssets.class);

		setTransform(false);
		text.setRegion(assets.regions.tutorialText);
		setTouchable(Touchable.disabled);
		hand.setRenderer(shared.app.skeletonRenderer);
		//----
		Playback tutorialPlayback = new Playback();
		tutorialPlayback.addLoop();
		hand.setSkeleton(new Skeleton(assets.skeletons.tutorial));
		hand.setAnimation(new SkeletonAnimation(assets.skeletons.animations.tutorial, tutorialPlayback));
		//----
		text.addStep(Steps.repeat(ActorSteps.alphaTo(0.3f, 2f, InterpolationExt.vibeLine)));
		//----
		addActor(text);
		addActor(hand);
	}

	//----

	@Override
	public void act(float delta) {
		super.act(delta);
		// Taps are polled from input because the group is untouchable. Taps made during the 2 s
		// invisible delay count too.
		if (Gdx.input.justTouched() && !disappearing) {
			++count;
			// The first tap is ignored and the second starts the fade-out.
			if (count > 1) {
				disappearing = true;
				// Pending actions are cleared before the fade-out is queued.
				clearActions();
				addStep(Steps.sequence(
					ActorSteps.alphaTo(0f, 0.2f, Interpolation.circleOut),
					ActorSteps.remove()
				));
			}
		}
	}

	//----

	@Override
	public void setParent(Group parent) {
		super.setParent(parent);

		if (parent != null) {
			count = 0;

			clearActions();
			// Hidden during the delay before the fade-in.
			getColor().a = 0f;
			addStep(Steps.delay(2f, Steps.sequence(
				Steps.run(new Runnable() {
					@Override
					public void run() {
						// The animation rewinds as the fade-in begins, so the hand starts from the
						// beginning just as it becomes visible.
						hand.getAnimation().getPlayback().setPosition(0f);
					}
				}),
				ActorSteps.alphaTo(1f, 0.2f)
			)));

			disappearing = false;

			// The setup pose is applied at once so a leftover pose from the last showing is not
			// drawn.
			hand.getSkeleton().setToSetupPose();
			hand.getSkeleton().updateWorldTransform();
			hand.getAnimation().getPlayback().setPosition(0);
		}
	}

	//----

	@Override
	public void setSize(float width, float height) {
		super.setSize(width, height);

		hand.setPosition(width / 2f, 0.6f * height);
		// The hand sits at 60% of the height and the text is centred horizontally at 40%.
		text.setPosition(width / 2.0F - text.getWidth() / 2.0F, 0.4F * height - text.getHalfHeight());
	}
}
