/*
 * Static getters and setters over one SharedPreferences file, holding launch counts, the install
 * time, rating and ad thresholds, guide flags, the user string and the last used colour tools. The
 * generic get and put methods take a key and a default, and each named accessor below fixes its
 * own key and default. The put methods write with commit, so the value is on disk when they
 * return.
 */
package com.mitadex.color.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.mitadex.filler.ColorActivity;

import java.util.Set;

/**
 * All values live in one private file, com.mitadex.color_preferences. The key strings below are
 * what is stored, so renaming a key loses the value already saved under it.
 */
public class PreferenceUtils {
    private static final String TAG = "l";
    /**
     * Android keeps one SharedPreferences instance per file name in a process, so calling this for
     * every read or write reuses the same loaded data.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("com.mitadex.color_preferences",
                Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String val) {
        // Only this setter returns quietly on a null context; the other setters call getEditor at
        // once and throw NullPointerException.
        if (context == null)
            return;
        Editor editor = getEditor(context);
        editor.putString(key, val);
        // commit writes synchronously on the calling thread and returns whether it succeeded; that
        // result is not checked here.
        editor.commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int val) {
        Editor editor = getEditor(context);
        editor.putInt(key, val);
        editor.commit();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long val) {
        Editor editor = getEditor(context);
        editor.putLong(key, val);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean val) {
        Editor editor = getEditor(context);
        editor.putBoolean(key, val);
        editor.commit();
    }

    public static Set<String> getStringSet(Context context, String key) {
        // With no stored set this returns null, not an empty set, so callers must check for null.
        return getPrefs(context).getStringSet(key,null);
    }

    public static void putStringSet(Context context, String key, Set<String> val) {
        Editor editor = getEditor(context);
        editor.putStringSet(key, val);
        editor.commit();
    }

    public static void setLastWheelSlug(Context context, String slug) {
        putString(context, "color_wheel_last_slug", slug);
    }

    public static String getLastWheelSlug(Context context) {
        return getString(context, "color_wheel_last_slug", null);
    }

    public static void setLastWheelIndex(Context context, int index) {
        putInt(context, "color_wheel_last_index_in_group", index);
    }

    public static int getLastWheelIndex(Context context) {
        // Defaults to index 0 until a value is saved.
        return getInt(context, "color_wheel_last_index_in_group", 0);
    }

    public static void setLastTextureId(Context context, String textureId) {
        putString(context, "color_last_texture_id", textureId);
    }

    public static String getLastTextureId(Context context) {
        return getString(context, "color_last_texture_id", null);
    }

    public static void setLastFillType(Context context, int fillType) {
        putInt(context, "color_last_fill_type", fillType);
    }

    public static int getLastFillType(Context context) {
        // Both fill types default to solid fill until a value is saved.
        return getInt(context, "color_last_fill_type", ColorActivity.FILL_TYPE_PURE_LIGHT);
    }

    public static void setLastOilFillType(Context context, int fillType) {
        putInt(context, "color_last_oil_fill_type", fillType);
    }

    public static int getLastOilFillType(Context context) {
        return getInt(context, "color_last_oil_fill_type", ColorActivity.FILL_TYPE_PURE_LIGHT);
    }

    public static void setLastDrawerWidth(Context context, int width) {
        putInt(context, "color_last_drawer_width", width);
    }

    public static int getLastDrawerWidth(Context context) {
        // Defaults to 3 until a width is saved.
        return getInt(context, "color_last_drawer_width", 3);
    }

    public static long getRateRemindInterval(Context context) {
        // Holds a millisecond timestamp written by resetRateRemindInterval, not a length; 0 means
        // no reset has been stored yet.
        return getLong(context, "rate_remind_interval", 0);
    }

    /**
     * Stores the current time in milliseconds; apply writes to disk in the background, unlike the
     * commit used by the put methods, so readers see the new value at once but it may not be on
     * disk yet.
     */
    public static void resetRateRemindInterval(Context context) {
        Editor editor = getEditor(context);
        editor.remove("rate_remind_interval");
        editor.putLong("rate_remind_interval", System.currentTimeMillis());
        editor.apply();
    }

    public static long getRateInstallDate(Context context) {
        return getLong(context, "rate_install_date", 0);
    }

    /**
     * Milliseconds since the epoch at the time of the call; recordLaunch calls this only on the
     * first launch.
     */
    public static void setRateInstallDate(Context context) {
        putLong(context, "rate_install_date", System.currentTimeMillis());
    }

    public static int getRateLaunchTimes(Context context) {
        return getInt(context, "rate_launch_times", 0);
    }

    public static void setRateLaunchTimes(Context context, int times) {
        putInt(context, "rate_launch_times", times);
    }

    public static void setColorLaunchTime(Context context, int times) {
        putInt(context, "color_launch_time", times);
    }

    public static int getColorLaunchTime(Context context) {
        return getInt(context, "color_launch_time", 0);
    }

    /**
     * Shares the rate_launch_times counter with getRateLaunchTimes, so it stays true only until
     * recordLaunch has run once.
     */
    public static boolean isFirstLaunch(Context context) {
        return getInt(context, "rate_launch_times", 0) == 0;
    }

    public static void setAgreeShowRateDialog(Context context, boolean agree) {
        putBoolean(context, "agree_show_rate_dialog", agree);
    }

    public static boolean isAgreeShowRateDialog(Context context) {
        // Defaults to true, so the rate dialog stays allowed until false is stored.
        return getBoolean(context, "agree_show_rate_dialog", true);
    }

    public static void setShowAdElapseInstallMinutes(Context context, int time) {
        putInt(context, "show_ad_elapse_install_minutes_config", time);
    }

    public static void setShowAdLaunchTimes(Context context, int times) {
        putInt(context, "show_ad_launch_times_config", times);
    }

    public static void setShowSplashAdElapseInstallMinutes(Context context, int time) {
        putInt(context, "show_splash_ad_elapse_install_minutes_config", time);
    }

    public static void setShowSplashAdLaunchTimes(Context context, int times) {
        putInt(context, "show_splash_ad_launch_times_config", times);
    }

    public static void setRateElapseInstallMinutes(Context context, int minutes) {
        putInt(context, "rate_elapse_install_minutes_config", minutes);
    }

    public static void setRateLaunchTimesConfig(Context context, int times) {
        putInt(context, "rate_launch_times_config", times);
    }


    public static void setRateRemindIntervalMinutes(Context context, int minutes) {
        putInt(context, "rate_remind_interval_minutes_config", minutes);
    }


    public static int getShowAdElapseInstallMinutes(Context context) {
        // Until a setter stores a value, these getters default to 10 minutes and 2 launches for
        // ads, 60 minutes and 3 launches for the splash ad and for rating, and 1440 minutes, one
        // day, between rate reminders.
        return getInt(context, "show_ad_elapse_install_minutes_config", 10);
    }

    public static int getShowAdLaunchTimes(Context context) {
        return getInt(context, "show_ad_launch_times_config", 2);
    }

    public static int getShowSplashAdElapseInstallMinutes(Context context) {
        return getInt(context, "show_splash_ad_elapse_install_minutes_config", 60);
    }

    public static int getShowSplashAdLaunchTimes(Context context) {
        return getInt(context, "show_splash_ad_launch_times_config", 3);
    }

    public static int getRateElapseInstallMinutes(Context context) {
        return getInt(context, "rate_elapse_install_minutes_config", 60);
    }

    public static int getRateLaunchTimesConfig(Context context) {
        return getInt(context, "rate_launch_times_config", 3);
    }

    public static int getRateRemindIntervalMinutes(Context context) {
        return getInt(context, "rate_remind_interval_minutes_config", 1440);
    }

    public static void setGuideDrawHasShown(Context context) {
        // Only true is ever written here; nothing in this class sets the flag back to false.
        putBoolean(context, "guide_draw_has_show", true);
    }

    public static boolean isGuideDrawHasShown(Context context) {

        return getBoolean(context, "guide_draw_has_show", false);
    }

    public static void setGuideFastFillHasShown(Context context) {
        Log.d(TAG, "setGuideSlideToColorHasShown: ");
        putBoolean(context, "guide_fast_fill_has_show", true);
    }

    public static boolean isGuideFastFillHasShown(Context context) {
        return getBoolean(context, "guide_fast_fill_has_show", false);
    }

    public static void setLastFetchPicsTotal(Context context, int total) {
        putInt(context, "last_fetch_pics_total", total);
    }

    public static void setNotifyPushHour(Context context, int hour) {
        putInt(context, "notify_push_hour", hour);
    }

    public static int getNotifyPushHour(Context context) {
        // Hour defaults to 20 until one is saved.
        return getInt(context, "notify_push_hour", 20);
    }

    public static boolean isVip(Context context) {
        return getBoolean(context, "is_vip", false);
    }

    public static void setCustomColors(Context context, String customColors) {
        putString(context, "custom_colors", customColors);
    }

    public static String getCustomColors(Context context) {
        // null when no custom colours were saved.
        return getString(context, "custom_colors", null);
    }

    public static String getUser(Context context) {
        // The user is kept as one string and is null until setUser stores one.
        return getString(context, "user", null);
    }

    public static void setUser(Context context, String user) {
        putString(context, "user", user);
    }

    /**
     * The first-launch check must run before the counter is raised: with the counter at 0 the
     * install time is stored and the counter becomes 1, and on the next call the count of 1 skips
     * the date and becomes 2.
     */
    public static void recordLaunch(Context context) {
        if (isFirstLaunch(context)) {
            setRateInstallDate(context);
        }
        setRateLaunchTimes(context, getRateLaunchTimes(context) + 1);
    }
}
