// Stand-in for Google Mobile Ads' interstitial: every request fills, later on the main thread; a
// shown ad closes by itself and is then no longer loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId = null;
    private AdListener listener = new AdListener() {
    };
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i(MobileAds.TAG, "interstitial " + adUnitId + " request " + request);
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Unlike the library, no ad screen opens and onAdOpened never fires; the ad just closes on the
     * next main-thread turn.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        Log.i(MobileAds.TAG, "interstitial " + adUnitId + " shown");
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = false;
                listener.onAdClosed();
            }
        });
    }
}
