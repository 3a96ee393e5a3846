// Stand-in for the ads SDK's AdListener: the callbacks InterstitialAd (stubs/) answers through.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
