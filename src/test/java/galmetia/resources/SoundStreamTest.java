/*
 * Checks that SoundStream's switch governs both sound effects and the soundtrack, by counting the
 * calls that FakeGdx's sound and music proxies log as names such as sound.play and music.pause.
 */
package galmetia.resources;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.files.FileHandle;

import galmetia.FakeGdx;

public class SoundStreamTest {
    @After
    public void clear() {
        FakeGdx.uninstall();
    }

    @Test
    public void toggleSilencesEffectsAndPausesTheSoundtrackUntilToggledBack() {
        // Installed inside the test, which also clears the log, so every count starts from zero.
        FakeGdx.install(1, 1, ApplicationType.Android);
        SoundStream stream = new SoundStream();
        SoundEffect effect = new SoundEffect(new LoadedAudio(new FileHandle("Click.mp3")), stream);
        stream.playSoundtrack(new StreamedAudio(new FileHandle("Music.mp3")));
        effect.play();
        assertEquals(1, count("sound.play"));
        assertEquals(1, count("music.play"));

        // toggle returns the new state, so switching off returns false; a sound played while off
        // makes no sound.play call.
        assertFalse(stream.toggle());
        assertFalse(stream.isEnabled());
        effect.play();
        assertEquals(1, count("sound.play"));
        assertEquals(1, count("music.pause"));

        assertTrue(stream.toggle());
        effect.play();
        assertEquals(2, count("sound.play"));
        assertEquals(2, count("music.play"));

        // setEnabled(false) pauses the music a second time, and a toggle from that state switches
        // back on and returns true.
        stream.setEnabled(false);
        assertEquals(2, count("music.pause"));
        assertTrue(stream.toggle());
    }

    /**
     * Counts only exact matches among the calls logged since install.
     */
    private static int count(String call) {
        int n = 0;
        for (String c : FakeGdx.calls) {
            if (c.equals(call)) {
                n++;
            }
        }
        return n;
    }
}
