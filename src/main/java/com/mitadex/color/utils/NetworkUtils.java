/*
 * Static helpers that read the system's connectivity, display metrics and package manager, set the
 * status bar colour and name the picture zip. None of them keeps state.
 */
package com.mitadex.color.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import com.mitadex.color.R;
import com.mitadex.filler.DisplayUtils;

/**
 * Device helpers: connectivity, screen size, dp conversion, installed apps.
 */
public class NetworkUtils {
    /**
     * The file name of every picture's zip on the server, under PageHelper.BASE_URL_ZIP + slug.
     */
    public static final String ZIP_FILE_NAME = "resource.zip";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and a missing active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Display metrics are in pixels for the current orientation, so width and height swap when the
     * device rotates.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds the float from DisplayUtils to the nearest pixel, so 1.5 becomes 2.
        return Math.round(DisplayUtils.dpToPx(dp, context));
    }

    /**
     * Gives the status bar the app's dark primary colour.
     */
    public static void setupWindow(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.color_primary_dark));
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package details; only whether the lookup throws
            // NameNotFoundException matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
