// Stand-in for the nend mediation adapter: its class names the extras in an AdRequest.
package com.google.ads.mediation.nend;

public final class NendAdapter {
    public enum InterstitialType { TYPE_VIDEO }
}
