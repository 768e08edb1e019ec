/*
 * Checks what a launch leaves behind: a share directory under the files directory, a "SIZE" log
 * line naming the device class, the banner's placement and size, and the exit dialog's title. On
 * the default configuration the banner is 320 dp wide and centred at the top; under sw600dp it
 * spans its parent's full width.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The launch. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    private static View banner(AppActivity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // As in AdsTest, the banner is expected to be the last child of the content frame.
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void launchMakesShareDirBannerAndExitDialog() throws Exception {
        AppActivity activity = Engine.launch();

        assertTrue(new File(activity.getFilesDir(), "share").isDirectory());
        assertEquals("Phone", ShadowLog.getLogsForTag("SIZE").get(0).msg);
        View banner = banner(activity);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(0, banner.getTop());
        // 320 dp in pixels is 320 times the display density, e.g. 320 at density 1.0 and 640 at
        // density 2.0.
        assertEquals(Math.round(320 * activity.getResources().getDisplayMetrics().density), banner.getWidth());

        Engine.call("exitAdDisplay");
        assertEquals("終了の確認", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletGetsFullWidthBanner() throws Exception {
        AppActivity activity = Engine.launch();

        assertEquals("Tablet", ShadowLog.getLogsForTag("SIZE").get(0).msg);
        View banner = banner(activity);
        // Full width means exactly the width of the banner's parent.
        assertEquals(((View) banner.getParent()).getWidth(), banner.getWidth());
    }
}
