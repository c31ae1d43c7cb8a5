/*
 * Bundles the services and assets that screens share, taking MenuAssets, GameAssets and
 * SharedAssets from an AssetHolder. It registers itself as a libGDX lifecycle listener so the
 * asset holder is disposed along with the application; pause and resume do nothing.
 */
package valvarel;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.LifecycleListener;

import valvarel.assets.GameAssets;
import valvarel.assets.MenuAssets;
import valvarel.assets.SharedAssets;
import valvarel.game.data.GameData;
import valvarel.game.data.ShopData;

import galmetia.assets.AssetHolder;
import galmetia.resources.SoundEffect;
import galmetia.scene.TouchListener;

public final class Shared implements LifecycleListener {

	public final GamesManager gamesManager;
	public final App app;
	public final AssetHolder assets;
	public final UserData appState;
	public final MenuAssets menuAssets;
	public final GameAssets gameAssets;
	public final MenuAssets.Regions menuRegions;
	public final GameAssets.Regions gameRegions;
	public final TouchListener.TouchDecoration buttonDecoration;
	public final float scale;

	public final GameData gameData;
	public final ShopData shopData;
	public final DayController dayController;

	public Shared(App app, AssetHolder assets, UserData appState, GamesManager gamesManager) {
		// Only app and assets are checked; appState and gamesManager are stored as given.
		if (app == null)
			throw new IllegalArgumentException("app cannot be null.");
		if (assets == null)
			throw new IllegalArgumentException("assets cannot be null.");

		this.gamesManager = gamesManager;
		this.app = app;
		this.assets = assets;
		this.appState = appState;
		menuAssets = assets.getAssets(MenuAssets.class);
		gameAssets = assets.getAssets(GameAssets.class);
		menuRegions = menuAssets.regions;
		gameRegions = gameAssets.regions;
		buttonDecoration = new TouchListener.TouchDecoration() {
			// The click sound is looked up once, when the decoration is created, and played on
			// each decorated touch.
			private final SoundEffect clickSound = assets.getAssets(SharedAssets.class).sounds.click;
			@Override
			public void decorateTouch() {
				clickSound.play();
			}
		};
		scale = app.resolution.getScale();

		// The creators receive this partly built object: the fields above are already set, while
		// gameData, shopData and dayController are still null at this point.
		gameData = new GameData.Creator(this).create();
		shopData = new ShopData.Creator().create(this);
		dayController = new DayController();

		Gdx.app.addLifecycleListener(this);
	}

	@Override
	public void pause() { }

	@Override
	public void resume() { }

	@Override
	public void dispose() {
		assets.dispose();
	}
}
