// Stand-in for the nend adapter's extras builder: puts the user id and interstitial type in a Bundle.
package com.google.ads.mediation.nend;

import android.os.Bundle;

public final class NendExtrasBundleBuilder {
    private final Bundle bundle = new Bundle();

    public NendExtrasBundleBuilder setUserId(String userId) {
        bundle.putString("userId", userId);
        return this;
    }

    public NendExtrasBundleBuilder setInterstitialType(NendAdapter.InterstitialType type) {
        bundle.putString("interstitialType", type.name());
        return this;
    }

    public Bundle build() {
        return new Bundle(bundle);
    }
}
