/*
 * Unit tests for the app's business rules, run under Robolectric with helpers inherited from
 * AppTest such as app(), settle(), idle(), waitFor() and server(). They cover subscription status,
 * ad and rating-prompt gating, remote config parsing, custom palettes, paging, the category
 * fallback, downloads, watermarked saving and the HTTP cache interceptor. The tests work on the
 * real singletons and preference keys, and most of them let queued work finish with settle(),
 * idle() or waitFor() before asserting. Singletons outlive a single call, so drop() clears a
 * static field to force a new instance, and offline() removes the active network so connectivity
 * checks take their offline path.
 */
package com.mitadex.color;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mitadex.color.config2.RemoteConfigManager;
import com.mitadex.color.download.ColorResourceManager;
import com.mitadex.color.feature.category.CategoryContract;
import com.mitadex.color.feature.category.CategoryManager;
import com.mitadex.color.feature.category.TagPagePresenter;
import com.mitadex.color.feature.share.ShareContract;
import com.mitadex.color.feature.share.SharePresenterImpl;
import com.mitadex.color.model.ColorGroup;
import com.mitadex.color.model.ColorWheelDataManager;
import com.mitadex.color.model.PageHelper;
import com.mitadex.color.model.PagingHelper;
import com.mitadex.color.model.User;
import com.mitadex.color.network.CacheInterceptor;
import com.mitadex.color.utils.FileUtils;
import com.mitadex.color.utils.PreferenceUtils;
import com.mitadex.color.utils.ResourceDownloader;
import com.mitadex.color.utils.UpgradePromptHelper;
import com.mitadex.color.utils.WatermarkUtils;
import com.mitadex.color.utils.ads.InterstitialAdManager;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RulesTest extends AppTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000), used to back-date purchase
     * times.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Clears a static field through reflection; passing null as the target only works for static
     * fields, and the tests use it to discard a cached instance before asking for a new one.
     */
    private static void drop(Class<?> type, String field) throws Exception {
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Tells the shadowed ConnectivityManager there is no active network, so code that checks
     * connectivity sees the device as offline.
     */
    private static void offline() {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void userStatusFollowsTrialPaymentAndCancellation() throws Exception {
        User user = new User();
        // A purchase made just now is still inside its trial, so the status stays free while the
        // type gets the vip_ prefix.
        assertTrue(user.update("monthly_sub_pro", System.currentTimeMillis()));
        assertEquals(User.VIP_STATUS_FREE, user.getVipStatus());
        assertEquals("vip_monthly_sub_pro", user.getVipType());
        assertFalse("no change, nothing saved", user.update("monthly_sub_pro", System.currentTimeMillis()));
        // Back-dating the purchase by eight days moves it past the trial, and the status turns
        // good.
        assertTrue(user.update("monthly_sub_pro", System.currentTimeMillis() - 8 * DAY));
        assertEquals(User.VIP_STATUS_GOOD, user.getVipStatus());
        // An empty product id counts as a cancellation: the type becomes the cancel marker, the
        // user type stays vip and isVip turns false. loadUser then returns an equal user, which
        // shows that update stored it.
        assertTrue(user.update("", System.currentTimeMillis()));
        assertEquals(User.VIP_TYPE_CANCEL, user.getVipType());
        assertEquals(User.USER_TYPE_VIP, user.getUserType());
        assertFalse(user.isVip());
        assertEquals(user, User.loadUser());

        User weekly = new User();
        // A weekly purchase four days old is already good, while a no_free_ product is good one
        // second after purchase.
        weekly.update("weekly_sub_pro", System.currentTimeMillis() - 4 * DAY);
        assertEquals("a 3-day trial", User.VIP_STATUS_GOOD, weekly.getVipStatus());
        User noTrial = new User();
        noTrial.update("no_free_weekly_sub_pro", System.currentTimeMillis() - 1000);
        assertEquals(User.VIP_STATUS_GOOD, noTrial.getVipStatus());

        // With no stored user, the is_vip boolean preference alone does not make loadUser report a
        // good status.
        PreferenceUtils.setUser(app(), null);
        PreferenceUtils.putBoolean(app(), "is_vip", true);
        assertEquals(User.VIP_STATUS_FREE, User.loadUser().getVipStatus());
    }

    @Test
    public void interstitialRulesAndTheReadyUnitPick() throws Exception {
        settle();
        InterstitialAdManager ads = InterstitialAdManager.getInstance(app());
        // One launch and an install date of now, so neither the launch-count rule nor the time
        // rule lets the splash ad through.
        PreferenceUtils.setRateLaunchTimes(app(), 1);
        PreferenceUtils.setRateInstallDate(app());
        assertFalse("below the launch count and inside the interval", ads.canShowAd("splash_full"));
        // Moving the install date back 61 minutes is enough on its own, even with the launch count
        // still at 1.
        PreferenceUtils.putLong(app(), "rate_install_date", System.currentTimeMillis() - 61 * 60 * 1000L);
        assertTrue("the interval has passed", ads.canShowAd("splash_full"));
        // With the date reset to now, three launches alone satisfy the launch-count rule.
        PreferenceUtils.setRateInstallDate(app());
        PreferenceUtils.setRateLaunchTimes(app(), 3);
        assertTrue("the launch count is reached", ads.canShowAd("splash_full"));

        // Nothing has loaded yet, so no unit is ready.
        assertNull(ads.pickReadyAdUnit("unlock_full", "color_page_full"));
        PreferenceUtils.setColorLaunchTime(app(), 5);
        ads.loadAd("color_page_full", null);
        // Only the next load fails, so color_page_full is the one unit ready, and it is returned
        // even though unlock_full is listed first.
        MobileAds.failNextLoads(1);
        ads.loadAd("unlock_full", null);
        idle();
        assertEquals("color_page_full", ads.pickReadyAdUnit("unlock_full", "color_page_full"));
        // Once requestAd has loaded unlock_full, it wins, which shows the candidates are tried in
        // the order given.
        ads.requestAd("unlock_full");
        idle();
        assertEquals("unlock_full", ads.pickReadyAdUnit("unlock_full", "color_page_full"));

        // A stored VIP user with good status blocks every interstitial; the static instance of the
        // config AdManager is cleared first so the next lookup starts from the stored user.
        PreferenceUtils.setUser(app(), "{\"mUserType\":\"vip\",\"mVipType\":\"vip_yearly_sub_pro\",\"mVipStatus\":\"good\"}");
        drop(com.mitadex.color.config.AdManager.class, "instance");
        assertFalse(ads.canShowAd("splash_full"));
        assertFalse(ads.canShowAd("unlock_full"));
    }

    @Test
    public void ratePromptNeedsConsentLaunchesInstallAgeAndTheReminderDelay() throws Exception {
        settle();
        // Three launches and an install 61 minutes old pass; two launches fail.
        PreferenceUtils.setRateLaunchTimes(app(), 3);
        PreferenceUtils.putLong(app(), "rate_install_date", System.currentTimeMillis() - 61 * 60 * 1000L);
        assertTrue(UpgradePromptHelper.getInstance(app()).canShow());
        PreferenceUtils.setRateLaunchTimes(app(), 2);
        assertFalse(UpgradePromptHelper.getInstance(app()).canShow());
        PreferenceUtils.setRateLaunchTimes(app(), 3);
        // Resetting the remind interval records the present moment, which blocks the prompt again.
        PreferenceUtils.resetRateRemindInterval(app());
        assertFalse("reminded a moment ago", UpgradePromptHelper.getInstance(app()).canShow());
        // 1441 minutes is one day plus one minute, enough for the reminder delay to lapse.
        PreferenceUtils.putLong(app(), "rate_remind_interval", System.currentTimeMillis() - 1441 * 60 * 1000L);
        assertTrue(UpgradePromptHelper.getInstance(app()).canShow());
        PreferenceUtils.setRateInstallDate(app());
        assertFalse("installed a moment ago", UpgradePromptHelper.getInstance(app()).canShow());
        // With consent withdrawn, even an install date of 0 does not allow the prompt, although
        // the launches and reminder delay would.
        PreferenceUtils.setAgreeShowRateDialog(app(), false);
        PreferenceUtils.putLong(app(), "rate_install_date", 0);
        assertFalse(UpgradePromptHelper.getInstance(app()).canShow());
    }

    @Test
    public void remoteConfigParsesNumbersOnlyAndAFailedFetchKeepsTheValues() throws Exception {
        settle();
        RemoteConfigManager config = RemoteConfigManager.getInstance(app());
        // FETCH_FILE selects the JSON file the fetch reads its values from.
        FirebaseRemoteConfig.FETCH_FILE = ConfigAdsLogsTest.remoteValues("{\"first_show_ad_launch_times\": \"12\", \"first_show_splash_ad_launch_times\": \"2.5\"}");
        config.fetchRemoteConfig();
        idle();
        // "12" parses as an integer, but "2.5" is not an integer and yields 0.
        assertEquals(12, config.getShowAdLaunchTimes());
        assertEquals(0, config.getShowSplashAdLaunchTimes());
        // A successful fetch stores its time under fetch_remote_config_time.
        long fetched = PreferenceUtils.getLong(app(), "fetch_remote_config_time", -1);
        assertTrue(fetched > 0);
        // A missing file makes the fetch fail. The 5 ms sleep makes any rewritten timestamp differ
        // from fetched, yet both the value and the time stay unchanged.
        FirebaseRemoteConfig.FETCH_FILE = new File("no-such-file.json");
        Thread.sleep(5);
        config.fetchRemoteConfig();
        idle();
        assertEquals(12, config.getShowAdLaunchTimes());
        assertEquals(fetched, PreferenceUtils.getLong(app(), "fetch_remote_config_time", -1));
    }

    @Test
    public void customPalettesGoFirstUpdateInPlaceAndPadToTheAskedSize() throws Exception {
        ColorWheelDataManager palettes = ColorWheelDataManager.getInstance();
        // An empty slug makes a new group of the requested size, 9, with a generated
        // custom_colors_ slug.
        ColorGroup fresh = palettes.getCustomColorsGroupBySlug("", 9);
        assertEquals(9, fresh.getSize());
        assertTrue(fresh.getSlug().startsWith("custom_colors_"));
        fresh.setColor(0, 0xFF112233);
        // Saving puts the group at index 0 and trims it to the one colour set, so its size drops
        // from 9 to 1.
        palettes.updateCustomColorsGroup(fresh);
        assertSame(fresh, palettes.getColorWheelData().get(0));
        assertEquals(1, fresh.getSize());
        // An unknown custom slug gives null, while the saved slug comes back padded to 9 again.
        assertNull(palettes.getCustomColorsGroupBySlug("custom_colors_unknown", 9));
        assertEquals(9, palettes.getCustomColorsGroupBySlug(fresh.getSlug(), 9).getSize());

        // A group with the same slug replaces the saved one in place: the list stays at 13 entries
        // and index 0 takes the new title.
        ColorGroup renamed = new ColorGroup(new String[]{"#ff445566"}, "Renamed", fresh.getSlug());
        palettes.updateCustomColorsGroup(renamed);
        assertEquals(13, palettes.getColorWheelData().size());
        assertEquals("Renamed", palettes.getColorWheelData().get(0).getTitle());
        assertEquals("pure", palettes.getCurrentUseGroupSlug(app()));
        assertEquals("an unknown slug falls back to the newest palette", fresh.getSlug(), palettes.getColorGroupBySlug("no-such").getSlug());
        // Deleting by slug removes the custom palette, so the count goes back from 13 to 12.
        palettes.deleteCustomColorsBySlug(fresh.getSlug());
        assertEquals(12, palettes.getColorWheelData().size());
    }

    @Test
    public void pagingCountsPagesFromZeroAndStopsAtTheLast() throws Exception {
        PagingHelper paging = new PagingHelper("latest");
        assertTrue("unknown total", paging.hasMore());
        // After one increment and a total of 2, the next page is 1: pages count from zero, and a
        // second increment reaches the last page.
        paging.currentPageIncreaseByOne();
        paging.setTotalPage(2);
        assertEquals(1, paging.getNextPage());
        assertTrue(paging.hasMore());
        paging.currentPageIncreaseByOne();
        assertFalse(paging.hasMore());
        // refresh starts over at page 0.
        paging.refresh();
        assertEquals(0, paging.getNextPage());

        // loadNextPage takes a success callback with the item list and an error callback with a
        // message; "page 4" means the first page held four items.
        PageHelper pages = new PageHelper(app(), PageHelper.BASE_URL + "/api/pages/latest");
        List<String> results = new ArrayList<>();
        pages.loadNextPage(list -> results.add("page " + list.size()), results::add);
        waitFor("the first page", () -> !results.isEmpty());
        assertEquals("page 4", results.get(0));
        assertTrue(pages.hasMore());
        // An unknown tag reaches the error callback with the server's message.
        PageHelper unknown = new PageHelper(app(), PageHelper.BASE_URL + "/api/pages/nothing");
        unknown.loadNextPage(list -> results.add("page " + list.size()), results::add);
        waitFor("the error", () -> results.size() == 2);
        assertEquals("Unknown tag: nothing", results.get(1));
        // A PNG body cannot be read as a page list, so the error starts with "Bad response".
        PageHelper notJson = new PageHelper(app(), PageHelper.BASE_URL + "/thumbs/pics/p01.png");
        notJson.loadNextPage(list -> results.add("page " + list.size()), results::add);
        waitFor("the error for a body that is no page list", () -> results.size() == 3);
        assertTrue(results.get(2).startsWith("Bad response"));

        List<String> answers = new ArrayList<>();
        // A dynamic proxy records the name of every view method called. After unsubscribe, no
        // load, load-more or refresh result may reach the view, and the check waits 1.5 s and
        // idles the looper to give late answers a chance.
        CategoryContract.ListView closed = (CategoryContract.ListView) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CategoryContract.ListView.class}, (proxy, method, args) -> {
                    answers.add(method.getName());
                    return null;
                });
        TagPagePresenter presenter = new TagPagePresenter(app(), closed, "latest");
        presenter.loadData();
        presenter.loadMore();
        presenter.refresh();
        presenter.unsubscribe();
        Thread.sleep(1500);
        idle();
        assertEquals("a closed page gets no answers", new ArrayList<String>(), answers);
    }

    @Test
    public void categoriesUseTheBuiltInListUntilTheTagsLoadAndWhenTheyCannot() throws Exception {
        settle();
        // Clearing the singleton and asking before settle gives the 16 built-in categories; after
        // settle, the same instance reports the server's 5 tags.
        drop(CategoryManager.class, "instance");
        CategoryManager early = CategoryManager.getInstance(app());
        assertEquals("asked before the tags arrive", 16, early.getCategories().size());
        settle();
        assertEquals("the server's tags once they arrive", 5, early.getCategories().size());
        // Offline and with the shared HTTP cache emptied, a new manager cannot load tags and keeps
        // the 16 built-in categories, with Latest first.
        offline();
        com.mitadex.color.network.ApiClient.getCache().evictAll();
        drop(CategoryManager.class, "instance");
        CategoryManager categories = CategoryManager.getInstance(app());
        settle();
        assertEquals(16, categories.getCategories().size());
        assertEquals(app().getString(R.string.latest), categories.getCategories().get(0).getTitle());
    }

    @Test
    public void downloadsRunOncePerPictureAndReportFailures() throws Exception {
        grantStorage();
        ColorResourceManager resources = ColorResourceManager.getInstance();
        List<String> results = new ArrayList<>();
        resources.setListener(new ColorResourceManager.DownloadListener() {
            public void onDownloadSucceeded() {
                results.add("ok");
            }

            public void onDownloadFailed(String message) {
                results.add(message);
            }
        });
        // A second startDownload for a picture already in progress adds no task, so only one
        // success is reported.
        resources.startDownload("p05");
        resources.startDownload("p05");
        assertTrue(resources.hasDownloadTask("p05"));
        waitFor("the download", () -> !resources.hasDownloadTask("p05"));
        assertEquals(1, results.size());
        assertTrue(resources.isColorResourceExist("p05"));
        // An unknown id fails with a message naming it and leaves neither a task nor a resource
        // behind.
        resources.startDownload("nope");
        waitFor("the failure", () -> results.size() == 2);
        assertEquals("Fail download zip file for :nope", results.get(1));
        assertFalse(resources.hasDownloadTask("nope"));
        assertFalse(resources.isColorResourceExist("nope"));
        // A plain file at p04's unzip path keeps the zip from being unpacked, so the download
        // fails with a message naming p04.
        assertTrue(new File(ResourceDownloader.getUnzipDir(app(), "p04")).createNewFile());
        resources.startDownload("p04");
        waitFor("the unzip failure", () -> results.size() == 3);
        assertTrue("a zip that cannot be unpacked fails", results.get(2).contains("p04"));
    }

    @Test
    public void sharePresenterSavesTheWatermarkedImageWhenLockedAndThePlainOneWhenUnlocked() throws Exception {
        grantStorage();
        ColorResourceManager.getInstance().startDownload("p02");
        waitFor("the download", () -> !ColorResourceManager.getInstance().hasDownloadTask("p02"));
        List<Bitmap> shown = new ArrayList<>();
        List<Boolean> saved = new ArrayList<>();
        ShareContract.ShareView view = new ShareContract.ShareView() {
            public void showBitmap(Bitmap bitmap) {
                shown.add(bitmap);
            }

            public void close() {
            }

            public void onSaveFinished(boolean success) {
                saved.add(success);
            }
        };
        File album = new File(FileUtils.getRootPath(app()) + "mitadex");
        SharePresenterImpl locked = new SharePresenterImpl(app(), view);
        // requestSave comes before loadImage, yet the save still happens after the image arrives.
        // While locked, it writes a watermarked copy that differs from the shown bitmap.
        locked.requestSave();
        locked.loadImage("p02");
        waitFor("the locked save", () -> saved.size() == 1);
        Bitmap origin = shown.get(0);
        Bitmap watermarked = android.graphics.BitmapFactory.decodeFile(album.listFiles()[0].getAbsolutePath());
        assertFalse(watermarked.sameAs(origin));
        // Deleting the file lets the unlocked save be the only file, at index 0.
        album.listFiles()[0].delete();

        SharePresenterImpl unlocked = new SharePresenterImpl(app(), view);
        // After unlock, the saved file matches the shown bitmap pixel for pixel.
        unlocked.unlock();
        unlocked.loadImage("p02");
        waitFor("the image", () -> shown.size() == 2);
        unlocked.requestSave();
        waitFor("the unlocked save", () -> saved.size() == 2);
        assertTrue(android.graphics.BitmapFactory.decodeFile(album.listFiles()[0].getAbsolutePath()).sameAs(shown.get(1)));

        // A 400×300 white picture, a 100×50 blue mark and margins of 32 put the mark's
        // bottom-right corner at (368, 268). So (365, 265) is blue, while x 369 or y 269 lie
        // outside the mark and stay white.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.WHITE);
        Bitmap mark = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        mark.eraseColor(android.graphics.Color.BLUE);
        Bitmap marked = WatermarkUtils.createWatermarkBitmap(app(), picture, mark, 32, 32);
        assertEquals("the mark ends at the margins", android.graphics.Color.BLUE, marked.getPixel(400 - 32 - 3, 300 - 32 - 3));
        assertEquals(android.graphics.Color.WHITE, marked.getPixel(400 - 32 + 1, 300 - 32 - 3));
        assertEquals(android.graphics.Color.WHITE, marked.getPixel(400 - 32 - 3, 300 - 32 + 1));
    }

    @Test
    public void cacheInterceptorCachesOnlineAnswersOfflineFromTheCacheAndSendsLogsAlways() throws Exception {
        settle();
        // A client with its own 1 MiB cache directory and the interceptor under test.
        OkHttpClient client = new OkHttpClient.Builder()
                .cache(new Cache(new File(app().getCacheDir(), "interceptor-test"), 1024 * 1024))
                .addInterceptor(new CacheInterceptor()).build();
        String url = PageHelper.BASE_URL + "/api/pages/home?page=0";
        try (Response online = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // An online answer is marked cacheable for 3600 seconds, one hour.
            assertEquals("public, max-age=3600", online.header("Cache-Control"));
            online.body().string();
        }
        // Offline, the same URL is served from the cache with 200. A page never fetched gives 504,
        // OkHttp's code for a cache-only request it cannot satisfy.
        offline();
        try (Response cached = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, cached.code());
            assertTrue(cached.body().string().contains("\"rawId\""));
        }
        try (Response missing = client.newCall(new Request.Builder().url(PageHelper.BASE_URL + "/api/pages/home?page=1").build()).execute()) {
            assertEquals(504, missing.code());
        }
        // Even offline, a /logs/ request still reaches the server, which records one more log.
        int logs = server().getLogs().size();
        try (Response log = client.newCall(new Request.Builder().url(PageHelper.BASE_URL + "/logs/?event=test&id=x").build()).execute()) {
            assertEquals(200, log.code());
        }
        assertEquals(logs + 1, server().getLogs().size());
    }
}
