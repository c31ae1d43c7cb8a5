/*
 * Bridges game progress to an online games service. Keystore values act as a per-id flag: 0 not
 * earned, 1 earned but unsent, 2 sent. unlockAchievement only marks ids, and uploadIfSignedIn
 * sends the XP score and pending ids while signed in; otherwise it starts sign-in and retries from
 * its callback. The button handlers sign in, upload, then open a view.
 */
package valvarel;

import com.badlogic.gdx.utils.Array;

import galmetia.thirdparty.GamesInterface;

public final class GamesManager {
	/**
	 * Starts at Integer.MIN_VALUE so the first positive XP always counts as changed.
	 */
	private int lastScore = Integer.MIN_VALUE;

	private final GamesInterface gamesInterface;
	private final UserData appState;

	public GamesManager(GamesInterface gamesInterface, UserData appState) {
		this.gamesInterface = gamesInterface;
		this.appState = appState;
	}

	public boolean uploadIfSignedIn(boolean gameEnd) {
		if (gamesInterface.isSignedIn()) {
			UserData.Keystore keystore = appState.getKeystore();

			final int score = appState.getPlayerState().getXp();
			// Zero or negative XP is never uploaded. An unchanged XP skips the score and slayer
			// checks, but pending ids still go out below.
			if (score > 0 && score != lastScore) {
				lastScore = score;

				// upload leaderboard entry.
				gamesInterface.uploadScore(Config.General.LEADERBOARD_ID.toString(), score);

				// Each slayer threshold only sends an id already at 1, so an id still at 0 is not
				// sent even when XP passes its threshold.
				final String ACH_SLAY1 = Config.General.ACH_SLAY1.toString();
				final String ACH_SLAY100 = Config.General.ACH_SLAY100.toString();
				final String ACH_SLAY1000 = Config.General.ACH_SLAY1000.toString();
				final String ACH_SLAY5000 = Config.General.ACH_SLAY5000.toString();
				final String ACH_SLAY20000 = Config.General.ACH_SLAY20000.toString();
				final String ACH_SLAY100000 = Config.General.ACH_SLAY100000.toString();

				// slayer achievements.
				if (score >= 1 && keystore.getValue(ACH_SLAY1) == 1) {
					gamesInterface.unlockAchievement(ACH_SLAY1);
					keystore.setValue(ACH_SLAY1, 2);
				}
				if (score >= 100 && keystore.getValue(ACH_SLAY100) == 1) {
					gamesInterface.unlockAchievement(ACH_SLAY100);
					keystore.setValue(ACH_SLAY100, 2);
				}
				if (score >= 1000 && keystore.getValue(ACH_SLAY1000) == 1) {
					gamesInterface.unlockAchievement(ACH_SLAY1000);
					keystore.setValue(ACH_SLAY1000, 2);
				}
				if (score >= 5000 && keystore.getValue(ACH_SLAY5000) == 1) {
					gamesInterface.unlockAchievement(ACH_SLAY5000);
					keystore.setValue(ACH_SLAY5000, 2);
				}
				if (score >= 20000 && keystore.getValue(ACH_SLAY20000) == 1) {
					gamesInterface.unlockAchievement(ACH_SLAY20000);
					keystore.setValue(ACH_SLAY20000, 2);
				}
				if (score >= 100000 && keystore.getValue(ACH_SLAY100000) == 1) {
					gamesInterface.unlockAchievement(ACH_SLAY100000);
					keystore.setValue(ACH_SLAY100000, 2);
				}
			}

			// set unlocked achievements and avoid sending them again, just set the value to 2 rather than 1.
			Array<String> keys = keystore.getKeys();
			// Sends each id still at 1 and moves it to 2, so every achievement is sent once.
			for (String key : keys) {
				if (keystore.getValue(key) == 1) {
					gamesInterface.unlockAchievement(key);
					keystore.setValue(key, 2);
				}
			}
			// Persists the 2 values so they are not resent after a restart.
			appState.flush();
		} else {
			// if not signed in, try to sign in first.
			gamesInterface.signIn(new Runnable() {
				@Override
				public void run() {
					appState.getSettings().setAutoSignIn(true);
					appState.getSettings().setOfferSignIn(false);
					appState.storeAndFlush();
					// try to upload again if signed in.
					uploadIfSignedIn(true);
				}
			});
		}
		return false;
	}

	/**
	 * Only moves 0 to 1; pending or sent ids are left as they are.
	 */
	public void unlockAchievement(String id) {
		int state = appState.getKeystore().getValue(id);
		if (state == 0)
			appState.getKeystore().setValue(id, 1);
	}

	/**
	 * When not signed in, the view opens only from the sign-in callback, after uploading;
	 * onAchievementsButtonClick follows the same order.
	 */
	public void onLeaderboardsButtonClick() {
		if (!gamesInterface.isSignedIn()) {
			gamesInterface.signIn(new Runnable() {
				@Override
				public void run() {
					uploadIfSignedIn(false);
					gamesInterface.showLeaderboardsView();
				}
			});
		}
		else {
			gamesInterface.showLeaderboardsView();
		}
	}

	public void onAchievementsButtonClick() {
		if (!gamesInterface.isSignedIn()) {
			gamesInterface.signIn(new Runnable() {
				@Override
				public void run() {
					uploadIfSignedIn(false);
					gamesInterface.showAchievementsView();
				}
			});
		}
		else {
			gamesInterface.showAchievementsView();
		}
	}
}
