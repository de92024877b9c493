/*
 * Checks remote-config thresholds against ad and rating decisions, ad loading and showing, list
 * caching while offline, and event logging. Each test sets preference counters or the connectivity
 * state first, then reads the managers' answers, the logger's maps or the server's log.
 * remoteValues supplies the JSON the remote config fetch reads through
 * FirebaseRemoteConfig.FETCH_FILE, which AppTest clears after each test.
 */
package com.mitadex.color;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mitadex.color.activity.HomeActivity;
import com.mitadex.color.config2.RemoteConfigManager;
import com.mitadex.color.utils.PreferenceUtils;
import com.mitadex.color.utils.UpgradePromptHelper;
import com.mitadex.color.utils.ads.InterstitialAdManager;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfigAdsLogsTest extends AppTest {

    /**
     * Writes the JSON into a new temporary file and returns it, for use as the remote config
     * fetch's source.
     */
    static File remoteValues(String json) throws Exception {
        File file = File.createTempFile("remote", ".json");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(json);
        }
        return file;
    }

    @Test
    public void remoteConfigThresholdsAreFetchedSavedAndUsedByAdAndRateDecisions() throws Exception {
        // Start-up work finishes before the counters are written, so the counters are set after it
        // rather than racing with it.
        settle();
        // With 3 colour launches, 5 rate launches and an install two hours (120 minutes) back,
        // both checks pass under the default thresholds.
        PreferenceUtils.setColorLaunchTime(app(), 3);
        PreferenceUtils.setRateLaunchTimes(app(), 5);
        PreferenceUtils.putLong(app(), "rate_install_date", System.currentTimeMillis() - 2 * 60 * 60 * 1000L);
        assertTrue(InterstitialAdManager.getInstance(app()).canShowAd("color_page_full"));
        assertTrue(UpgradePromptHelper.getInstance(app()).canShow());

        // The fetched thresholds (5 launches and 600 minutes for the ad, 7 launches for rating)
        // are now above the 3 launches, 120 minutes and 5 launches set earlier, so both answers
        // should turn false.
        FirebaseRemoteConfig.FETCH_FILE = remoteValues("{\"first_show_ad_launch_times\": \"5\", \"first_show_ad_elapse_install_minutes\": \"600\","
                + " \"rate_launch_times\": \"7\", \"rate_elapse_install_minutes\": \"60\", \"rate_interval_minutes\": \"30\"}");
        RemoteConfigManager.getInstance(app()).fetchRemoteConfig();
        // Runs pending main-looper work so the fetched values are saved before they are read
        // below.
        idle();
        assertEquals(5, RemoteConfigManager.getInstance(app()).getShowAdLaunchTimes());
        assertEquals(600, PreferenceUtils.getShowAdElapseInstallMinutes(app()));
        assertEquals(7, PreferenceUtils.getRateLaunchTimesConfig(app()));
        assertEquals("a key the file leaves out keeps its default", 3, RemoteConfigManager.getInstance(app()).getShowSplashAdLaunchTimes());
        assertFalse(InterstitialAdManager.getInstance(app()).canShowAd("color_page_full"));
        // The helper singleton is cleared so getInstance builds a new one after the fetch, and
        // canShow is asked of that one.
        java.lang.reflect.Field helper = UpgradePromptHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        helper.set(null, null);
        assertFalse(UpgradePromptHelper.getInstance(app()).canShow());
    }

    @Test
    public void colourPageInterstitialShowsOnlyOnceItsRulesAllow() throws Exception {
        // The first launch keeps the colour-launch count below the ad's threshold, so the colour
        // page ad is not loaded yet.
        launchHome();
        waitFor(500);
        assertFalse("not loaded before the colour page count is reached", InterstitialAdManager.interstitialAds.get("color_page_full").isLoaded());
        // Raising the count to 5 and opening home again is what triggers the ad load checked
        // below.
        PreferenceUtils.setColorLaunchTime(app(), 5);
        org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(500);
        InterstitialAd ad = InterstitialAdManager.interstitialAds.get("color_page_full");
        assertTrue(ad.isLoaded());
        assertEquals("success", AppEventsLogger.PARAMETERS.get("ad_req_category_color_page_full").getString("id"));
        // A page opened after a successful rewarded video does not count the interstitial as
        // ready.
        assertFalse(InterstitialAdManager.getInstance(app()).isColorPageAdReady("from_success_reward_video"));

        openColorPageShowingAd();
        assertFalse("the ad was shown", ad.isLoaded());
        assertEquals("success", AppEventsLogger.PARAMETERS.get("ad_show_category_color_page_full").getString("params"));
    }

    /**
     * Unlike AppTest.openColorPage, always downloads p02, then waits a fixed second instead of
     * waiting for the picture, because the ad shown over the page holds the picture back.
     */
    private static void openColorPageShowingAd() throws Exception {
        grantStorage();
        com.mitadex.color.download.ColorResourceManager resources = com.mitadex.color.download.ColorResourceManager.getInstance();
        resources.startDownload("p02");
        waitFor("the download", () -> !resources.hasDownloadTask("p02"));
        android.content.Intent intent = new android.content.Intent(app(), com.mitadex.filler.ColorActivity.class)
                .putExtra("img_raw_id", "p02").putExtra("color_from", "from_work_list");
        org.robolectric.android.controller.ActivityController<com.mitadex.filler.ColorActivity> page =
                org.robolectric.Robolectric.buildActivity(com.mitadex.filler.ColorActivity.class, intent).setup();
        waitFor(1000);
        ImageView picture = page.get().findViewById(R.id.photoview);
        // Pausing and resuming stands for the return from the ad; only then does the picture load.
        assertNull("the picture loads when the page comes back from the ad", picture.getDrawable());
        page.pause().resume();
        waitFor("the picture", () -> picture.getDrawable() != null);
    }

    @Test
    public void listsAreCachedAndServedFromTheCacheWhenOffline() throws Exception {
        HomeActivity home = launchHome();
        RecyclerView online = HomeTest.grid(home, "mandala");
        // The count is taken online so the offline launch below can be compared against it.
        int count = online.getAdapter().getItemCount();
        assertTrue(count > 1);
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        HomeActivity offline = org.robolectric.Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView cached = HomeTest.grid(offline, "mandala");
        assertEquals(count, cached.getAdapter().getItemCount());
        // The grid's parent's parent is the tag page's root, which holds the failure view; it
        // stays hidden because the cached list was served.
        assertEquals(View.GONE, ((View) cached.getParent().getParent()).findViewById(R.id.network_fail_layout).getVisibility());
    }

    @Test
    public void analyticsEventsReachTheLoggerAndDownloadAndFirstDrawReachTheServer() throws Exception {
        // Saving a p06 work drives the download and the colouring page, which produce the events
        // checked here.
        WorksShareTest.saveWork("p06");
        assertTrue(AppEventsLogger.EVENTS.contains("color_page_visit"));
        // The whole value must be digits only, meaning a whole number of seconds.
        assertTrue("the download time in seconds", AppEventsLogger.PARAMETERS.get("download_category_download_total_time").getString("params").matches("\\d+"));
        assertTrue(server().getLogs().contains("download p06"));
        // The first-draw log is waited for rather than checked at once, as it may reach the server
        // after saveWork returns.
        waitFor("the first-draw log", () -> server().getLogs().contains("firstDraw p06"));
    }
}
