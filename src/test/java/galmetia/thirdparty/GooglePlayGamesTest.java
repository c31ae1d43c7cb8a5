/*
 * Starts the Android app under Robolectric through AndroidHost and waits for the menu. It then
 * checks that the signed-in GooglePlayGames service has no autosave at first and, after a save,
 * loads the same three bytes back.
 */
package galmetia.thirdparty;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.dalmevex.valvarel.AndroidHost;

import valvarel.content.MenuContent;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest {
    @Test
    public void theAutosaveIsSavedAndLoadedBack() {
        AndroidHost host = new AndroidHost();
        host.until(MenuContent.class);
        GamesInterface games = host.app().games;
        assertTrue(games instanceof GooglePlayGames);
        assertTrue(games.isSignedIn());

        final AtomicReference<byte[]> restored = new AtomicReference<>();
        // A one-element array, so the anonymous listener can set the flag the wait loop reads.
        final boolean[] called = new boolean[1];
        GamesInterface.RestoreListener listener = new GamesInterface.RestoreListener() {
            @Override
            public void onRestored(byte[] data) {
                restored.set(data);
                called[0] = true;
            }
        };
        games.loadAutosave(listener);
        waitFor(host, called);
        assertNull(restored.get());

        // The saved games calls run one after another in the background.
        games.saveAutosave(new byte[] { 7, 8, 9 });
        // Cleared before the second load, so the wait only ends on that load's own callback.
        called[0] = false;
        games.loadAutosave(listener);
        waitFor(host, called);
        assertArrayEquals(new byte[] { 7, 8, 9 }, restored.get());
    }

    private static void waitFor(AndroidHost host, boolean[] called) {
        // Pumps frames one at a time until the listener has been called or 30 seconds have passed,
        // then fails the test if no call came.
        for (long end = System.currentTimeMillis() + 30000; !called[0] && System.currentTimeMillis() < end; ) {
            host.frames(1);
        }
        assertTrue(called[0]);
    }
}
