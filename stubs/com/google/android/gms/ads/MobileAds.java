// Stand-in for Google Mobile Ads' entry point: it starts nothing and gives the one reward video ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    /** The log tag under which the stand-in ads tell each request they get and each ad they show. */
    public static final String TAG = "MobileAds";
    private static RewardedVideoAd rewardedVideoAd = null;

    /**
     * Only logs here, while the library's initialize starts the SDK.
     */
    public static void initialize(Context context, String applicationId) {
        Log.i(TAG, "initialize " + applicationId);
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }
}
