/*
 * Places the swamp weed sprites on the effect layer and sets them swaying when the weather is
 * windy. apply takes one pooled sprite per weed region and keeps it in actors. resize then pins
 * actors[0] and actors[1] to the left edge and actors[2] and actors[3] to the right. It therefore
 * needs at least four regions and must follow apply.
 */
package valvarel.game.engine.plugins;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pools;

import valvarel.DayController;
import valvarel.Shared;
import valvarel.assets.GameAssets;
import valvarel.util.InterpolationExt;

import galmetia.resources.XTextureRegion;
import galmetia.scene.PooledSpriteActor;
import galmetia.scene.StepAction;
import galmetia.scene.steps.ActorSteps;
import galmetia.step.Steps;

public final class SwampEnvironmentDecals implements EnvironmentDecals {

	private final XTextureRegion[] weeds;
	private final PooledSpriteActor[] actors;

	public SwampEnvironmentDecals(Shared sharedData) {
		GameAssets gameAssets = sharedData.assets.getAssets(GameAssets.class);
		this.weeds = gameAssets.regions.environmentWeeds;
		this.actors = new PooledSpriteActor[weeds.length];
	}

	@Override public void apply(Group effectLayer, DayController.WeatherInfo weatherInfo) {
		final XTextureRegion[] weeds = this.weeds;
		final PooledSpriteActor[] actors = this.actors;


		for (int i = 0, n = weeds.length; i < n; i++) {
			PooledSpriteActor sprite = Pools.obtain(PooledSpriteActor.class);
			sprite.setRegion(weeds[i]);
			effectLayer.addActor(sprite);
			actors[i] = sprite;
		}

		// sway the weeds in the wind, starting at random points of the swing
		if (weatherInfo.isWind()) {
			// The sway angle grows with the wind: a wind intensity of 0.5 gives 1.5, and each weed
			// swings toward plus or minus that value.
			final float intensity = 3f * weatherInfo.getWindProp().getIntensity();
			
			PooledSpriteActor tl = actors[0];
			PooledSpriteActor bl = actors[1];
			PooledSpriteActor br = actors[2];
			PooledSpriteActor tr = actors[3];
			
			float duration = .6f;
			// The right-side weeds pivot on their right edge, which resize places flush with the
			// stage's right side.
			br.setOriginX(br.getWidth());
			tr.setOriginX(tr.getWidth());
			
			// Left and right weeds use opposite signs, so the two sides mirror each other.
			bl.addAction(StepAction.obtain(Steps.repeat(ActorSteps.rotateTo(-intensity, duration, InterpolationExt.vibeLine))));
			br.addAction(StepAction.obtain(Steps.repeat(ActorSteps.rotateTo(intensity, duration, InterpolationExt.vibeLine))));
			tl.addAction(StepAction.obtain(Steps.repeat(ActorSteps.rotateTo(-intensity, duration, InterpolationExt.vibeLine))));
			tr.addAction(StepAction.obtain(Steps.repeat(ActorSteps.rotateTo(intensity, duration, InterpolationExt.vibeLine))));
			
			// Advancing each sprite by a random part of one swing puts the weeds out of step with
			// each other.
			bl.act(duration * MathUtils.random(0f, 1f));
			br.act(duration * MathUtils.random(0f, 1f));
			tl.act(duration * MathUtils.random(0f, 1f));
			tr.act(duration * MathUtils.random(0f, 1f));
		}
	}

	@Override public void resize(float stageWidth, float stageHeight) {
		PooledSpriteActor tl = actors[0];
		PooledSpriteActor bl = actors[1];
		PooledSpriteActor br = actors[2];
		PooledSpriteActor tr = actors[3];
		// Heights are fractions of the stage height; the right pair is offset by their own width
		// so they end flush with the right edge.
		bl.setPosition(0f, stageHeight * .25f);
		tl.setPosition(0f, stageHeight * .5f);
		br.setPosition(stageWidth - br.getWidth(), stageHeight * .5f);
		tr.setPosition(stageWidth - tr.getWidth(), stageHeight * .3f);
	}

}
