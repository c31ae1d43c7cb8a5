/*
 * Checks under Robolectric when the interstitial ad is loaded across several games on the result
 * screen. It also checks the games-service work that follows a loss: sign-in, achievement,
 * leaderboard score. Finally it checks the intents started by the menu's rate, share, games,
 * achievements and leaderboards buttons. Levels are opened with PlayLevelTest.startLevel and ended
 * with lose. Started intents are read back through Robolectric's
 * ShadowActivity.getNextStartedActivity.
 */
package valvarel.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dalmevex.valvarel.AndroidHost;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.GameHelper;

import valvarel.Config;
import valvarel.Shared;
import valvarel.content.GameContent;
import valvarel.content.GameEndingContent;
import valvarel.content.GooglePlayGamesContent;
import valvarel.content.MenuContent;
import valvarel.game.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class GamesAndAdsTest {
    /** The wall takes a blow that ends the game, so that the result screen shows. */
    private static GameEndingContent lose(AndroidHost host, Engine engine) {
        engine.getWall().hit(Float.MAX_VALUE);
        // until hands back the result screen once it is the top content.
        return host.until(GameEndingContent.class);
    }

    /**
     * Follows the activity's "interstitial", then its "ad", then that ad's "loaded" flag. In the
     * InterstitialAd class used here, loadAd sets that flag when an ad unit id was given and
     * show() clears it.
     */
    private static boolean adLoaded(AndroidHost host) {
        Object interstitial = AndroidHost.field(host.activity, "interstitial");
        return AndroidHost.field(AndroidHost.field(interstitial, "ad"), "loaded");
    }

    @Test
    public void theAdShowsOnTheSecondOfThreeGamesAndEveryTapDoesItsAction() {
        AndroidHost host = new AndroidHost();
        GameContent game = PlayLevelTest.startLevel(host, 0);
        Engine engine = AndroidHost.field(game, "engine");
        // The ad state is sampled twice per game: on the result screen before Replay, and back in
        // the game after it.
        boolean[] loadedBefore = new boolean[3], loadedAfter = new boolean[3];
        for (int i = 0; i < 3; i++) {
            lose(host, engine);
            loadedBefore[i] = adLoaded(host);
            host.press("replayButton");
            host.until(GameContent.class);
            loadedAfter[i] = adLoaded(host);
            assertTrue(engine.getWall().getHealth() > 0);
            // The replayed level runs 100 frames before the next loss, so each round ends in a
            // fresh result screen.
            host.frames(100);
        }
        // The expected pattern over games 0, 1, 2 is: no ad after the first loss, an ad loaded
        // after the second, and no ad after the third. The second game's ad no longer reports
        // loaded once Replay has taken the player back, which matches show() clearing the flag.
        assertFalse(loadedBefore[0]);
        assertTrue(loadedBefore[1]);
        assertFalse(loadedAfter[1]);
        assertFalse(loadedBefore[2]);
        // The music stream must still be playing after the ad round trips.
        assertTrue(host.app().musicStream.isPlaying());
    }

    @Test
    public void aSignInFromTheResultScreenSendsTheScoreAndAPendingAchievement() {
        AndroidHost host = new AndroidHost();
        host.until(MenuContent.class);
        GameHelper helper = AndroidHost.field(host.app().games, "gameHelper");
        // The player signs out of the games service.
        helper.getApiClient().setConnected(false);
        Shared shared = AndroidHost.field(host.top(), "shared");
        // The XP of 50 is the value later expected as the leaderboard score.
        shared.appState.getPlayerState().setXp(50);
        GameContent game = PlayLevelTest.startLevel(host, 0);
        Engine engine = AndroidHost.field(game, "engine");
        lose(host, engine);
        // The player was signed out before the game, so a true here means the sign-in happened
        // after the loss.
        assertTrue(host.app().games.isSignedIn());
        String defeat = Config.General.ACH_DEFEAT.toString();
        assertTrue(Games.Achievements.unlocked.contains(defeat));
        assertEquals(2, shared.appState.getKeystore().getValue(defeat));
        // The submitted leaderboard score matches the XP of 50 set above, read back as a long.
        assertEquals(50L, (long) Games.Leaderboards.scores.get(Config.General.LEADERBOARD_ID.toString()));

        host.press("leaderboardsButton");
        // getNextStartedActivity hands back the intent that the button press started, and its
        // action names the games leaderboard screen.
        Intent view = Shadows.shadowOf(host.activity).getNextStartedActivity();
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", view.getAction());
    }

    @Test
    public void theMenuRatesSharesAndOpensTheGamesBox() {
        AndroidHost host = new AndroidHost();
        host.until(MenuContent.class);
        // Registers an activity for the rate URL's VIEW intent in Robolectric's package manager,
        // so the rate button finds an app that can open it. The package and class names only need
        // to be present.
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse(Config.General.RATE_URL.toString()));
        ResolveInfo market = new ResolveInfo();
        market.activityInfo = new ActivityInfo();
        market.activityInfo.packageName = "store";
        market.activityInfo.name = "Store";
        Shadows.shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(store, market);

        host.press("rateButton");
        // Only the data URI is compared, since the started intent need not be the same object as
        // the one registered.
        assertEquals(store.getData(), Shadows.shadowOf(host.activity).getNextStartedActivity().getData());
        host.press("shareButton");
        // The share button starts a chooser. The intent it wraps is read from EXTRA_INTENT, and
        // its EXTRA_TEXT must be the share URL.
        Intent chooser = Shadows.shadowOf(host.activity).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Config.General.SHARE_URL.toString(), shared.getStringExtra(Intent.EXTRA_TEXT));

        // The games button opens GooglePlayGamesContent, and its achievements button starts the
        // achievements view.
        host.press("googlePlayGamesButton");
        host.until(GooglePlayGamesContent.class);
        host.press("achievementsButton");
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", Shadows.shadowOf(host.activity).getNextStartedActivity().getAction());
    }
}
