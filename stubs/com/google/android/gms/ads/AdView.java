// Stand-in for Google Mobile Ads' banner view: every request fills, later on the main thread, and
// the filled banner shows as one solid bar of its size in place of an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private String adUnitId = null;
    private AdSize adSize = AdSize.BANNER;
    private boolean filled = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Always fills on a later main-thread turn and never calls a listener; the library's AdView
     * throws if the ad unit ID or size is unset, but this stub does not.
     */
    public void loadAd(AdRequest request) {
        Log.i(MobileAds.TAG, "banner " + adUnitId + " request " + request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                filled = true;
                setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
                requestLayout();
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.width < 0 ? MeasureSpec.getSize(widthMeasureSpec) : Math.round(adSize.width * density);
        int height = Math.round(adSize.height * density);
        setMeasuredDimension(filled ? width : 0, filled ? height : 0);
    }
}
