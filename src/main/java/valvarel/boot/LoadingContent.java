/*
 * Shows a loading bar while assets load, then builds the shared game state and hands control to
 * the app. On show, shared assets are loaded synchronously so the bar's own texture exists, then
 * menu and game assets are queued. Each act step advances loading and updates the bar. When
 * loading finishes, Initializer builds Shared and the bar fades out. On the next act after the
 * fade, this content pops itself and calls app.begin. The load and complete flags keep these
 * phases in order.
 */
package valvarel.boot;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;

import valvarel.App;
import valvarel.Config;
import valvarel.DayController;
import valvarel.GamesManager;
import valvarel.Shared;
import valvarel.SoundtrackManager;
import valvarel.UserData;
import valvarel.assets.GameAssets;
import valvarel.assets.MenuAssets;
import valvarel.assets.SharedAssets;
import valvarel.content.GameContent;
import valvarel.content.GameEndingContent;
import valvarel.content.GooglePlayGamesContent;
import valvarel.content.LevelSelectContent;
import valvarel.content.MenuContent;
import valvarel.content.PauseContent;
import valvarel.content.ScreenTransitionContent;
import valvarel.content.ShopContent;

import galmetia.Content;
import galmetia.ContentPool;
import galmetia.PoolContainer;
import galmetia.assets.AssetHolder;
import galmetia.scene.StepAction;
import galmetia.scene.steps.ActorSteps;
import galmetia.step.Steps;

public final class LoadingContent extends Content
{
	/**
	 * An inner, non-static class so that initialize can assign the outer shared field.
	 */
	private final Initializer initializer;
	
	private final App app;
	private final Loader loader;
	
	private boolean load;
	private boolean complete;
	
	private Shared shared;
	
	private final LoadingBar loadingBar;
	
	public LoadingContent(App app)
	{
		this.initializer = new Initializer();
		
		if(app == null)
		{
			throw new IllegalArgumentException("app cannot be null.");
		}
		this.app = app;
		loader = new Loader(app);
		
		// The bar is drawn at 70% of the resolution scale.
		loadingBar = new LoadingBar(app.resolution.getScale() * 0.7f);
		addActor(loadingBar);

		app.backgroundColor.set(Color.valueOf("181818"));
	}
	
	@Override public void onShown()
	{
		super.onShown();
		
		// Both flags are cleared before loading restarts; load is set true only after prepare has
		// queued the remaining assets.
		load = false;
		complete = false;
		
		// This must come before setRegion, because the bar's region is one of the shared assets.
		loader.loadShared();
		
		SharedAssets.Regions regions = loader.getAssetHolder().getAssets(SharedAssets.class).regions;
		loadingBar.setRegion(regions.loadingBar);
		
		loader.prepare();
		
		load = true;
	}
	
	@Override public void onBuild(float width, float height)
	{
		super.onBuild(width, height);
		
		loadingBar.setPosition(
			width / 2f - loadingBar.getWidth() / 2,
			height / 2f - loadingBar.getHeight() / 2);
	}
	
	@Override public void act(float deltaTime)
	{
		super.act(deltaTime);
		
		if(load)
		{
			if(loader.load(deltaTime))
			{
				initializer.initialize(app, loader.build());
				app.deltaTime.reset();
				
				// Clearing load stops initialize from running twice; complete stays false until
				// the fade finishes, so between these points neither branch runs.
				load = false;
				
				loadingBar.addAction(StepAction.obtain(
	        	    Steps.sequence(
	        	    	ActorSteps.alphaTo(0, 0.5f, Interpolation.circleOut),
	        	    	Steps.run(new Runnable()
	            		{
	            			@Override public void run()
	            			{
	            				complete = true;
	            			}
	            		}
	            	))));
			}
			
			// This also runs on the completion frame, so the bar shows the final percentage before
			// it fades.
			loadingBar.setProgress(loader.getAssetHolder().getLoadingPercentDone());
		}
		else if(complete)
		{
			app.backgroundColor.set(0.0f, 0.0f, 0.0f, 1.0f);
			app.contentStack.pop();
			// shared was assigned by Initializer.initialize on the frame loading completed.
			app.begin(shared);
			complete = false;
		}
	}
	
	public final class Initializer
	{
		public void initialize(App app, AssetHolder assets)
		{
        	Preferences preferences = Gdx.app.getPreferences("prefs");
            // The player name is written with a fixed value on every load.
            preferences.putString("PlayerName", "Player");
        
            UserData appState = new UserData();
            appState.restore();
            
            shared = new Shared(app,
            	assets,
            	appState,
            	new GamesManager(app.games, appState));
            
            // Sign-in is attempted with a null argument whenever the games service reports not
            // signed in.
            if(!app.games.isSignedIn())
    		{
    			app.games.signIn(null);
    		}
            
            // Only on the first launch: daytime, simple weather, first level unlocked, zero coins,
            // and the first gun and wall owned and wielded, saved at once.
            if(appState.getTimesLaunched() == 1) // First launch of the application.
            {
            	final DayController dayController = shared.dayController;
            	dayController.setNight(false);
            	dayController.setCurrentWeather(DayController.WeatherInfo.SIMPLE);
            	
            	final UserData.Inventory inventory = appState.getInventory();
            	appState.getGameProgress().getLevelState(0).setLocked(false);
            	inventory.setCoins(0);
            	// GameContent.prepare throws when no gun in the gun range is wielded, so this
            	// first gun has to be wielded here.
            	inventory.addOwnedItem(Config.Game.ItemUids.GUNS[0], false).wield();
            	inventory.addOwnedItem(Config.Game.ItemUids.WALLS[0], false).wield();
            	appState.storeAndFlush();
            }
            
            // The soundtrack stream follows the sounds setting, not the music setting.
            shared.app.soundtrackStream.setEnabled(appState.getSettings().getSounds());
            shared.app.musicStream.setEnabled(appState.getSettings().getMusic());
            shared.app.soundStream.setEnabled(appState.getSettings().getSounds());
                        
        	final PoolContainer pools = shared.app.pools;
        					
            final ContentPool contentPool = shared.app.contentPool;
            // Every pooled content type is then built through a constructor taking one Shared,
            // which matches BaseContent subclasses.
            contentPool.setConstructorPattern(new Class<?>[] { Shared.class });
            contentPool.setConstructorPatternArguments(new Object[] { shared });
            
            contentPool.createPoolForType(MenuContent.class);
    		contentPool.createPoolForType(ScreenTransitionContent.class);
    		contentPool.createPoolForType(GameContent.class);
    		contentPool.createPoolForType(LevelSelectContent.class);
    		contentPool.createPoolForType(ShopContent.class);
    		contentPool.createPoolForType(PauseContent.class);
    		contentPool.createPoolForType(GameEndingContent.class);
    		contentPool.createPoolForType(GooglePlayGamesContent.class);
			
            pools.cache(1);
    		
    		app.soundtrackManager.play(SoundtrackManager.MENU_MUSIC);
    		
    		app.deltaTime.reset();
		}
	}
	
	/**
	 * Registers three asset groups: SharedAssets is loaded synchronously by loadShared, and the
	 * menu and game groups are queued by prepare.
	 */
	public static final class Loader extends AssetHolder.Loader
	{
		public Loader(App app)
		{
			super(new AssetHolder.Builder()
	    		.addState(GameAssets.class, new GameAssets.Loader(app))
	    		.addState(MenuAssets.class, new MenuAssets.Loader(app))
	    		.addState(SharedAssets.class, new SharedAssets.Loader(app))
	    	);
		}
		
		/**
		 * The queued groups are then advanced step by step through load in act.
		 */
		@Override protected final void prepare(AssetHolder holder)
		{
			holder.load(MenuAssets.class);
			holder.load(GameAssets.class);
		}

		public final void loadShared()
		{
			AssetHolder holder = getAssetHolder();
			holder.load(SharedAssets.class);

			// Block until the shared assets are fully loaded.
			while(!holder.update(0.0f)) { };
		}
	}
}
