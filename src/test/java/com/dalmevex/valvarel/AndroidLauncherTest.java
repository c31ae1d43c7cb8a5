/*
 * Starts the real launcher under Robolectric through AndroidHost. It checks what a first and a
 * second launch write to the "prefs" preferences, and that each screen size picks its own art tier
 * before the menu shows.
 */
package com.dalmevex.valvarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valvarel.content.MenuContent;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {
    @Test
    public void startsToTheMenuWritingTheFirstLaunchAndASecondStartKeepsIt() {
        AndroidHost host = new AndroidHost();
        host.until(MenuContent.class);
        Preferences prefs = Gdx.app.getPreferences("prefs");
        assertEquals(1, prefs.getInteger("timesLaunched"));
        assertEquals(0, prefs.getInteger("coins"));
        String progress = prefs.getString("gameProgress");
        assertTrue(progress, progress.replaceAll("\\s", "").startsWith("<game-progress><levellocked=\"false\""));
        // Splitting on the marker gives one more piece than there are matches, so pieces minus one
        // counts the unlocked levels; exactly one is expected.
        assertEquals(1, progress.split("locked=\"false\"").length - 1);
        String inventory = prefs.getString("inventory");
        assertTrue(inventory, inventory.contains("uid=\"100\"") && inventory.contains("uid=\"200\""));
        assertEquals(2, inventory.split("wielded=\"true\"").length - 1);
        // The first activity is torn down before the second host starts; the second launch must
        // then read a count of 2 and the very same progress and inventory strings.
        host.controller.pause().stop().destroy();

        AndroidHost again = new AndroidHost();
        again.until(MenuContent.class);
        prefs = Gdx.app.getPreferences("prefs");
        assertEquals(2, prefs.getInteger("timesLaunched"));
        assertEquals(progress, prefs.getString("gameProgress"));
        assertEquals(inventory, prefs.getString("inventory"));
    }

    @Test
    public void everyResolutionLoadsItsArt() {
        int[][] screens = { { 240, 320 }, { 540, 960 }, { 720, 1280 } };
        String[] tiers = { "ldpi", "mdpi", "hdpi" };
        for (int i = 0; i < screens.length; i++) {
            AndroidHost host = new AndroidHost(screens[i][0], screens[i][1]);
            // The tier is read right after the host has sized the surface and before until draws
            // any frame.
            assertEquals(tiers[i], host.app().resolution.getName());
            host.until(MenuContent.class);
            host.controller.pause().stop().destroy();
        }
    }
}
