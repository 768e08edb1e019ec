// Stand-in for the AdMob mediation adapter: only its class names the extras in an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
