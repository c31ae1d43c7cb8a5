/*
 * Root scene group for one game run: builds the game field, wall, action field, player character
 * and level master, listens for wall destruction and level end, and drives them each frame.
 * Callers supply data with setData and setStateData, call start to play the intro animation and
 * start the session, then begin to enable touch and start logic updates. act prunes expired
 * temporal modes by real delta, then advances actors and logic by the time-scaled delta. When the
 * run ends, onEnd tears down modes and players and, after a two-second delay, notifies the
 * EndListener; reuse resets all parts for another run.
 */
package valvarel.game.engine;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

import valvarel.Config;
import valvarel.DayController;
import valvarel.Shared;
import valvarel.game.data.EngineData;
import valvarel.game.data.GunData;
import valvarel.game.data.WallData;
import valvarel.game.engine.ui.GameUi;

import galmetia.resources.XTextureRegion;
import galmetia.scene.SceneUtil;
import galmetia.scene.StepAction;
import galmetia.scene.XGroup;
import galmetia.scene.steps.ActorSteps;
import galmetia.step.Steps;

/** This class is the core of the game engine. It holds references to {@link GameField}, {@link Wall}, {@link LevelMaster}, {@link PlayerCharacter} etc.
 * */
public final class Engine extends XGroup implements Wall.DestructionListener, LevelMaster.EndListener {
  /**
   * Set by setData and cleared by reuse.
   */
  private EngineData dataSource;
  private final Shared shared;
  
  // Root actors:
  private final GameField gameField;
  private final Wall wall;
  private final ActionField actionField;
  private final PlayerCharacter playerCharacter;
  private final LevelMaster levelMaster;
  
  private final EndRunnable endRunnable = new EndRunnable();
  private final Session session = new Session();
  
  /**
   * Parallel to temporalModes: the callback at index i belongs to the mode at index i, so every
   * add and remove touches both arrays at the same index.
   */
  private final Array<Runnable> temporalModeSuspensionCallbacks = new Array<Runnable>(6);
  private final Array<TemporalMode> temporalModes = new Array<TemporalMode>(6);
  
  /**
   * Gates the session, action field and level master updates in act.
   */
  private boolean began;
  /**
   * True from start until the run ends; onEnd checks it so the end sequence runs only once.
   */
  private boolean active;
  private boolean paused;
  
  /**
   * Multiplies the delta given to children and game logic; temporal-mode expiry always uses the
   * unscaled delta.
   */
  private float timeScale = 1;
  private float realDeltaTime;
  /**
   * Accumulates unscaled delta whenever not paused, even before begin; begin resets it to zero.
   */
  private float gameTime;
  
  private EndListener endListener;
  
  public Engine(final Shared shared) {
    this.shared = shared;
    gameField = new GameField(shared);
    wall = new Wall(shared, gameField, session);
    wall.setDestructionListener(this);
    actionField = new ActionField(shared, session, gameField);
    playerCharacter = new PlayerCharacter(shared, session, gameField, actionField);
    levelMaster = new LevelMaster(shared, wall, gameField, actionField, session);
    levelMaster.setEndListener(this);
    addActor(gameField);
  }
  
  /**
   * The mode is applied at once; its suspension callback runs later when the mode expires in act
   * or when the run ends.
   */
  public void addTemporalMode(final Engine.TemporalMode temporalMode, final Runnable suspensionCallback, final PlayerCharacter applier) {
    temporalModeSuspensionCallbacks.add(suspensionCallback);
    temporalModes.add(temporalMode);
    temporalMode.setEngine(this);
    temporalMode.apply(applier);
  }
  
  public boolean isTemporalModeActive(final Engine.TemporalMode mode) {
    return temporalModes.contains(mode, true);
  }
  
  /**
   * Only drops the mode and its callback from the lists; it neither calls the mode's remove nor
   * runs the callback.
   */
  public void removeTemporalMode(final Engine.TemporalMode mode) {
    // Keep the callback list aligned with the mode list.
    final int index = temporalModes.indexOf(mode, true);
    if (index != -1) {
      temporalModes.removeIndex(index);
      temporalModeSuspensionCallbacks.removeIndex(index);
    }
  }
  
  /** @param stateData
   * The instance of {@link StateData} used as the data and state source for the included {@link PlayerCharacter},
   * {@link Wall} and {@link GameField}.
   */
  public void setStateData(final StateData stateData) {
    playerCharacter.wield(stateData.gunData);
    wall.setData(stateData.wallData);
    gameField.setEnvironmentBackground(stateData.background);
  }
  
  /**
   * Adds the wall and player character to the field's depth layer and tints the player for night
   * or resets to white.
   */
  public void setData(final EngineData data, final boolean randomPowerUp) {
    dataSource = data;
    playerCharacter.setData(data.playerCharacterData);
    levelMaster.setLevelGenerationData(data.levelGenerationData, randomPowerUp);
    gameField.setData(data.gameFieldData);
    final GameField.DepthLayer depthLayer = gameField.getDepthLayer();
    depthLayer.addActor(wall);
    depthLayer.addActor(playerCharacter);
    if (shared.dayController.isNight()) {
      SceneUtil.setColor(playerCharacter, Config.Resources.Colors.PLAYER_NIGHT_TINT);
    }
    else {
      SceneUtil.setColor(playerCharacter, Color.WHITE);
    }
  }
  
  public EngineData getDataSource() {
    return dataSource;
  }
  
  /**
   * Starts at scale 2 and 45 degrees and animates to scale 1 and 0 degrees over 0.5 seconds, after
   * which transform is switched off again since it is needed only for the animation. The origin
   * uses the current size, so setSize should have been called first.
   */
  public void start(final GameUi gameUi) {
    setScale(2);
    setRotation(45);
    
    setTransform(true);
    setOrigin(getWidth()/2, getHeight()/2);
    addAction(StepAction.obtain(Steps.sequence(Steps.parallel(ActorSteps.rotateTo(0, 0.5f, Interpolation.circleOut),
    ActorSteps.scaleTo(1, 1, 0.5f, Interpolation.circleOut)), Steps.run(runDisableTransform))));
    
    session.start(gameUi);
    active = true;
    
    final DayController dayController = shared.dayController;
    gameField.setWeather(dayController.getCurrentWeather());
    gameField.setNight(dayController.isNight());
    addActor(playerCharacter.getController());
  }
  
  /**
   * Touch on the player controller is enabled here, so input and logic updates both start at
   * begin.
   */
  public void begin() {
    began = true;
    playerCharacter.getController().setTouchable(Touchable.enabled);
    gameTime = 0;
  }
  
  /**
   * Used when the run ends: each mode is removed and its suspension callback run, then both lists
   * are emptied.
   */
  private void removeTemporalModes() {
    final Array<Engine.TemporalMode> temporalModes = this.temporalModes;
    final Array<Runnable> callbacks = this.temporalModeSuspensionCallbacks;
    for (int i = 0, n = temporalModes.size; i < n; i++) {
      temporalModes.get(i).remove();
      callbacks.get(i).run();
    }
    temporalModes.clear();
    callbacks.clear();
  }
  
  /**
   * Unlike the end path, modes are removed here without running their suspension callbacks.
   */
  public void reuse() {
    clearActions();
    for (final Engine.TemporalMode t : temporalModes) {
      t.remove();
    }
    temporalModes.clear();
    temporalModeSuspensionCallbacks.clear();
    began = false;
    active = false;
    paused = false;
    timeScale = 1;
    realDeltaTime = 0;
    dataSource = null;
    
    wall.reuse();
    gameField.reuse();
    actionField.reuse();
    playerCharacter.reuse();
    levelMaster.reuse();
    session.reuse();
  }
  
  /** @param timeScale
   * Sets the time scale. The time scale is a factor affecting each frame's time delta used for updating the game logic.
   * 0 (zero) stops the scaled logic, 2 makes it run twice as fast.
   */
  public void setTimeScale(final float timeScale) {
    this.timeScale = timeScale;
  }
  
  public float getTimeScale() {
    return timeScale;
  }
  
  /** Returns the real delta time unaffected by any speed modifier. */
  public float getRealDeltaTime() {
    return realDeltaTime;
  }
  /* Getters */
  public GameField getGameField() {
    return gameField;
  }
  
  public ActionField getActionField() {
    return actionField;
  }
  
  public PlayerCharacter getPlayerCharacter() {
    return playerCharacter;
  }
  
  public Session getSession() {
    return session;
  }
  
  public Wall getWall() {
    return wall;
  }
  
  public LevelMaster getLevelMaster() {
    return levelMaster;
  }
  
  @Override
  public void onDestroyed(final Wall wall) {
    // Called when the player wall is destroyed.
    onEnd(false);
  }
  
  @Override
  public void onEnded(final LevelMaster levelMaster) {
    // Called when the level master ends the level.
    onEnd(true);
  }
  
  /**
   * Runs only if a listener is set and the run is still active. A failure kills the player
   * character. The listener is called from EndRunnable two seconds later, after the day controller
   * changes.
   */
  private void onEnd(final boolean success) {
    if (endListener != null && active) {
      playerCharacter.setDamageDealtRegistrationEnabled(false);
      removeTemporalModes();
      if (!success) {
        playerCharacter.die();
      }
      playerCharacter.getController().remove();
      session.end(success);
      active = false;
      // The single shared EndRunnable carries the outcome, set before the delayed step is
      // scheduled.
      endRunnable.success = success;
      addAction(StepAction.obtain(Steps.delay(2, Steps.run(endRunnable))));
    }
  }
  
  public void setEndListener(final EndListener endListener) {
    this.endListener = endListener;
  }
  
  public EndListener getEndListener() {
    return endListener;
  }
  
  @Override
  public void setSize(final float width, final float height) {
    super.setSize(width, height);
    gameField.setSize(width, height);
    // The wall is centered horizontally at 10% of the height; e.g. 800x480 puts it at y 48. The
    // player is centered on the wall's bottom edge.
    wall.setPosition(width / 2 - wall.getWidth() / 2, height * 0.1f);
    playerCharacter.setPosition(width / 2 - playerCharacter.getWidth() / 2, wall.getY() - playerCharacter.getHeight() / 2);
    playerCharacter.getController().setSize(width, height);
    // Bullet speed is scaled by the larger side of the engine.
    playerCharacter.getGun().setBulletPixelsPerSpeed(width > height? width : height);
    levelMaster.resize(width, height);
    setOrigin(width / 2, height / 2);
  }
  
  public float getGameTime() {
    return gameTime;
  }
  
  @Override
  public void act(final float delta) {
    if (paused) {
      return;
    }
    gameTime += delta;
    realDeltaTime = delta;
    final float scaledDelta = delta * timeScale;
    
    final Array<Engine.TemporalMode> temporalModes = this.temporalModes;
    // A mode whose getDuration at the real delta is 0 or below has expired: it is removed,
    // detached, its callback run, and both arrays shrink at the same index before i and n step
    // back.
    for (int i = 0, n = temporalModes.size; i < n; i++) { // Remove finished temporal mode instances.
      final Engine.TemporalMode mode = temporalModes.get(i);
      if (mode.getDuration(realDeltaTime) <= 0) {
        mode.remove();
        mode.setEngine(null);
        temporalModes.removeIndex(i);
        temporalModeSuspensionCallbacks.get(i).run();
        temporalModeSuspensionCallbacks.removeIndex(i);
        i--;
        n--;
      }
    }
    
    // Children, including the player character and game field, advance by the scaled delta.
    super.act(scaledDelta);
    
    if (began) {
      session.update(scaledDelta);
      actionField.update(scaledDelta);
      levelMaster.update(scaledDelta);
    }
  }
  
  public void pause() {
    paused = true;
  }
  
  public void resume() {
    paused = false;
  }
  
  public boolean isPaused() {
    return paused;
  }
  
  /* InnerClasses */
  public static abstract class TemporalMode {
    protected Engine engine;
    
    protected void setEngine(final Engine engine) {
      this.engine = engine;
    }
    
    public Engine getEngine() {
      return engine;
    }
    
    public abstract float getDuration(float delta);
    public abstract void apply(PlayerCharacter playerCharacter);
    public abstract void remove();
    public abstract boolean isBlocking();
  }
  
  public static interface EndListener {
    public void onEnded(Engine engine, boolean success);
  }
  
  public static final class StateData {
    public GunData gunData;
    public WallData wallData;
    public XTextureRegion background;
  }
  
  /**
   * Scheduled at the end of the intro animation in start.
   */
  private final Runnable runDisableTransform = new Runnable() {
    @Override
    public void run() {
      setTransform(false);
    }
  };
  
  /**
   * Invoked once, after the end delay, with the outcome stored by onEnd.
   */
  private final class EndRunnable implements Runnable {
    protected boolean success;
    
    @Override
    public void run() {
      shared.dayController.change();
      endListener.onEnded(Engine.this, success);
    }
  }
}
