/*
 * Base activity that gives subclasses a subscription dialog, a rewarded video ad and an unlock
 * interstitial, with empty hooks they can override. onCreate calls the abstract setupContentView
 * and then registers with the AdManager singleton for billing events; onDestroy unregisters. The
 * rewarded ad is created and loaded on the first onResume and then paused and resumed with the
 * activity. Its listener turns SDK callbacks into adLoadState values, timing analytics and the
 * hooks. Prices flow from querySkuDetails through AdManager to onSkuDetailsLoaded, which passes
 * them to the open VipDialogFragment. pendingSku records the SKU given when an ad is shown.
 */
package com.mitadex.color.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.mitadex.color.analytics.Analytics;
import com.mitadex.color.config.AdManager;
import com.mitadex.color.config.VipDialogFragment;
import com.mitadex.color.utils.ads.InterstitialAdCallback;
import com.mitadex.color.utils.ads.InterstitialAdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing InterstitialAdCallback lets an activity pass itself to loadUnlockInterstitialAd or
 * loadUnlockAd, so that the interstitial callbacks below update interstitialState.
 */
public abstract class BaseBillingActivity extends AppCompatActivity implements AdManager.BillingListener, InterstitialAdCallback {


    private static final String TAG = BaseBillingActivity.class.getSimpleName();
    private VipDialogFragment vipDialog;
    private RewardedVideoAd rewardedVideoAd;

    /**
     * Set by showRewardedVideoAd only when an ad is ready, and always by loadUnlockAd, so it holds
     * the SKU of the latest show request that went through.
     */
    public String pendingSku;
    /**
     * Set just after loadAd is called; both load callbacks subtract it from the current time to
     * report how long the request took.
     */
    private long requestStartTime;
    /**
     * Read each time loadRewardedVideoAd runs; the first load happens in the first onResume, so a
     * subclass must assign it before then for that load to use it.
     */
    public String adUnitId;
    /**
     * Sent as the position argument of the ad_req_category timing events.
     */
    public String adPosition;
    /**
     * Rewarded ad state: 1 while a load is pending, 2 when loaded, 3 when loading failed, and 0
     * after each resume and after a reward.
     */
    private int adLoadState = 0;
    /**
     * Unlock interstitial state, using the same codes: 1 on load request, 2 when loaded or a ready
     * unit is found, 3 on failure.
     */
    private int interstitialState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before registering with AdManager, so the subclass layout exists before any billing
        // callback can reach onBillingReady or onPurchasesUpdated.
        setupContentView();
        // Paired with removeListener in onDestroy, so AdManager stops calling a destroyed
        // activity.
        AdManager.getInstance().addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets on every resume; getRewardedAdState still reports 2 when the SDK already has an
        // ad loaded, so this only affects unloaded ads.
        adLoadState = 0;
        // An exception from the ad SDK is printed and the resume carries on without a rewarded ad.
        try {
            // Created lazily on the first resume; later resumes only forward the lifecycle event.
            if (rewardedVideoAd == null) {
                initRewardedVideoAd();
            } else {
                rewardedVideoAd.resume(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.pause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().removeListener(this);
    }

    public void releaseRewardedAd() {
        if (rewardedVideoAd != null) {
            // The field is not cleared, so a later onResume calls resume on this instance instead
            // of creating a new one.
            rewardedVideoAd.destroy(this);
        }
    }


    @Override
    public void onBillingReady() {
    }

    @Override
    public void onPurchasesUpdated() {
    }


    public abstract void setupContentView();

    public void showVipDialog() {
        if (vipDialog == null) {
            vipDialog = new VipDialogFragment();
        }
        // One dialog instance is kept per activity and shown again on each call.
        vipDialog.show(getSupportFragmentManager(), VipDialogFragment.TAG);
    }

    public void purchaseSku(String sku) {
        // Every purchase goes through AdManager as a subscription ("subs").
        AdManager.getInstance().purchase(this, sku, "subs");
    }

    public void querySkuDetails() {
        Log.d(TAG, "querySkuDetails: ");
        // Only the three trial SKUs are requested; the no_free SKUs that the dialog buys for
        // non-VIP users are not priced by this query.
        List<String> skuList = new ArrayList<>();
        skuList.add("weekly_sub_pro");
        skuList.add("monthly_sub_pro");
        skuList.add("yearly_sub_pro");

        AdManager.getInstance().querySkuDetails("subs", skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // 0 is the Play Billing OK code; any other code goes to the failure hook and the
                // dialog keeps its current price text.
                if (responseCode != 0) {
                    onSkuDetailsLoadFailed();
                } else {
                    onSkuDetailsLoaded(skuDetailsList);
                }
            }
        });
    }

    public void onSkuDetailsLoaded(List<SkuDetails> skuDetailsList) {
        Log.d(TAG, "onSkuDetailsLoaded: " + skuDetailsList.size());
        // Prices go to the dialog only while it is on screen; otherwise the result is only logged.
        if (vipDialog != null && vipDialog.getDialog() != null && vipDialog.getDialog().isShowing()) {
            vipDialog.updatePrices(skuDetailsList);
        }
    }

    public void onSkuDetailsLoadFailed() {
        Log.d(TAG, "onSkuDetailsLoadedFail: ");
    }

    private void initRewardedVideoAd() {
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // Loads before logging the listener, and loadRewardedVideoAd attaches this activity's
        // listener first.
        loadRewardedVideoAd();
        checkRewardedAdListener();
    }


    public void checkRewardedAdListener() {
        RewardedVideoAdListener adListener = rewardedVideoAd.getRewardedVideoAdListener();
        Log.d(TAG, "RewardedVideoAd adListener:" + adListener);
    }

    public void loadRewardedVideoAd() {
        Log.d(TAG, "loadAdmobRewardedVideoAd: ");
        // Marked pending before the request is built, even if rewardedVideoAd turns out to be
        // null.
        adLoadState = 1;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        // The listener is set before loadAd, so load callbacks reach this activity even when another
        // activity set its own on the shared ad.
        setupRewardedVideoListener();
        if (rewardedVideoAd != null) {
            rewardedVideoAd.loadAd(adUnitId, adRequest);
            requestStartTime = System.currentTimeMillis();
        }
    }

    public void setupRewardedVideoListener() {
        if (rewardedVideoAd == null) {
            return;
        }
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d(TAG, "onRewardedVideoAdLoaded: ");
                adLoadState = 2;
                // Elapsed milliseconds since the request: loadAd at 1000 and loaded at 1450 gives
                // 450.
                int duringTime = (int) (System.currentTimeMillis() - requestStartTime);
                Log.d(TAG, "sendAdReqSuccessStats: duringTime:" + duringTime);
                Analytics.logTimedEvent("ad_req_category", adPosition, "success", duringTime);
                onRewardedAdLoaded();
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.d(TAG, "onRewardedVideoAdOpened: ");
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.d(TAG, "onRewardedVideoStarted: ");
                onAdStarted();
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.d(TAG, "onRewardedVideoAdClosed: ");
                onRewardedAdClosed();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.d(TAG, "onRewarded: ");
                // A reward marks the state 0 again; no new load starts here, so the next load
                // comes from a subclass call or from creating the ad again.
                adLoadState = 0;
                onRewardEarned();
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.d(TAG, "onRewardedVideoAdLeftApplication: ");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                Log.d(TAG, "onRewardedVideoAdFailedToLoad: " + i);
                adLoadState = 3;
                int duringTime = (int) (System.currentTimeMillis() - requestStartTime);
                // The SDK error code becomes the analytics result, for example code 3 gives
                // "fail_3".
                String reason = String.format("fail_%s", i);
                Log.d(TAG, "sendAdReqFailStats: duringTime:" + duringTime + " reason:" + reason);
                Analytics.logTimedEvent("ad_req_category", adPosition, reason, duringTime);
                onAdLoadFailed();
            }

            @Override
            public void onRewardedVideoCompleted() {
                Log.d(TAG, "onRewardedVideoCompleted: ");
            }
        });
    }


    public boolean isRewardedVideoLoaded() {
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    public int getRewardedAdState() {
        // Example: a loaded ad gives 2 whatever adLoadState says; with no ad loaded, a failed load
        // gives 3.
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded() ? 2 : adLoadState;
    }


    public void showRewardedVideoAd(String sku) {
        // If no ad is loaded, nothing is shown and pendingSku keeps its earlier value.
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            pendingSku = sku;
            rewardedVideoAd.show();
        }
    }


    /**
     * Empty hooks from here to onRewardEarned are called by the rewarded listener for subclasses
     * to override.
     */
    public void onAdLoadFailed() {
    }

    public void onRewardedAdLoaded() {

    }

    public void onAdStarted() {

    }

    @Override
    public void onAdClosed() {
    }

    public void onRewardedAdClosed() {
    }

    public void onRewardEarned() {
    }

    @Override
    public void onAdFailedToLoad(int i) {
        Log.d(TAG, "onInterstitialAdFailedToLoad: ");
        // The interstitial callbacks update state only when this activity was the callback given
        // to the interstitial manager.
        interstitialState = 3;
    }

    @Override
    public void onAdLeftApplication() {
        Log.d(TAG, "onInterstitialAdLeftApplication: ");
    }

    @Override
    public void onAdOpened() {
        Log.d(TAG, "onInterstitialAdOpened: ");
    }


    @Override
    public void onAdLoaded() {
        Log.d(TAG, "onInterstitialAdLoaded: ");
        interstitialState = 2;

    }

    public void loadUnlockInterstitialAd(InterstitialAdCallback callback) {
        Log.d(TAG, "loadUnlockInterstitialAd: ");
        interstitialState = 1;
        // The callback passed here receives the load events; interstitialState changes again only
        // if that callback is this activity.
        InterstitialAdManager.getInstance(getApplicationContext()).loadAd("unlock_full", callback);
    }

    public int getUnlockInterstitialAdStatus() {
        // Checks two ad positions and returns the unit id of one that is ready; an empty result
        // means neither is.
        String adUnitId = InterstitialAdManager.getInstance(getApplicationContext()).pickReadyAdUnit("unlock_full", "color_page_full");
        if(!TextUtils.isEmpty(adUnitId)){
            // This only raises the state to 2; if no unit is ready, the last value set by a
            // request or callback is returned.
            interstitialState = 2;
        }
        Log.d(TAG, "getUnlockInterstitialAdStatus: positionName:" + adUnitId);
        return interstitialState;
    }

    public void loadUnlockAd(String sku, InterstitialAdCallback callback) {
        pendingSku = sku;
        InterstitialAdManager interstitialAdManager = InterstitialAdManager.getInstance(getApplicationContext());
        String adUnitId = interstitialAdManager.pickReadyAdUnit("unlock_full", "color_page_full");
        // An existing listener on the unit is kept, so the given callback is attached only when
        // none is set yet.
        if (!interstitialAdManager.hasAdListener(adUnitId)) {
            interstitialAdManager.attachListener(adUnitId, callback);
        }
        interstitialAdManager.showAd(adUnitId);
    }
}
