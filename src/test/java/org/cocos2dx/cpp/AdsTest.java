/*
 * Checks the ad helpers of AppActivity as the engine calls them, with the default locale, which is
 * outside the EEA. Each test starts a fresh process through Engine.launch and then calls static
 * helpers by name. Ad requests are counted from the MobileAds log, where each line starts with the
 * ad kind and an ad unit id prefix. Engine.call runs the main looper after each helper and
 * Engine.invoke does not, so a test can read state before or after posted work has run.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Banner, interstitial and reward video, outside the EEA. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static long requests(String ad) {
        // The message must start with the kind followed by " ca-app-pub", so "banner" never counts
        // "reward video" lines. The count is cumulative because this class never clears the log.
        return ShadowLog.getLogsForTag(MobileAds.TAG).stream().filter(item -> item.msg.startsWith(ad + " ca-app-pub")).count();
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void bannerLoadsAndShowsOrHides() throws Exception {
        AppActivity activity = Engine.launch();
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Expects the banner to be the last view added to the content frame.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertEquals(1, requests("banner"));
        // A height above zero shows the banner was laid out while Engine.launch set up the
        // activity.
        assertTrue(banner.getHeight() > 0);

        // Arguments are passed as strings; Engine.invoke turns "0" into an Integer when the
        // helper's parameter is int.
        Engine.call("bannerSetVisible", "0");
        assertEquals(View.GONE, banner.getVisibility());
        Engine.call("bannerSetVisible", "1");
        assertEquals(View.VISIBLE, banner.getVisibility());
        Engine.call("bannerLoad");
        // A second bannerLoad sends a second request, even though a banner is already loaded.
        assertEquals(2, requests("banner"));
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        Engine.launch();
        assertEquals(1, requests("interstitial"));
        assertEquals(false, Engine.call("interstitialIsLoading"));
        assertEquals(true, Engine.call("interstitialIsLoaded"));
        Engine.call("interstitialLoad");
        // Launch already loaded the interstitial, so asking again while loaded sends no new
        // request and the count stays 1.
        assertEquals(1, requests("interstitial"));

        Engine.invoke("interstitialDisplay");
        // The first read happens before call idles the looper, so it reports not closed; the idle
        // runs what the display posted, and the next read reports closed.
        assertEquals(false, Engine.call("interstitialIsClose"));
        assertEquals(true, Engine.call("interstitialIsClose"));
        // Closing leaves nothing loaded, and the idle in call does not bring a new interstitial
        // in.
        assertEquals(false, Engine.call("interstitialIsLoaded"));

        // Nothing is loaded now: it reports closed at once.
        Engine.invoke("interstitialDisplay");
        // invoke does no idle here, so the true answer comes straight from the display with
        // nothing loaded, not from posted work.
        assertEquals(true, Engine.invoke("interstitialIsClose"));
    }

    @Test
    public void rewardVideoLoadsPlaysAndPays() throws Exception {
        Engine.launch();
        assertEquals(false, Engine.call("movieRewardIsLoading"));
        assertEquals(true, Engine.call("movieRewardIsLoaded"));
        Engine.call("movieRewardLoad");
        // The single request is the one from launch; loading again while loaded adds none.
        assertEquals(1, requests("reward video"));

        Engine.call("movieRewardDisplay");
        assertEquals(true, Engine.call("movieRewardIsClose"));
        // After display and the idle in call, the video counts as both closed and rewarded.
        assertEquals(true, Engine.call("movieRewardIsReward"));

        // Nothing is loaded now: closed at once, with no reward.
        Engine.call("movieRewardDisplay");
        assertEquals(true, Engine.call("movieRewardIsClose"));
        // An empty display clears the reward flag left by the previous play.
        assertEquals(false, Engine.call("movieRewardIsReward"));
        Engine.call("movieRewardLoad");
        // The idle inside call lets this reload finish, so the video counts as loaded again.
        assertEquals(true, Engine.call("movieRewardIsLoaded"));
    }

    @Test
    public void nothingLoadsOfflineAndOneInterstitialRequestAtATime() throws Exception {
        // Kept so the real network can be restored later; a null active network makes
        // ConsentInformation.isOnline false.
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        Engine.launch();
        Engine.call("bannerLoad");
        Engine.call("interstitialLoad");
        Engine.call("movieRewardLoad");
        // Offline, neither launch nor the explicit loads send any request.
        assertEquals(0, requests("banner") + requests("interstitial") + requests("reward video"));

        shadowOf(connectivity()).setActiveNetworkInfo(online);
        Engine.invoke("interstitialLoad");
        // With no idle yet, the first request is still pending, so the interstitial reports
        // loading.
        assertEquals(true, Engine.invoke("interstitialIsLoading"));
        Engine.call("interstitialLoad");
        // A load while loading adds no request; the idle in call then completes the first one,
        // which leaves it loaded.
        assertEquals(1, requests("interstitial"));
        assertEquals(true, Engine.call("interstitialIsLoaded"));
    }
}
