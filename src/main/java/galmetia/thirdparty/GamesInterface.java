package galmetia.thirdparty;

import galmetia.Log;

/**
 * Interface for a games service: sign-in, leaderboards, achievements and saved games.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public interface GamesInterface {

    interface RestoreListener {
        /**
         * @param data the saved bytes, or null when there are none.
         */
        void onRestored(byte[] data);
    }

    /**
     * Sign in; the callback runs once signed in.
     */
    void signIn(Runnable callback);

    boolean isSignedIn();

    void uploadScore(String leaderboardId, int score);

    void unlockAchievement(String id);

    void showLeaderboardsView();

    void showLeaderboardView(String leaderboardId);

    void showAchievementsView();

    /**
     * Show the saved games; a chosen save comes back through the listener, and a new one is made
     * from currentAutosaveData.
     */
    void showSavedGamesView(RestoreListener restoreListener, byte[] currentAutosaveData);

    void loadAutosave(RestoreListener restoreListener);

    void saveAutosave(byte[] data);

    /**
     * Universal games service - signs in at once, keeps the autosave in memory and only logs the
     * rest.
     */
    final class Universal implements GamesInterface {
        private boolean signedIn;
        private byte[] autosave;

        @Override
        public void signIn(Runnable callback) {
            // Signed in before the callback runs, so a callback that uploads again finds the
            // service signed in and does not sign in again.
            Log.trace("Sign in called");
            signedIn = true;
            if (callback != null) {
                callback.run();
            }
        }

        @Override
        public boolean isSignedIn() {
            return signedIn;
        }

        @Override
        public void uploadScore(String leaderboardId, int score) {
            Log.trace("Upload score " + score + " to " + leaderboardId);
        }

        @Override
        public void unlockAchievement(String id) {
            Log.trace("Unlock achievement " + id);
        }

        @Override
        public void showLeaderboardsView() {
            Log.trace("Show leaderboards called");
        }

        @Override
        public void showLeaderboardView(String leaderboardId) {
            Log.trace("Show leaderboard " + leaderboardId);
        }

        @Override
        public void showAchievementsView() {
            Log.trace("Show achievements called");
        }

        @Override
        public void showSavedGamesView(RestoreListener restoreListener, byte[] currentAutosaveData) {
            // No picker: the current data is chosen at once.
            Log.trace("Show saved games called");
            restoreListener.onRestored(currentAutosaveData);
        }

        @Override
        public void loadAutosave(RestoreListener restoreListener) {
            restoreListener.onRestored(autosave);
        }

        @Override
        public void saveAutosave(byte[] data) {
            autosave = data;
        }
    }
}
