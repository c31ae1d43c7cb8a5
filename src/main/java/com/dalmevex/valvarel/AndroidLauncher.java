/*
 * Android entry activity: onCreate builds the ad, games and share services around this activity,
 * packs them into a Backend and hands libGDX a builder that constructs App. The start, stop and
 * activity-result callbacks reach the games service after the framework's own handling has run.
 */
package com.dalmevex.valvarel;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

import valvarel.App;
import valvarel.Backend;
import valvarel.Config.General;

import galmetia.AppWrapper;
import galmetia.thirdparty.AdmobInterstitial;
import galmetia.thirdparty.GooglePlayGames;
import galmetia.thirdparty.Share;

public final class AndroidLauncher extends AndroidApplication
{
    /**
     * Kept as fields because the lifecycle callbacks below need the same games instance that the
     * Backend received.
     */
    private GooglePlayGames games;
    private AdmobInterstitial interstitial;
    private Share share;

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useImmersiveMode = true;
        this.interstitial = new AdmobInterstitial(this, General.ANDROID_INTERSTITIAL_ID);
        this.games = new GooglePlayGames(this, false);
        this.share = new Share(this);
        // App is built through the builder rather than before this call, since its constructor
        // reads Gdx.graphics and Gdx.input, which libGDX sets up inside initialize.
        initialize(new AppWrapper(new AppWrapper.ApplicationBuilder()
        {
            @Override
            public final AppWrapper.Application build()
            {
                return new App(new Backend().set(games).set(interstitial).set(share));
            }
        }), config);
    }
    
    @Override
    protected final void onStart()
    {
        super.onStart();
        this.games.onStart();
    }

    @Override
    protected final void onStop()
    {
        super.onStop();
        this.games.onStop();
    }

    @Override
    protected final void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        this.games.onActivityResult(requestCode, resultCode, data);
    }
}
