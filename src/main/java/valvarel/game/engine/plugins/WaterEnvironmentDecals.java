/*
 * Places the water level's rock sprites on the effect layer and positions them against the screen
 * sides. apply takes one pooled sprite per rock region and ignores the weather. resize reads
 * actors[0] and actors[1], so at least two regions are needed and apply must run first.
 */
package valvarel.game.engine.plugins;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Pools;

import valvarel.DayController;
import valvarel.Shared;
import valvarel.assets.GameAssets;

import galmetia.resources.XTextureRegion;
import galmetia.scene.PooledSpriteActor;

public final class WaterEnvironmentDecals implements EnvironmentDecals {

	private final XTextureRegion[] rocks;
	private final PooledSpriteActor[] actors;

	public WaterEnvironmentDecals(Shared sharedData) {
		GameAssets gameAssets = sharedData.assets.getAssets(GameAssets.class);
		this.rocks = gameAssets.regions.environmentRocks;
		this.actors = new PooledSpriteActor[rocks.length];
	}

	@Override public void apply(Group effectLayer, DayController.WeatherInfo weatherInfo) {
		final XTextureRegion[] rocks = this.rocks;
		final PooledSpriteActor[] actors = this.actors;

		for (int i = 0, n = rocks.length; i < n; i++) {
			PooledSpriteActor sprite = Pools.obtain(PooledSpriteActor.class);
			sprite.setRegion(rocks[i]);
			effectLayer.addActor(sprite);
			actors[i] = sprite;
		}
	}

	@Override public void resize(float stageWidth, float stageHeight) {
		PooledSpriteActor left = actors[0];
		PooledSpriteActor right = actors[1];
		// The left rock sits at half the stage height; the right one sits higher, at 0.6, and is
		// offset by its width so it ends flush with the right edge.
		left.setPosition(0f, stageHeight * .5f);
		right.setPosition(stageWidth - right.getWidth(), stageHeight * .6f);
	}

}
