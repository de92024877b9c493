package com.mitadex.color;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Glide;
import com.mitadex.color.activity.HomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app from its manifest under Robolectric against the content server stand-in; the
 * app's singletons are dropped after each test, as a new process would.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    protected static contentserver.ContentServer server() {
        return AppTestRunner.server;
    }

    @After
    public void dropSingletons() throws Exception {
        Glide.tearDown();
        com.mitadex.color.network.ApiClient.getCache().evictAll();
        for (String name : new String[]{"com.mitadex.filler.FillerDataManager.instance",
                "com.mitadex.color.model.ColorWheelDataManager.sInstance", "com.mitadex.color.model.RawDao.sRawDao",
                "com.mitadex.color.config.AdManager.instance", "com.mitadex.color.feature.category.CategoryManager.instance",
                "com.mitadex.color.feature.works.WorkRepository.instance", "com.mitadex.color.config2.RemoteConfigManager.instance",
                "com.mitadex.color.download.ColorResourceManager.instance", "com.mitadex.color.utils.UpgradePromptHelper.sInstance",
                "com.mitadex.color.utils.TextureManager.instance", "com.mitadex.color.utils.ads.InterstitialAdManager.instance",
                "com.google.firebase.remoteconfig.FirebaseRemoteConfig.instance", "org.greenrobot.eventbus.EventBus.defaultInstance",
                "com.google.android.gms.ads.MobileAds.rewardedVideoAd"}) {
            int dot = name.lastIndexOf('.');
            Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
        ((Map<?, ?>) Class.forName("com.mitadex.color.utils.ads.InterstitialAdManager").getField("interstitialAds").get(null)).clear();
        Field fileRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        fileRoots.setAccessible(true);
        ((Map<?, ?>) fileRoots.get(null)).clear();
        com.google.firebase.remoteconfig.FirebaseRemoteConfig.FETCH_FILE = null;
        com.facebook.appevents.AppEventsLogger.EVENTS.clear();
        com.facebook.appevents.AppEventsLogger.PARAMETERS.clear();
    }

    protected static AppEx app() {
        return (AppEx) RuntimeEnvironment.getApplication();
    }

    protected static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected static HomeActivity launchHome() throws InterruptedException {
        settle();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper, with its clock, until the condition holds: background work (network,
     * files) goes on meanwhile.
     */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out waiting for " + what);
    }

    /**
     * Lets the app's start-up work (the tag list, remote config, ads) finish, as the time between
     * a process's start and its first screen does.
     */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(50);
        }
    }

    protected static org.robolectric.android.controller.ActivityController<com.mitadex.filler.ColorActivity> pageController;

    /**
     * Draws the activity's window once, as a frame on screen would (views set up some of their
     * touch areas while drawing).
     */
    protected static android.graphics.Bitmap frame(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        return bitmap;
    }

    /**
     * Downloads a picture through the app's resource manager and opens the colouring screen on
     * it, as the picture grid does; returns once the picture is shown.
     */
    protected static com.mitadex.filler.ColorActivity openColorPage(String rawId) throws Exception {
        grantStorage();
        com.mitadex.color.download.ColorResourceManager resources = com.mitadex.color.download.ColorResourceManager.getInstance();
        if (!resources.isColorResourceExist(rawId)) {
            resources.startDownload(rawId);
            waitFor("the download of " + rawId, () -> !resources.hasDownloadTask(rawId));
        }
        android.content.Intent intent = new android.content.Intent(app(), com.mitadex.filler.ColorActivity.class)
                .putExtra("img_raw_id", rawId).putExtra("color_from", "from_work_list");
        pageController = Robolectric.buildActivity(com.mitadex.filler.ColorActivity.class, intent).setup();
        com.mitadex.filler.ColorActivity page = pageController.get();
        waitFor("the picture", () -> ((android.widget.ImageView) page.findViewById(R.id.photoview)).getDrawable() != null);
        return page;
    }

    protected static void waitFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T nextActivity(Class<T> type) {
        android.content.Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("Expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Sends a touch gesture to the view: a press at the first point, moves through the others,
     * and a lift at the last, 30 ms apart.
     */
    protected static void touch(View view, float... xy) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            waitFor(30);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        waitFor(30);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }
}
