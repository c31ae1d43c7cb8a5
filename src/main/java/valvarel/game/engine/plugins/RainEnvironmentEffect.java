/*
 * Environment effect that shows rain over the effect layer. The constructor builds a single
 * RainActor with the given drop count and the rain-drop region. apply gives it the weather,
 * initializes it, sizes it to the layer and attaches it, and resize keeps it at the stage size.
 */
package valvarel.game.engine.plugins;

import com.badlogic.gdx.scenes.scene2d.Group;

import valvarel.DayController;
import valvarel.RainActor;
import valvarel.Shared;
import valvarel.assets.GameAssets;
import valvarel.game.engine.GameField;

public final class RainEnvironmentEffect implements GameField.EnvironmentEffect {
	
	private final RainActor rainActor;
	
	public RainEnvironmentEffect(Shared sharedData, int numDrops) {
		GameAssets gameAssets = sharedData.assets.getAssets(GameAssets.class);
		this.rainActor = new RainActor(sharedData, numDrops, gameAssets.regions.rainDrop, 1.2f);
	}

	@Override public void apply(Group effectLayer, DayController.WeatherInfo weather) {
		rainActor.setWeather(weather);
		rainActor.initialize(true);
		rainActor.setSize(effectLayer.getWidth(), effectLayer.getHeight());
		effectLayer.addActor(rainActor);
	}

	@Override public void resize(float stageWidth, float stageHeight) {
		rainActor.setSize(stageWidth, stageHeight);
	}
}
