// Stand-in for the Google Mobile Ads SDK entry point (the ad service is not rebuilt here).
// Ads "load" on the main looper; a test may make the next loads fail. As in the SDK, the rewarded
// video ad is one instance shared by the whole app.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static int failingLoads;
    private static RewardedVideoAd rewardedVideoAd;

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }

    /** Makes the next {@code count} ad loads fail with error code 3 (no fill). */
    public static void failNextLoads(int count) {
        failingLoads = count;
    }

    /** Posts a load's outcome to the main looper: true when the ad has loaded. */
    public static void load(final LoadResult result) {
        final boolean loaded = failingLoads <= 0;
        if (!loaded) failingLoads--;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result.onLoadResult(loaded);
            }
        });
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface LoadResult {
        void onLoadResult(boolean loaded);
    }
}
