/*
 * Receives the interstitial ad lifecycle events that InterstitialAdManager forwards from its AdMob
 * listener.
 */
package com.mitadex.color.utils.ads;

public interface InterstitialAdCallback {
    void onAdClosed();

    void onAdFailedToLoad(int errorCode);

    void onAdLeftApplication();

    void onAdOpened();

    void onAdLoaded();
}
