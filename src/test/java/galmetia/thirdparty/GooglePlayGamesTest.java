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
        final boolean[] called = new boolean[1];
        GamesInterface.RestoreListener listener = new GamesInterface.RestoreListener() {
            @Override
            public void onRestored(byte[] data) {
                restored.set(data);
                called[0] = true;
            }
        };
        games.loadAutosave(listener);
        for (int i = 0; i < 400 && !called[0]; i++) {
            host.frames(1);
        }
        assertTrue(called[0]);
        assertNull(restored.get());

        games.saveAutosave(new byte[] { 7, 8, 9 });
        called[0] = false;
        for (int i = 0; i < 400 && !called[0]; i++) {
            host.frames(1);
            if (i == 100) {
                games.loadAutosave(listener);
            }
        }
        assertArrayEquals(new byte[] { 7, 8, 9 }, restored.get());
    }
}
