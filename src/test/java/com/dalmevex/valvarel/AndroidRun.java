package com.dalmevex.valvarel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valvarel.content.MenuContent;

/**
 * Starts the game from AndroidLauncher under Robolectric and plays the taps given as
 * -Dtaps="x,y;x,y;back" (screen pixels of the 1080x1920 surface, y down; "back" is the back key),
 * printing the screen on top after each. Run by name only: mvn -B test -Dtest=AndroidRun -Dtaps=...
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidRun {
    @Test
    public void run() {
        AndroidHost host = new AndroidHost();
        host.until(MenuContent.class);
        System.out.println("[AndroidRun] started: " + host.top().getClass().getSimpleName());
        for (String step : System.getProperty("taps", "").split(";")) {
            if (step.isBlank()) {
                continue;
            }
            if (step.trim().equals("back")) {
                host.back();
            } else {
                String[] xy = step.split(",");
                host.tap(Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
            }
            host.frames(300);
            System.out.println("[AndroidRun] " + step.trim() + ": " + host.top().getClass().getSimpleName());
        }
    }
}
