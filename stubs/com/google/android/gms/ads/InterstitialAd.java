// Stand-in for the Google Mobile Ads SDK's interstitial ad (the ad service is not rebuilt here):
// loadAd loads on the main looper, show plays opened then closed.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The request is ignored, and a failed load always reports no-fill, unlike the Mobile Ads SDK,
     * which loads the ad unit from its service and can fail with other codes.
     */
    public void loadAd(AdRequest request) {
        MobileAds.load(new MobileAds.LoadResult() {
            @Override
            public void onLoadResult(boolean success) {
                loaded = success;
                if (adListener == null) return;
                if (success) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * Nothing appears on screen: a loaded ad calls onAdOpened then onAdClosed back to back on the
     * main looper, while the SDK shows a full-screen ad that the user closes.
     */
    public void show() {
        if (!loaded) return;
        loaded = false;
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) return;
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
    }
}
