/*
 * Wraps an AdMob InterstitialAd behind InterstitialInterface for a libGDX Android app. load and
 * show switch to the Android UI thread with runOnUiThread before touching the ad. Game callbacks
 * go back through Gdx.app.postRunnable to the render thread. show keeps the close and done
 * callbacks only when an ad is loaded, and the constructor's listener uses them when that ad
 * closes. Without an earlier load, show finds no loaded ad and only posts the done callback.
 */
package galmetia.thirdparty;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import galmetia.Log;

@SuppressWarnings("WeakerAccess")
public final class AdmobInterstitial implements InterstitialInterface {
    private final AndroidApplication application;
    private final InterstitialAd ad;
    /**
     * Set by show only when an ad is actually shown, and cleared by onAdClosed after posting, so
     * each stored callback fires at most once.
     */
    private Runnable closeCallback;
    private Runnable doneCallback;

    public AdmobInterstitial(AndroidApplication application, String id) {
        this.application = application;
        this.ad = new InterstitialAd(application);
        ad.setAdUnitId(id);
        ad.setAdListener(new AdListener() {
            @Override
            public final void onAdClosed() {
                Log.trace("AD CLOSED");
                super.onAdClosed();
                if (closeCallback != null) {
                    // Close is posted before done, so on the render thread the close callback runs
                    // ahead of the done callback.
                    Gdx.app.postRunnable(closeCallback);
                    closeCallback = null;
                }

                if (doneCallback != null) {
                    Gdx.app.postRunnable(doneCallback);
                    doneCallback = null;
                }
            }
        });
    }

    @Override
    public final void load() {
        Log.trace("LOADING AD");
        application.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ad.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    @Override
    public final void show(final Runnable showCallback, final Runnable closeCallback, final Runnable doneCallback) {
        application.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                // When no ad is loaded, only doneCallback is posted, showCallback and
                // closeCallback are dropped, and the stored fields are left as they were.
                if (ad.isLoaded()) {
                    Log.trace("AD IS LOADED");
                    AdmobInterstitial.this.closeCallback = closeCallback;
                    AdmobInterstitial.this.doneCallback = doneCallback;
                    Log.trace("SHOWING AD");
                    // showCallback is only queued for the render thread, so it need not have run
                    // by the time ad.show() is called.
                    Gdx.app.postRunnable(showCallback);
                    ad.show();
                } else {
                    if (doneCallback != null) {
                        Gdx.app.postRunnable(doneCallback);
                    }
                }
            }
        });
    }
}
