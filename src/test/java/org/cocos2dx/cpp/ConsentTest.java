/*
 * Checks the GDPR consent flow against the stubbed Consent SDK. Locale qualifiers pick the region,
 * so de-rDE and fr-rFR fall in the EEA and the default does not, and the ConnectivityManager
 * shadow switches the network off and on. Ad requests are the MobileAds log lines that contain "
 * request ". assertRequests expects exactly three and checks that npa=1 appears in the
 * AdMobAdapter extras exactly when ads are non-personalized, then clears the log so the next check
 * starts from zero.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.MobileAds;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** GDPR consent. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private static List<String> requests() {
        return ShadowLog.getLogsForTag(MobileAds.TAG).stream()
                .map(item -> item.msg).filter(msg -> msg.contains(" request ")).collect(Collectors.toList());
    }

    private static void assertRequests(boolean npa) {
        List<String> requests = requests();
        assertEquals(3, requests.size());
        for (String request : requests) {
            // The request itself is the failure message, so a mismatch prints the request that
            // broke the rule.
            assertEquals(request, npa, request.contains("AdMobAdapter=Bundle[{npa=1}]"));
        }
        ShadowLog.clear();
    }

    private static AlertDialog form() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The stub form shows the privacy URL as its message, so this checks which URL AppActivity
        // passes to it.
        assertEquals("http://studio.example/privacy/", shadowOf(dialog).getMessage());
        return dialog;
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void eeaUserChoosesInFormBeforeAdsLoad() throws Exception {
        Engine.launch();
        Engine.call("interstitialLoad");
        Engine.call("bannerLoad");
        // In the EEA with status still UNKNOWN, nothing goes out before the user chooses, even
        // when the game asks for loads.
        assertEquals(0, requests().size());

        // The negative button is the non-personalized option; it stores NON_PERSONALIZED, and the
        // following idle lets the held-back loads run.
        form().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Engine.idle();
        assertRequests(true);
        assertEquals(true, Engine.call("gdprIsEEArea"));
    }

    @Test
    public void outsideEeaLoadsPersonalizedAtOnce() throws Exception {
        Engine.launch();
        // Outside the EEA no form is built at all, so no AlertDialog was ever shown.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertRequests(false);
        assertEquals(false, Engine.call("gdprIsEEArea"));
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void formChoiceIsKeptForTheNextLaunch() throws Exception {
        Engine.launch();
        AlertDialog first = form();
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Engine.idle();
        // Cleared so the first launch's non-personalized requests do not count later.
        ShadowLog.clear();

        Engine.call("showConsentForm");
        AlertDialog fresh = form();
        // showConsentForm builds a new dialog instead of reshowing the first one.
        assertNotSame(first, fresh);
        fresh.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Engine.idle();
        ShadowLog.clear();

        // Engine.launch resets statics but keeps SharedPreferences, so the stored PERSONALIZED
        // choice holds: no new form appears (the latest dialog is still fresh) and the requests
        // are personalized.
        Engine.launch();
        assertEquals(fresh, ShadowAlertDialog.getLatestAlertDialog());
        assertRequests(false);
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void failedUpdateLoadsPersonalizedOnceOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Engine.launch();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // With the update failed offline, no form is shown and gdprIsEEArea reports false, even
        // under de-rDE.
        assertEquals(false, Engine.call("gdprIsEEArea"));

        shadowOf(cm).setActiveNetworkInfo(online);
        Engine.call("interstitialLoad");
        Engine.call("movieRewardLoad");
        // Once the network is back, explicit loads go out personalized, and three requests are
        // expected.
        assertRequests(false);
    }
}
