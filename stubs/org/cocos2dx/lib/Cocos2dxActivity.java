// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: a plain content view stands where the
// game's GL view would be, so that addContentView works; getContext() gives the running activity.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        // Only a FrameLayout stands here, where the engine's activity builds its GL view.
        setContentView(new FrameLayout(this));
    }

    public static Context getContext() {
        return sContext;
    }
}
