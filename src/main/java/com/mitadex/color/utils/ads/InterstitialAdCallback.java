package com.mitadex.color.utils.ads;

/**
 * Receives the ad lifecycle events forwarded by InterstitialAdManager's listener.
 */
public interface InterstitialAdCallback {
    void onInterstitialClosed();

    void onInterstitialFailedToLoad(int errorCode);

    void onInterstitialLeftApplication();

    void onInterstitialOpened();

    void onInterstitialLoaded();
}
