/*
 * Drives the app with an AndroidHost under Robolectric to check that the pause button, the back
 * key and a trip to the background pause and resume the first level's engine. Each test reaches
 * the level through startLevelOne. Each step then waits with host.until for the screen it expects,
 * because a press or key only moves the app on over later frames.
 */
package valvarel.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.dalmevex.valvarel.AndroidHost;

import valvarel.game.engine.Engine;
import valvarel.game.engine.ui.GameUi;

@RunWith(RobolectricTestRunner.class)
public class PauseAndBackTest {
    /**
     * Goes from the menu through the play button to the map and taps the first entry of its
     * "levelActors", then returns the GameContent once it is on top.
     */
    private static GameContent startLevelOne(AndroidHost host) {
        host.until(MenuContent.class);
        host.press("playButton");
        LevelSelectContent map = host.until(LevelSelectContent.class);
        Array<Actor> pillars = AndroidHost.field(map, "levelActors");
        host.tap(pillars.get(0));
        GameContent game = host.until(GameContent.class);
        // The HUD slides in first.
        host.frames(300);
        return game;
    }

    private static Engine engine(GameContent game) {
        return AndroidHost.field(game, "engine");
    }

    @Test
    public void thePauseButtonAndTheBackKeyPauseAndResumeALevel() {
        AndroidHost host = new AndroidHost();
        GameContent game = startLevelOne(host);
        assertFalse(engine(game).isPaused());

        GameUi ui = AndroidHost.field(game, "gameUi");
        host.tap((Actor) AndroidHost.field(ui, "pauseButton"));
        host.until(PauseContent.class);
        assertTrue(engine(game).isPaused());
        host.press("resumeButton");
        host.until(GameContent.class);
        assertFalse(engine(game).isPaused());
        // A count of 1 shows that resuming took the pause screen off the content stack, leaving
        // the game alone on it.
        assertEquals(1, host.app().contentStack.getContentCount());

        // The back key works as a toggle here: from the running game it opens the pause screen,
        // and from the pause screen it resumes.
        host.back();
        host.until(PauseContent.class);
        assertTrue(engine(game).isPaused());
        host.back();
        host.until(GameContent.class);
        assertFalse(engine(game).isPaused());

        // Back on the options screen returns to the pause screen rather than the game. Then the
        // menu button leads to the map, and two more backs reach the menu and finish the activity.
        host.back();
        host.until(PauseContent.class);
        host.press("optionsButton");
        host.until(OptionsContent.class);
        host.back();
        host.until(PauseContent.class);
        host.press("menuButton");
        host.until(LevelSelectContent.class);
        host.back();
        host.until(MenuContent.class);
        host.back();
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void goingToTheBackgroundPausesARunningLevelOnce() {
        AndroidHost host = new AndroidHost();
        GameContent game = startLevelOne(host);
        // A pause and resume of the activity controller stands for leaving the app and coming
        // back. A running level returns on its pause screen.
        host.controller.pause();
        host.controller.resume();
        host.until(PauseContent.class);
        assertTrue(engine(game).isPaused());
        // A second trip while already paused must not stack another pause screen. After 60 frames
        // PauseContent is still on top, and one resume press gets back to the game.
        host.controller.pause();
        host.controller.resume();
        host.frames(60);
        assertEquals(PauseContent.class, host.top().getClass());
        host.press("resumeButton");
        host.until(GameContent.class);
        assertFalse(engine(game).isPaused());
    }
}
