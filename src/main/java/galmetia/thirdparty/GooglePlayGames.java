/*
 * Connects the game to Google Play Games sign-in, leaderboards, achievements and snapshot saves
 * through a GameHelper, which the hosting Activity must drive with onStart, onStop and
 * onActivityResult. Sign-in state reaches this class through the GameHelper listener, which sets
 * signedIn and runs any callback queued by signIn. Most public actions log an error and do nothing
 * until signedIn is true. Snapshot calls that block run inside AsyncTasks, UI work goes through
 * activity.runOnUiThread, and results for the game are posted to the libGDX render thread.
 * showSavedGamesView stores a listener and data that onActivityResult uses later, when the player
 * picks or adds a save.
 */
package galmetia.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.GameHelper;

import galmetia.Log;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Random;

/**
 * Provides an interface between Google Play Games and this application.
 */
@SuppressWarnings({"unused", "WeakerAccess", "Convert2Lambda"})
public final class GooglePlayGames implements GamesInterface {
    // Request code for the leaderboard and achievement screens, whose results onActivityResult
    // only forwards to gameHelper.
    private static final int RC_UNUSED = 5001;
    // Request code for the saved-games picker; onActivityResult reads snapshot extras only from
    // results that carry this code.
    private static final int RC_SAVEDGAMES = 15000;
    private final Activity activity;
	private final GameHelper gameHelper;
    // Changed only by the sign-in listener callbacks; each action method's guard reads this flag,
    // while isSignedIn and signIn ask gameHelper directly.
    private boolean signedIn;
    // True from the moment signIn starts a user-initiated sign-in until the listener reports
    // success or failure, so that signIn does not start a second attempt in the meantime.
    private boolean waitForSignIn;
    // restoreListener and currentAutosaveData are both set by showSavedGamesView and read later in
    // onActivityResult, so they hold what the most recent picker request supplied.
    private RestoreListener restoreListener;
    private byte[] currentAutosaveData;
    // Holds at most one pending callback: a later signIn call made before success replaces it, and
    // onSignInSucceeded posts it to the render thread and then clears it.
    private Runnable callbackOnSignedIn;

    public GooglePlayGames(Activity activity, boolean savedGamesEnabled) {
        if (activity == null) throw new IllegalArgumentException("activity cannot be null");
        this.activity = activity;

        if (savedGamesEnabled) {
            // games, plus and snapshot clients
            gameHelper = new GameHelper(activity, 11);
        } else {
            gameHelper = new GameHelper(activity, GameHelper.CLIENT_GAMES);
        }

        // With zero automatic attempts, this class starts sign-in only when signIn calls
        // beginUserInitiatedSignIn.
        gameHelper.setMaxAutoSignInAttempts(0);
		gameHelper.setup(new GameHelper.GameHelperListener() {
            @Override
            public void onSignInFailed() {
                // Failure clears waitForSignIn so a later signIn call can start a new attempt; the
                // queued callback is kept and not run, so it can still fire after a later success.
                signedIn = false;
                waitForSignIn = false;
            }

            @Override
            public void onSignInSucceeded() {
                signedIn = true;
                waitForSignIn = false;

                if (callbackOnSignedIn != null) {
                    Gdx.app.postRunnable(callbackOnSignedIn);
                    callbackOnSignedIn = null;
                }
            }
        });
	}

    /** Requires call to onStart in activity */
    public final void onStart() {
        gameHelper.onStart(activity);
    }

    /** Requires call to onStop in activity */
    public final void onStop() {
        gameHelper.onStop();
    }

    /** Requires a call to onActivityResult in activity */
	public final void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Every result goes to gameHelper first; only RC_SAVEDGAMES results with a non-null intent
        // get more handling.
        gameHelper.onActivityResult(requestCode, responseCode, intent);

        if (requestCode == RC_SAVEDGAMES && intent != null) {
            // Process the result, which may include a snapshot/meta data.
            if (intent.hasExtra(Snapshots.EXTRA_SNAPSHOT_METADATA)) {
                // Load a snapshot.
                final SnapshotMetadata snapshotMetadata = intent.getParcelableExtra(Snapshots.EXTRA_SNAPSHOT_METADATA);
                // await() blocks, so the open and the read happen on the AsyncTask's background
                // thread; on any failure, including a null snapshot, the error is at most logged
                // and restoreListener is never called.
                new AsyncTask<Void, Void, Integer>() {
                    @Override
                    protected final Integer doInBackground(Void... params) {
                        // Open the saved game using its metadata.
                        Snapshots.OpenSnapshotResult result = Games.Snapshots.open(gameHelper.getApiClient(), snapshotMetadata).await();
                        if (result.getStatus().isSuccess() || result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
                            Snapshot snapshot = processSnapshotOpenResult(result);
                            if (snapshot == null) return result.getStatus().getStatusCode();
                            try {
                                final byte[] snapshotData = snapshot.getSnapshotContents().readFully();
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        restoreListener.onRestored(snapshotData);
                                    }
                                });
                            } catch (IOException e) {
                                Log.error("Error while reading Snapshot." + e);
                            }
                        } else {
                            Log.error("Error while loading: " + result.getStatus().getStatusCode());
                        }
                        return result.getStatus().getStatusCode();
                    }
                }.execute();
            } else if (intent.hasExtra(Snapshots.EXTRA_SNAPSHOT_NEW)) {
                // Create a new snapshot named with a unique string
                Gdx.input.getTextInput(new Input.TextInputListener() {
                    @Override
                    public void input(final String text) {
                        // The typed text becomes only the new snapshot's description, and this
                        // switch to the UI thread means the AsyncTask below is created on the main
                        // thread; if the prompt is cancelled, nothing is saved.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AsyncTask<Void, Void, Integer>() {
                                    @Override
                                    protected Integer doInBackground(Void... params) {
                                        // The snapshot name is a random number written as a digit
                                        // string, so each new save gets its own name that does not
                                        // depend on the player's text.
                                        String uniqueName = new BigInteger(281, new Random()).toString(13);
                                        // Create the new snapshot
                                        Snapshots.OpenSnapshotResult result = Games.Snapshots.open(gameHelper.getApiClient(), uniqueName, true).await();
                                        if (result.getStatus().isSuccess() || result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
                                            Snapshot snapshot = processSnapshotOpenResult(result);
                                            if (snapshot == null) return result.getStatus().getStatusCode();
                                            // Write the data and meta data & save snapshot.
                                            snapshot.getSnapshotContents().writeBytes(currentAutosaveData);
                                            SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                                                    .setDescription(text)
                                                    .build();
                                            // commitAndClose is not awaited, so the task returns
                                            // the open status without knowing whether the commit
                                            // succeeded.
                                            Games.Snapshots.commitAndClose(gameHelper.getApiClient(), snapshot, metadataChange);
                                        } else {
                                            Log.error("Error while loading: " + result.getStatus().getStatusCode());
                                        }
                                        return result.getStatus().getStatusCode();
                                    }
                                }.execute();
                            }
                        });
                    }

                    @Override
                    public void canceled() {
                        // nothing to do when the name input is cancelled
                    }
                }, "Enter Name", "", "Enter a name for the saved game");
            }
        }
	}

	/** Upload a score to google play games */
	@Override
	public final void uploadScore(String leaderboardId, int score) {
		// Uses the signedIn flag kept by the listener; when it is false the score is logged and
		// dropped, not queued for later.
		if (!signedIn) {
            Log.error("Ignoring upload score request. Google play games not signed in");
        } else {
            Games.Leaderboards.submitScore(gameHelper.getApiClient(), leaderboardId, score);
        }
	}

	/** Show provided leaderboard view */
	@Override
	public final void showLeaderboardView(final String leaderboardId) {
        if (!signedIn) {
            Log.error("Ignoring show leaderboard view request. Google play games not signed in");
		} else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(gameHelper.getApiClient(), leaderboardId), RC_UNUSED);
                }
            });
        }
	}

    /** Show main leaderboards view */
    @Override
	public final void showLeaderboardsView() {
        if (!signedIn) {
            Log.error("Ignoring show leaderboards view request. Google play games not signed in");
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(gameHelper.getApiClient()), RC_UNUSED);
                }
            });
        }
    }

	/** Sign into google play games */
	@Override
	public final void signIn(Runnable callback) {
        // already signed in, all good
        if (gameHelper.isSignedIn()) {
            // When already signed in, the callback runs at once on the calling thread, while after
            // a new sign-in it is posted to the render thread instead.
            if (callback != null) {
                callback.run();
            }
            return;
        }

        // not signed in, keep the callback for when sign in succeeds
        callbackOnSignedIn = callback;

        // If a sign-in is already in progress, the new callback only replaces the queued one and
        // no second attempt starts.
        if (gameHelper.isSignedIn() || waitForSignIn) {
            // do nothing
        } else {
            waitForSignIn = true;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameHelper.beginUserInitiatedSignIn();
                }
            });
		}
	}

    /** Ask google if we are logged in */
    @Override
    public final boolean isSignedIn() {
        // Asks gameHelper instead of reading the signedIn flag that the action methods check.
        return gameHelper.isSignedIn();
    }

	/** Unlock provided achievement */
	@Override
	public final void unlockAchievement(final String id) {
        if (!signedIn) {
            Log.error("Ignoring unlock achievement request. Google play games not signed in");
		} else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The unlock is sent from the UI thread and not awaited, so nothing reports
                    // whether it succeeded.
                    Games.Achievements.unlock(gameHelper.getApiClient(), id);
                }
            });
		}
	}

    /** Show achievements view */
    @Override
    public final void showAchievementsView() {
        if (!signedIn) {
            Log.error("Ignoring show achievements view request. Google play games not signed in");
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()), RC_UNUSED);
                }
            });
        }
    }

    /** Show game saves view */
    @Override
    public final void showSavedGamesView(RestoreListener restoreListener, byte[] currentAutosaveData) {
        if (!signedIn) {
            Log.error("Ignoring show saved games view request. Google play games not signed in");
        } else {
            // Stored before the picker opens because the player's choice arrives later,
            // asynchronously, in onActivityResult.
            this.restoreListener = restoreListener;
            this.currentAutosaveData = currentAutosaveData;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = Games.Snapshots.getSelectSnapshotIntent(gameHelper.getApiClient(), "My Saves", true, true, 5);
                    activity.startActivityForResult(intent, RC_SAVEDGAMES);
                }
            });
        }
    }

    /** Load autosave data */
    @Override
    public final void loadAutosave(RestoreListener restoreListener) {
        if (!signedIn) {
            Log.error("Ignoring load auto save request. Google play games not signed in");
        } else {
            loadData(restoreListener);
        }
    }

    /** Save autosave data */
    @Override
    public final void saveAutosave(byte[] data) {
        if (!signedIn) {
            Log.error("Ignoring save auto save request. Google play games not signed in");
        } else {
            // Autosaves always use the same snapshot name that loadAutosave opens, so each save
            // replaces the contents of the previous autosave.
            saveData("autosave", "Autosave - This save is automatically updated after significant events in the game", data);
        }
    }

    /** Load saved data from google play services */
    private void loadData(final RestoreListener restoreListener) {
        // Open the autosave snapshot without creating it; the listener always gets a callback, with null on failure.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // The false argument means a missing autosave is not created here; that path goes
                // to the failure branch and the listener gets null.
                Snapshots.OpenSnapshotResult result = Games.Snapshots.open(gameHelper.getApiClient(), "autosave", false).await();
                if (result.getStatus().isSuccess() || result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
                    Snapshot snapshot = processSnapshotOpenResult(result);
                    if (snapshot == null) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                restoreListener.onRestored(null);
                            }
                        });

                        return result.getStatus().getStatusCode();
                    }

                    try {
                        // readFully can throw IOException; that path also gives the listener null
                        // before logging.
                        final byte[] snapshotData = snapshot.getSnapshotContents().readFully();
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                restoreListener.onRestored(snapshotData);
                            }
                        });
                    } catch (IOException e) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                restoreListener.onRestored(null);
                            }
                        });

                        Log.error("Error while reading Snapshot." + e);
                    }
                } else {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            restoreListener.onRestored(null);
                        }
                    });

                    Log.error("Error while loading: " + result.getStatus().getStatusCode());
                }

                return result.getStatus().getStatusCode();
            }
        }.execute();
    }

    /** Save data to google play services */
    private void saveData(final String saveDataName, final String description, final byte[] data) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Passing true creates the snapshot when it is absent, so the first saveAutosave
                // call makes the autosave slot.
                Snapshots.OpenSnapshotResult result = Games.Snapshots.open(gameHelper.getApiClient(), saveDataName, true).await();
                if (result.getStatus().isSuccess() || result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
                    Snapshot snapshot = processSnapshotOpenResult(result);
                    // When processing yields no snapshot, the data is dropped without a log entry;
                    // saveData never reports back to its caller.
                    if (snapshot == null) return result.getStatus().getStatusCode();
                    snapshot.getSnapshotContents().writeBytes(data);
                    SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                            .setDescription(description)
                            .build();
                    Games.Snapshots.commitAndClose(gameHelper.getApiClient(), snapshot, metadataChange);
                } else {
                    Log.error("Error while loading: " + result.getStatus().getStatusCode());
                }
                return result.getStatus().getStatusCode();
            }
        }.execute();
    }

    /** Figure out how to process a snapshot result */
    private Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result) {
        // handle successful case
        int status = result.getStatus().getStatusCode();
        // Returns null for any status other than OK, contents-unavailable or conflict; callers
        // only get here on success or conflict.
        Snapshot snapshot = null;
        if (status == GamesStatusCodes.STATUS_OK) {
            snapshot = result.getSnapshot();
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
            // Success, but unable to retrieve the contents of the snapshot. This is partial success.
            snapshot = result.getSnapshot();
        } else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
            // On conflict the newer side wins: if the opened snapshot's timestamp is 1000 and the
            // conflicting one's is 2500, the conflicting snapshot is chosen, and on a tie the
            // opened one is kept.
            Snapshot mSnapshot = result.getSnapshot();
            Snapshot mConflictSnapshot = result.getConflictingSnapshot(); // Resolve between conflicts by selecting the newest of the conflicting snapshots.
            snapshot = mSnapshot;
            if (mSnapshot.getMetadata().getLastModifiedTimestamp() < mConflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
                snapshot = mConflictSnapshot;
            }
            // Resolution is awaited on the caller's background thread; if it fails, a toast is
            // shown on the UI thread, but the chosen snapshot is still returned and used.
            Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(gameHelper.getApiClient(), result.getConflictId(), snapshot).await();
            if (resolveResult.getStatus().getStatusCode() != GamesStatusCodes.STATUS_OK) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "Failed to resolve autosave conflict", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        return snapshot;
    }
}
