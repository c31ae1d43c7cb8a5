/*
 * Plays levels end to end under Robolectric. startLevel opens a level by its index on the map, and
 * playAiming feeds raw touch events to the libGDX view until the result screen shows. The tests
 * check what a win and a loss store in AppState and preferences, and how Replay, Next and a reused
 * GameField behave. They also check how DayController spaces its nights, and that a power-up
 * tapped on the bar is spent and switched on in the Engine. startLevel is package-private so
 * GamesAndAdsTest can reuse it.
 */
package valvarel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;
import com.dalmevex.valvarel.AndroidHost;

import valvarel.Config;
import valvarel.DayController;
import valvarel.Shared;
import valvarel.UserData;
import valvarel.content.GameContent;
import valvarel.content.GameEndingContent;
import valvarel.content.LevelSelectContent;
import valvarel.content.MenuContent;
import valvarel.game.engine.Engine;
import valvarel.game.engine.GameField;
import valvarel.game.engine.LevelMaster;
import valvarel.game.engine.Monster;
import valvarel.game.engine.ui.PowerUpBar;
import valvarel.game.engine.utils.MonsterPositionManager;

@RunWith(RobolectricTestRunner.class)
public class PlayLevelTest {
    /**
     * Like PauseAndBackTest's helper but takes the map index. It runs 300 frames before returning
     * so the level is under way.
     */
    static GameContent startLevel(AndroidHost host, int index) {
        host.until(MenuContent.class);
        host.press("playButton");
        LevelSelectContent map = host.until(LevelSelectContent.class);
        Array<Actor> pillars = AndroidHost.field(map, "levelActors");
        host.tap(pillars.get(index));
        GameContent game = host.until(GameContent.class);
        host.frames(300);
        return game;
    }

    /** Holds a finger on the field, moving it onto the lowest monster, until the result screen shows. */
    static GameEndingContent playAiming(AndroidHost host, Engine engine) {
        // t becomes the downTime of every later event, so the moves and the final up form one
        // gesture with the down at view point (540, 300).
        long t = SystemClock.uptimeMillis();
        host.graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 540, 300, 0));
        // The loop stops when the result screen is on top, or after 120000 ms of wall-clock time.
        // In the second case the host.until after the loop still has to reach the result screen.
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end && !(host.top() instanceof GameEndingContent); ) {
            Monster lowest = null;
            for (Monster monster : engine.getActionField().getMonsters()) {
                // The monster with the smallest y is chosen.
                if (lowest == null || monster.getY() < lowest.getY()) {
                    lowest = monster;
                }
            }
            // With no monster on the field the finger goes to stage point (540, 1500). Otherwise p
            // is overwritten with the monster's centre, converted from its local to stage
            // coordinates.
            Vector2 p = new Vector2(540, 1500);
            if (lowest != null) {
                lowest.localToStageCoordinates(p.set(lowest.getWidth() / 2f, lowest.getHeight() / 2f));
            }
            // Stage y grows upward and touch y downward, so 1920 minus the stage y flips it. For
            // example, the fallback point at stage y 1500 is touched at view y 420.
            host.graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, p.x, 1920 - p.y, 0));
            // Five frames run between moves, so the game reacts before the aim is updated again.
            host.frames(5);
        }
        host.graphics.getView().dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 540, 300, 0));
        return host.until(GameEndingContent.class);
    }

    @Test
    public void aLevelWonUnlocksTheNextSavesTheRewardsAndNextPlaysIt() {
        AndroidHost host = new AndroidHost();
        GameContent game = startLevel(host, 0);
        Engine engine = AndroidHost.field(game, "engine");
        // The level opens with its first block, and monsters move by fractions of the field above
        // the wall.
        LevelMaster master = engine.getLevelMaster();
        // waveIndex 0 is the opening block.
        assertEquals(0, (int) (Integer) AndroidHost.field(master, "waveIndex"));
        MonsterPositionManager movement = AndroidHost.field(master, "movement");
        // getMoveY is asked for 0.5 of the field, and getYPercent must map the resulting y back to
        // 0.5, give or take 1e-4.
        assertEquals(0.5f, movement.getYPercent(movement.getMoveY(0.5f, 1f, null).getY()), 1e-4f);
        GameEndingContent ending = playAiming(host, engine);
        Shared shared = AndroidHost.field(ending, "shared");
        assertTrue(engine.getWall().getHealth() > 0);
        assertFalse(shared.appState.getGameProgress().getLevelState(1).isLocked());
        assertTrue(shared.appState.getGameProgress().getLevelState(0).getStars() > 0);
        // Coins and XP are read back from the libGDX preferences file "prefs", so the rewards must
        // already have been written, not only held in memory.
        assertTrue(Gdx.app.getPreferences("prefs").getInteger("coins") > 0);
        assertTrue(Gdx.app.getPreferences("prefs").getInteger("xp") > 0);

        host.press("nextLevelButton");
        host.until(GameContent.class);
        // Next reuses the same GameContent object, now holding level index 1.
        assertEquals(1, (int) (Integer) AndroidHost.field(game, "levelIndex"));
    }

    @Test
    public void aLevelLostWhenTheWallFalls() {
        AndroidHost host = new AndroidHost();
        GameContent game = startLevel(host, 0);
        Engine engine = AndroidHost.field(game, "engine");
        // With no touch input, the level is left to run until the result screen shows, and the
        // wall's health is then exactly 0.
        GameEndingContent ending = host.until(GameEndingContent.class);
        Shared shared = AndroidHost.field(ending, "shared");
        assertEquals(0f, engine.getWall().getHealth(), 0f);
        assertTrue(shared.appState.getGameProgress().getLevelState(1).isLocked());
        assertEquals(0, shared.appState.getGameProgress().getLevelState(0).getStars());

        host.press("replayButton");
        host.until(GameContent.class);
        // Replay restores the wall, so the same Engine object starts the level over.
        assertTrue(engine.getWall().getHealth() > 0);

        // Lost again on a level already passed: Next is shown and open.
        shared.appState.getGameProgress().getLevelState(1).setLocked(false);
        Actor next = AndroidHost.field(host.until(GameEndingContent.class), "nextLevelButton");
        // Full alpha together with Touchable.enabled means the button is both visible and
        // pressable.
        assertEquals(1f, next.getColor().a, 0f);
        assertEquals(Touchable.enabled, next.getTouchable());

        // A reused field strikes no lightning before it is given its weather.
        GameField field = engine.getGameField();
        // There is no assertion here: the test passes as long as reuse followed by two one-second
        // act calls throws nothing.
        field.reuse();
        field.act(1f);
        field.act(1f);
    }

    @Test
    public void aNightLastsTwoGames() {
        // Each call to change counts as one game. Each run of night results must be exactly 2 long
        // when day returns; for example night, night, day passes, while night, night, night, day
        // fails.
        DayController day = new DayController();
        int nightGames = 0;
        for (int game = 0; game < 40; game++) {
            // The state before change is kept so the end of a night run is caught on the first
            // change that gives day.
            boolean wasNight = day.isNight();
            day.change();
            if (day.isNight()) {
                nightGames++;
            } else if (wasNight) {
                assertEquals(2, nightGames);
                nightGames = 0;
            }
        }
    }

    @Test
    public void aPowerUpIsUsedFromTheBarAndRunsInTheEngine() {
        AndroidHost host = new AndroidHost();
        host.until(MenuContent.class);
        Shared shared = AndroidHost.field(host.top(), "shared");
        UserData.Inventory inventory = shared.appState.getInventory();
        // Two units are added before the level, and the amount is read afterwards, so the tap must
        // take away exactly one.
        inventory.addOwnedItem(Config.Game.ItemUids.POWER_UPS[0], true);
        inventory.addOwnedItem(Config.Game.ItemUids.POWER_UPS[0], true);
        int amount = inventory.findOwnedItem(Config.Game.ItemUids.POWER_UPS[0]).getAmount();
        GameContent game = startLevel(host, 0);
        Engine engine = AndroidHost.field(game, "engine");
        PowerUpBar bar = AndroidHost.field(AndroidHost.field(game, "gameUi"), "powerUpBar");
        Array<PowerUpBar.PowerUpButton> buttons = AndroidHost.field(bar, "enabledPowerUpButtons");
        // The first enabled button must be the one for the power-up just added.
        PowerUpBar.PowerUpButton button = buttons.first();
        assertEquals(Config.Game.ItemUids.POWER_UPS[0], button.getInventoryItem().getUid());
        host.tap(button);
        assertEquals(amount - 1, inventory.findOwnedItem(Config.Game.ItemUids.POWER_UPS[0]).getAmount());
        // The temporal mode is active straight after the tap, with no frames run in between.
        assertTrue(engine.isTemporalModeActive(button.getTemporalMode()));
    }
}
