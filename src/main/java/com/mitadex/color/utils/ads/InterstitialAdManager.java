/*
 * Keeps one AdMob interstitial per placement key (splash_full, color_page_full, unlock_full) in a
 * static map, loads them when the rules allow, and shows them on demand. loadAd creates the ad for
 * a key, sets its ad unit string, and attaches a listener that forwards lifecycle events to an
 * InterstitialAdCallback and logs request timing; it then calls requestAd. requestAd and
 * isColorPageAdReady both consult canShowAd, which blocks VIP users and checks remote-config
 * launch and elapsed-time thresholds. loadAd must run for a key before requestAd or showAd can
 * find its ad. splashRequested tracks a splash request until showAd consumes it.
 */
package com.mitadex.color.utils.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mitadex.color.R;
import com.mitadex.color.analytics.Analytics;
import com.mitadex.color.config.AdManager;
import com.mitadex.color.config2.RemoteConfigManager;
import com.mitadex.color.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 插屏广告管理类
 *
 */
public class InterstitialAdManager {

    /**
     * 启动页面全屏广告的唯一ID
     */
    private static final String SPLASH_FULL = "splash_full";


    /**
     * 涂色页面全屏广告的唯一ID
     */
    private static final String COLOR_PAGE_FULL = "color_page_full";

    /**
     * 解锁全屏广告的唯一ID
     */
    private static final String UNLOCK_FULL = "unlock_full";



    /**
     * app context
     */
    private Context appContext;


    /**
     * 缓存unitId和interstitialAd的映射
     */
    public static Map<String,InterstitialAd> interstitialAds = new HashMap<>();

    /**
     * 启动页面是否已经执行了广告请求
     */
    private boolean splashRequested;

    private static final String TAG = "a";

    /**
     * 广告请求的开始时间，用于统计请求耗时
     */
    private static final Map<String,Long> requestTimes = new HashMap<String,Long>(){{
       // Only splash_full and color_page_full are seeded, so markRequestTime records times, and
       // success stats log durations, for these two keys alone; unlock_full has no entry.
       put(SPLASH_FULL,0L);
       put(COLOR_PAGE_FULL,0L);
    }};

    /**
     * uniId记录
     *
     */
    private static final Map<String,String> adUnitIds = new HashMap<>();

    /**
     * Shared instance returned by getInstance. The constructor is public too, and each
     * construction rewrites the static adUnitIds entries.
     */
    private static InterstitialAdManager instance;

    /**
     * 获取对象
     * @param context
     * @return a instance
     */
    public static InterstitialAdManager getInstance(Context context){
        // Built on the first call and never replaced afterwards; passing the application context
        // keeps the cached instance from holding an activity.
        if(instance == null){
            instance = new InterstitialAdManager(context.getApplicationContext());
        }
        return instance;
    }

    public InterstitialAdManager(Context context) {
        this.appContext = context.getApplicationContext();
        // Resolves each placement key to its AdMob unit id from string resources; unlock_full
        // reads the same resource as color_page_full, so both placements request the same unit.
        adUnitIds.put(SPLASH_FULL,context.getString(R.string.ads_admob_spalsh_interstitial));
        adUnitIds.put(COLOR_PAGE_FULL,context.getString(R.string.ads_admob_color_interstitial));
        adUnitIds.put(UNLOCK_FULL,context.getString(R.string.ads_admob_color_interstitial));
    }

    /**
     * 通过unitID来加载广告
     * @param unitID the unit id
     * @param callback adlistener callback
     */
    public void loadAd(String unitID, InterstitialAdCallback callback){
        // Only the first call for a key creates the ad and attaches the listener, so a callback
        // passed on later calls is not used. Every call still goes on to requestAd, which skips
        // the load if canShowAd refuses.
        if(!interstitialAds.containsKey(unitID)){
            InterstitialAd interstitialAd = new InterstitialAd(appContext);
            interstitialAd.setAdUnitId(adUnitIds.get(unitID));
            interstitialAds.put(unitID,interstitialAd);
            attachListener(unitID,callback);
        }
        requestAd(unitID);
    }

    /**
     * 判断InterstitialAd是否有监听器attach
     * @param unitId
     * @return flag
     */
    public boolean hasAdListener(String unitId){
        InterstitialAd ad = interstitialAds.get(unitId);
        // True only once attachListener has run for an ad that loadAd already created.
        return ad != null && ad.getAdListener() != null;
    }


    /**
     * attach Listener
     * @param unitId
     * @param callback
     */
    public void attachListener(final String unitId, final InterstitialAdCallback callback){
        InterstitialAd mInterstitialAd = interstitialAds.get(unitId);
        // Does nothing for ids that loadAd has not created yet.
        if(mInterstitialAd == null){
            return;
        }
        //监听广告生命周期
        mInterstitialAd.setAdListener(new AdListener() {

            // Each override runs the base handler first, then forwards to the callback when one
            // was given; a null callback only skips the forwarding.
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.d(TAG, "onInterstitialAdClosed: " + "admob");
                if(callback != null){
                    callback.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.d(TAG, "onInterstitialAdFailedToLoad: " + "admob" + " error code" + errorCode);
                if(callback != null){
                    callback.onAdFailedToLoad(errorCode);
                }
                sendFailStats(unitId,errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.d(TAG, "onInterstitialAdLeftApplication: " + "admob");
                if(callback != null){
                    callback.onAdLeftApplication();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.d(TAG, "onInterstitialAdOpened: " + "admob");
                if(callback != null){
                    callback.onAdOpened();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if(callback != null){
                    callback.onAdLoaded();
                }
                // Sent on every load completion, measured from the last time markRequestTime
                // stored for this key.
                sendSuccessStats(unitId);
            }
        });
    }


    /**
     * 发送广告请求成功的统计
     * @param unitId
     */
    private void sendSuccessStats(String unitId){
        Long requestTime = requestTimes.get(unitId);
        // 只有记录了请求时间的广告才统计耗时
        if(requestTime == null){
            return;
        }
        // Example: a request marked at 1,000,000 ms that loads at 1,003,500 ms logs a success
        // duration of 3,500 ms.
        long duringTime = (int) (System.currentTimeMillis() - requestTime);
        Log.d(TAG,"sendAdReqSuccessStats: duringTime:" + duringTime);
        Analytics.logTimedEvent("ad_req_category",unitId,"success",duringTime);
    }


    /**
     * 发送广告请求失败的统计
     * @param unitId
     */
    private void sendFailStats(String unitId,int errorCode){
        try{
            // For a key with no requestTimes entry, such as unlock_full, unboxing null throws, and
            // the catch drops the failure event without logging it.
            long duringTime = (int) (System.currentTimeMillis() - requestTimes.get(unitId));
            // Embeds the AdMob error code in the reason, e.g. error code 3 gives fail_3.
            String reason = String.format("fail_%s",errorCode);
            Log.d(TAG,"sendAdReqFailStats: duringTime:" + duringTime + " reason:" + reason);
            Analytics.logTimedEvent("ad_req_category",unitId,reason,duringTime);
        }catch (Exception e){
        }
    }

    /**
     * 判断完成页面的插屏广告因为已经被加载出来，可以被展示
     * @return flag
     */
    public boolean isColorPageAdReady(String showFromEvent){

        //获得奖励之后显示激励视频不会在这里显示
        //失败激励视频
        if("from_fail_reward_video".equals(showFromEvent)){
            // Checked before canShowAd, so this case returns without logging an ad_block_category
            // event.
            return false;
        }

        if(!canShowAd(COLOR_PAGE_FULL)){
            return false;
        }
        //判断映射关系是否可以找到
        InterstitialAd ad = interstitialAds.get(COLOR_PAGE_FULL);
        // Also needs a non-empty showFromEvent other than from_success_reward_video. Because
        // canShowAd runs first, a blocked check still logs even when the event string would fail
        // here.
        return ad != null && ad.isLoaded() &&
                !TextUtils.isEmpty(showFromEvent) && !showFromEvent.equals("from_success_reward_video");
    }


    /**
     * 判断启动页面的广告是否已经执行了请求
     * @return
     */
    public boolean isSplashRequested() {
        // True from a splash request that passed canShowAd until the next showAd for splash_full,
        // whether or not that show succeeds.
        return splashRequested;
    }

    /**
     * 判断是否可以请求广告
     * @param unitId
     * @return
     */
    public boolean canShowAd(String unitId) {
        Log.d(TAG, "canShowAd: " + unitId);
        // Switching on a String means a null unitId throws NullPointerException here.
        switch (unitId) {
            case SPLASH_FULL:
                if(AdManager.getInstance().isVip()){
                    Analytics.logEventWithParams("ad_block_category",unitId,"vip");
                    return false;
                }
                // Either rule alone unlocks splash ads: the stored launch count reaching the
                // remote threshold, or enough minutes passing since the stored install date.
                if (PreferenceUtils.getRateLaunchTimes(appContext) >= RemoteConfigManager.getInstance(appContext).getShowSplashAdLaunchTimes()) {
                    return true;
                }
                if (isIntervalElapsed(PreferenceUtils.getRateInstallDate(appContext), RemoteConfigManager.getInstance(appContext).getShowSplashAdElapseMinutes())) {
                    return true;
                }
                Analytics.logEventWithParams("ad_block_category",unitId,"config");
                return false;
            case COLOR_PAGE_FULL:
                if(AdManager.getInstance().isVip()){
                    Analytics.logEventWithParams("ad_block_category",unitId,"vip");
                    return false;
                }
                // Same two rules as splash, but using the color page counter and its own remote
                // thresholds; the install date is shared.
                if (PreferenceUtils.getColorLaunchTime(appContext) >= RemoteConfigManager.getInstance(appContext).getShowAdLaunchTimes()) {
                    return true;
                }
                if (isIntervalElapsed(PreferenceUtils.getRateInstallDate(appContext), RemoteConfigManager.getInstance(appContext).getShowAdElapseMinutes())) {
                    return true;
                }
                Analytics.logEventWithParams("ad_block_category",unitId,"config");
                return false;
            default:
                // Other keys, including unlock_full, are limited only by VIP status, and a block
                // for them is not logged.
                return !AdManager.getInstance().isVip();
        }
    }


    /**
     * 挑选一个最优的广告
     * 根据是否已经加载和广告ID去选择返回要展示广告的单元ID
     * @param firstUnitId
     * @param secUnitId
     * @return
     */
    public String pickReadyAdUnit(String firstUnitId, String secUnitId){
        String resultUnitId = null;
        // The first id wins when both are loaded, and the second is tried only if the first is
        // absent or not loaded; null means neither is ready. Example: with only unlock_full
        // loaded, pickReadyAdUnit("color_page_full", "unlock_full") returns unlock_full.
        if(interstitialAds.containsKey(firstUnitId)){
            InterstitialAd ad = interstitialAds.get(firstUnitId);
            if(ad != null && ad.isLoaded()){
                resultUnitId = firstUnitId;
            }
        }
        if(TextUtils.isEmpty(resultUnitId) && interstitialAds.containsKey(secUnitId)){
            InterstitialAd ad = interstitialAds.get(secUnitId);
            if(ad != null && ad.isLoaded()){
                resultUnitId = secUnitId;
            }
        }
        return resultUnitId;
    }

    /**
     * 展现插屏广告
     * @param unitId
     * @return
     */
    public boolean showAd(String unitId){
        Log.d(TAG, "showInterstitialAd: " + unitId);
        // The flag is cleared before the ready check, so a failed show also ends the pending
        // splash request.
        if(SPLASH_FULL.equals(unitId)){
            splashRequested = false;
        }
        InterstitialAd interstitialAd = interstitialAds.get(unitId);
        if(interstitialAd ==  null ||  !interstitialAd.isLoaded()){
            Analytics.logEventWithParams("ad_show_category",unitId,"fail");
            return false;
        }
        // Nothing here starts a new load after showing; the next show needs another loadAd or
        // requestAd call.
        interstitialAd.show();
        Analytics.logEventWithParams("ad_show_category",unitId,"success");
        return true;
    }

    /**
     * fetch插屏广告
     * @param unitId
     */
    public void requestAd(String unitId) {
        // A blocked key is not loaded at all, and splashRequested stays unchanged.
        if(!canShowAd(unitId)){
            return;
        }
        Log.d(TAG, "fetchAdmobInterstitialAd: " + unitId);
        if(SPLASH_FULL.equals(unitId)){
            splashRequested = true;
        }
        // Marked before loadAd so that the listener's stats measure from this request.
        markRequestTime(unitId);
        AdRequest adRequest = new AdRequest.Builder().build();
        // loadAd must have created the ad first, otherwise get returns null here.
        interstitialAds.get(unitId).loadAd(adRequest);

    }

    /**
     * 标记广告的请求时间
     * @param unitId
     */
    private void markRequestTime(String unitId){
        if(requestTimes.containsKey(unitId)){
            // Keys without a seeded entry are skipped, keeping requestTimes limited to the two
            // timed placements.
            requestTimes.put(unitId,System.currentTimeMillis());
        }
    }

    /**
     * 判断时间是否过去了minutes分钟
     * @param timeInMillis
     * @param minutes
     * @return
     */
    private static boolean isIntervalElapsed(long timeInMillis, int minutes) {
        // Example: minutes 30 needs 1,800,000 ms. An install date 40 minutes ago (2,400,000 ms)
        // passes; one 20 minutes ago does not.
        return (System.currentTimeMillis() - timeInMillis) >= minutes * 60* 1000;
    }


}
