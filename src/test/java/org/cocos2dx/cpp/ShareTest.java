package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.File;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Exit dialog, URL, LINE, tweets and UUID. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static Intent started() {
        // Returns null once every started intent has been taken, which is how the tests prove
        // nothing else was started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void installLine() {
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.applicationInfo = new ApplicationInfo();
        line.applicationInfo.packageName = line.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(line);
    }

    private static void addShareTarget(Intent intent, String packageName, String activityName) {
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = packageName;
        target.activityInfo.name = activityName;
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = packageName;
        // After this, an intent equal to the one given resolves to this target; targets for the
        // same intent add up rather than replace each other.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, target);
    }

    private static void assertLineAlert() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("LINEで送る", shadowOf(alert).getTitle());
        // Nothing was started, so the alert stands in for the share.
        assertNull(started());
    }

    @Test
    public void exitDialogYesFinishesNoCloses() throws Exception {
        AppActivity activity = Engine.launch();
        Engine.call("exitAdDisplay");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("アプリを終了しますか？", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Engine.idle();
        assertFalse(dialog.isShowing());
        // The negative button only dismisses the dialog; the activity keeps running.
        assertFalse(activity.isFinishing());

        Engine.call("exitAdDisplay");
        // The same dialog object shows again, so the helper reuses it rather than building a new
        // one.
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Engine.idle();
        // The positive button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openUrlViewsIt() throws Exception {
        Engine.launch();
        Engine.call("openURL", "https://example.org/");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/"), intent.getData());
    }

    @Test
    public void lineTextWithOrWithoutLine() throws Exception {
        Engine.launch();
        Engine.call("lineDo", "hello");
        assertLineAlert();

        installLine();
        Engine.call("lineDo", "hello");
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("line://msg/text/hello"), intent.getData());

        Engine.call("lineDo", "50% off? #sale a/b");
        // getLastPathSegment decodes the URI, so the whole text coming back as one segment shows
        // that '/', '?', '#' and '%' were encoded and none of them cut the path.
        assertEquals("50% off? #sale a/b", started().getData().getLastPathSegment());
    }

    @Test
    public void lineImageStreamsOnlyFilesUnderShare() throws Exception {
        AppActivity activity = Engine.launch();
        // The image file is never created; only its path is handed to the helper.
        File image = new File(activity.getFilesDir(), "share/shot.png");
        Engine.call("lineDoImage", image.getPath());
        assertLineAlert();

        installLine();
        Engine.call("lineDoImage", image.getPath());
        Intent intent = started();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("image/png", intent.getType());
        assertEquals(Uri.parse("content://net.capsuleplus.Stop.fileprovider/share/shot.png"), intent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The flags are exactly the read grant, with nothing else set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());

        Engine.call("lineDoImage", new File(activity.getCacheDir(), "shot.png").getPath());
        intent = started();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // A file outside the share directory still leads to ACTION_SEND, but no stream is
        // attached.
        assertFalse(intent.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void tweetTextTakesTwitterTargetElseSystemShare() throws Exception {
        Engine.launch();
        Engine.call("tweet", "hello");
        Intent intent = started();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // With no target registered, the intent is the plain implicit share with no component set,
        // not a chooser.
        assertNull(intent.getComponent());
        assertEquals("hello", intent.getStringExtra(Intent.EXTRA_TEXT));

        addShareTarget(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.example.mail", "com.example.mail.Compose");
        addShareTarget(new Intent(Intent.ACTION_SEND).setType("text/plain"), "com.twitter.android", "com.twitter.composer.ComposerActivity");
        Engine.call("tweet", "hello");
        intent = started();
        // The Twitter composer is picked even though it was registered after the mail app.
        assertEquals("com.twitter.composer.ComposerActivity", intent.getComponent().getClassName());
        assertEquals("hello", intent.getStringExtra(Intent.EXTRA_TEXT));
        // Only one activity was started for the second tweet.
        assertNull(started());
    }

    @Test
    public void tweetImageTakesTwitterAppElseWebIntent() throws Exception {
        AppActivity activity = Engine.launch();
        String image = new File(activity.getFilesDir(), "share/shot.png").getPath();
        // While activity checking is on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so the web intent must match the registered one exactly; the
        // check is turned off again after this tweet.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The text encoded with space as %20, '%' as %25, '?' as %3F and '#' as %23.
        String web = "http://twitter.com/intent/tweet?text=50%25%20off%3F%20%23sale";
        addShareTarget(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), "com.example.browser", "com.example.browser.Main");
        Engine.call("tweet", "50% off? #sale", image);
        // getQueryParameter decodes the text back to the original.
        assertEquals("50% off? #sale", started().getData().getQueryParameter("text"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // Registering the composer for ACTION_SEND to the com.twitter.android package with
        // image/png makes the image tweet go to the app.
        addShareTarget(new Intent(Intent.ACTION_SEND).setPackage("com.twitter.android").setType("image/png"),
                "com.twitter.android", "com.twitter.composer.ComposerActivity");
        Engine.call("tweet", "hello", image);
        Intent intent = started();
        assertEquals("com.twitter.composer.ComposerActivity", intent.getComponent().getClassName());
        assertEquals("hello", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("content://net.capsuleplus.Stop.fileprovider/share/shot.png"), intent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void uuidIsNewEachCall() throws Exception {
        Engine.launch();
        Object first = Engine.call("funrevoUUID");
        // Parsing and printing again gives the same string, so the helper returns the canonical
        // lowercase form.
        assertEquals(first, UUID.fromString((String) first).toString());
        // Two calls give different values.
        assertNotEquals(first, Engine.call("funrevoUUID"));
    }
}
