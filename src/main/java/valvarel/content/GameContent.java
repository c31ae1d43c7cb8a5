/*
 * Runs one level. prepare sets the music, UI flags, wielded gun and wall, and background atlas,
 * then starts the engine. When the engine ends, onEnded pushes a pooled ending screen. Back and
 * resume requests pause the engine and UI and push a pause screen; onUncovered resumes both. The
 * background atlas is kept for later levels with the same background index and is disposed when
 * this content is hidden.
 */
package valvarel.content;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import valvarel.Config;
import valvarel.Shared;
import valvarel.SoundtrackManager;
import valvarel.UserData;
import valvarel.game.data.EngineData;
import valvarel.game.engine.Engine;
import valvarel.game.engine.Session;
import valvarel.game.engine.ui.GameUi;

import galmetia.resources.XTextureRegion;
import galmetia.scene.steps.ActorSteps;

public final class GameContent extends BaseContent implements Engine.EndListener
{	
	/**
	 * One instance is reused for every level. If a later lookup finds no match, or no wall is
	 * wielded, gunData or wallData keeps its earlier value.
	 */
	private final Engine.StateData stateData;
	
	private TextureAtlas backgroundAtlas;
	
	private final Engine engine;
	private final GameUi gameUi;
	
	private int currentBackgroundIndex;
	
	private boolean animateUi;
	
	private int levelIndex;
	private boolean coinsEnabled;
	
	public GameContent(Shared shared)
	{
		super(shared);
		
		this.stateData = new Engine.StateData();
		
		// -1 marks that no atlas is loaded, so it never equals a real index and the first prepare
		// always loads one.
		this.currentBackgroundIndex = -1;
		
		this.engine = new Engine(shared);
		gameUi = new GameUi(shared);
		
		engine.setEndListener(this);
		
		addActor(engine);
		addActor(gameUi);
	}
	
	@Override public void act(float deltaTime)
	{
		super.act(deltaTime);
	}
	
	public Engine getEngine()
	{
		return(engine);
	}
	
	public GameUi getUi()
	{
		return(gameUi);
	}
	
	public void prepare(
		EngineData engineDefinition,
		int levelIndex)
	{
		// Twelve levels per continent: index 12, shown as level 13, is continent 1. Continents
		// past 2 leave the current track playing.
		final int currentContinent = levelIndex / 12;
		
		if(currentContinent == 0) shared.app.soundtrackManager.play(SoundtrackManager.GAME_MUSIC_1);
		if(currentContinent == 1) shared.app.soundtrackManager.play(SoundtrackManager.GAME_MUSIC_2);
		if(currentContinent == 2) shared.app.soundtrackManager.play(SoundtrackManager.GAME_MUSIC_1);
		
		// Coins count only on the player's current level or on index 35.
		coinsEnabled = levelIndex == shared.appState.getGameProgress().getCurrentLevelIndex()
			|| levelIndex == 35;
		
		gameUi.setCoinsEnabled(coinsEnabled);
		gameUi.setProgressEnabled(true);
		gameUi.setPowerUpsEnabled(true);
		gameUi.setLevelLabelEnabled(true);
		gameUi.setLevelNumber(levelIndex + 1);
		
		engine.reuse();
		gameUi.reuse();
		
		animateUi = true;
		this.levelIndex = levelIndex;
		
		final UserData appState = shared.appState;
		
		UserData.InventoryItem powerGunItem =
			appState.getInventory().getFirstWieldedInRange(Config.Game.ItemUids.GUNS_UID_RANGE_BEGIN, Config.Game.ItemUids.GUNS_UID_RANGE_END);
		
		if(powerGunItem == null)
		{
			throw new RuntimeException("Player does not have a wielded gun.");
		}
		
		int uid = powerGunItem.getUid();
		
		// The uid's position in GUNS picks the definition at that same position in gunDefinitions.
		for(int i = 0, n = Config.Game.ItemUids.GUNS.length; i < n; ++i)
		{
			if(uid == Config.Game.ItemUids.GUNS[i])
			{
				stateData.gunData = shared.gameData.gunDefinitions[i];
				break;
			}
		}
		
		UserData.InventoryItem wallItem =
			appState.getInventory().getFirstWieldedInRange(Config.Game.ItemUids.WALLS_UID_RANGE_BEGIN, Config.Game.ItemUids.WALLS_UID_RANGE_END);
		
		if(wallItem != null)
		{
			uid = wallItem.getUid();
			
			for(int i = 0, n = Config.Game.ItemUids.WALLS.length; i < n; ++i)
			{
				if(uid == Config.Game.ItemUids.WALLS[i])
				{
					stateData.wallData = shared.gameData.wallDefinitions[i];
					break;
				}
			}
		}
		
		// Only a changed background index disposes the atlas; the same index reuses the loaded
		// one.
		if(engineDefinition.gameFieldData.environmentBackgroundIndex != currentBackgroundIndex)
		{
			if(backgroundAtlas != null)
			{
				backgroundAtlas.dispose();
				backgroundAtlas = null;
			}
		}
		
		currentBackgroundIndex = engineDefinition.gameFieldData.environmentBackgroundIndex;
		// Index 0 gives the name "Background1", used for both the folder and the atlas file under
		// the resolution's folder.
		final String backgroundName = "Background" + (currentBackgroundIndex + 1);
		if(backgroundAtlas == null)
		{
			backgroundAtlas = new TextureAtlas(Gdx.files.internal("data/textures/"
				+ shared.app.resolution.getName() + "/"
				+ backgroundName + "/" + backgroundName + ".atlas"));
		}
		
		stateData.background = new XTextureRegion(backgroundAtlas.findRegion("Background"));
		
		gameUi.getColor().a = 1.0f;
		
		engine.start(gameUi);
		// The second argument is true only when this is the player's current level.
		engine.setData(
			engineDefinition,
			levelIndex == appState.getGameProgress().getCurrentLevelIndex());
		
		engine.setStateData(stateData);
		
		gameUi.init(engine);
		
		engine.begin();
		
		shared.app.intervalHandler.load();
		
		shared.app.deltaTime.reset();
	}
	
	@Override public void onEnded(Engine engine, boolean success)
	{
		shared.app.soundtrackManager.playAtmospheric(null);
		
		engine.pause();
		gameUi.clearActions();
		gameUi.addStep(ActorSteps.alphaTo(0, 0.2f));
		
		final Session.Result sessionResult = engine.getSession().obtainResult();
		// Treasure is removed from the result whenever coins were not enabled for this level.
		if(!coinsEnabled)
		{
			sessionResult.removeTreasure();
		}
        
        final GameEndingContent gameEndingScreen =
			shared.app.contentPool.obtain(GameEndingContent.class);
		gameEndingScreen.prepare(sessionResult, this, levelIndex);
		shared.app.contentStack.push(gameEndingScreen);
	}
	
	@Override public void onHidden()
	{
		super.onHidden();
		
		if(backgroundAtlas != null)
		{
			backgroundAtlas.dispose();
			// Resetting to -1 makes the next prepare load the atlas again.
			currentBackgroundIndex = -1;
			backgroundAtlas = null;
		}
		
		engine.reuse();
		gameUi.reuse();
	}

	@Override public boolean onResumeRequested()
	{
		super.onResumeRequested();
		
		engine.pause();
		gameUi.pause();
		
		shared.app.contentStack.push(shared.app.contentPool.obtain(PauseContent.class));
		
		// Returning true marks the request as handled.
		return(true);
	}
	
	@Override public void onBuild(float width, float height)
	{
		super.onBuild(width, height);
		
		engine.setSize(width, height);
		gameUi.setSize(width, height);
		
		// prepare sets animateUi, so the appear animation plays only on the first build after each
		// prepare.
		if(animateUi)
	    {
			animateUi = false;
			
			gameUi.appearAnimation();
	    }
	}
	
	@Override public void onUncovered()
	{
		super.onUncovered();
		
		engine.resume();
		gameUi.resume();
	}
	
	@Override public boolean onBackRequested()
	{
		engine.pause();
		gameUi.pause();
		
		final PauseContent pauseContent =
			shared.app.contentPool.obtain(PauseContent.class);
		
		shared.app.contentStack.push(pauseContent);
		
		return(true); // The event was consumed!
	}
}
