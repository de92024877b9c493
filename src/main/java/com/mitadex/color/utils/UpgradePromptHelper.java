/*
 * Decides when to show the rate-us dialog fragment. getInstance must run first: the constructor
 * reads the install-delay, minimum-launch-count and remind-interval thresholds from preferences
 * once. canShow compares those thresholds with the stored counters and timestamps on each call.
 */
package com.mitadex.color.utils;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.mitadex.color.fragments.RateUsDialogFragment;

public class UpgradePromptHelper {

    private static final String TAG = "a";
    private int mMinCount;
    private int mRemindIntervalMinutes;
    private int mInstallDelayMinutes;
    private Context mContext;
    private static UpgradePromptHelper sInstance;
    private boolean mShown;

    public static void showIfNeeded(AppCompatActivity context) {
        try {
            // Skips the dialog only when mShown is false and canShow fails. If getInstance has not
            // run yet, the resulting exception is caught and printed.
            if (!sInstance.mShown && !sInstance.canShow()) {
            } else {
                sInstance.showDialog(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static UpgradePromptHelper getInstance(Context context) {
        if (null == sInstance) {
            synchronized (UpgradePromptHelper.class){
                if (null == sInstance) {
                    sInstance = new UpgradePromptHelper(context);
                }
            }
        }

        return sInstance;
    }

    private UpgradePromptHelper(Context context) {
        mContext = context.getApplicationContext();
        mInstallDelayMinutes = PreferenceUtils.getRateElapseInstallMinutes(mContext);
        mMinCount = PreferenceUtils.getRateLaunchTimesConfig(mContext);
        mRemindIntervalMinutes = PreferenceUtils.getRateRemindIntervalMinutes(mContext);
    }

    public void showDialog(AppCompatActivity context) {
        // An activity that is finishing gets no dialog.
        if (!context.isFinishing()) {
            RateUsDialogFragment fragment = new RateUsDialogFragment();
            fragment.show(context.getSupportFragmentManager(), RateUsDialogFragment.TAG);
        }
    }

    public boolean canShow() {
        // All four conditions must hold; evaluation stops at the first false one, so later
        // preferences are not read.
        return PreferenceUtils.isAgreeShowRateDialog(mContext) && isInstallDelayPassed() && isCountReached() && isRemindIntervalPassed();
    }

    private boolean isCountReached() {
        // For example, with a minimum of 5, the fifth recorded launch qualifies.
        return PreferenceUtils.getRateLaunchTimes(mContext) >= mMinCount;
    }

    private boolean isRemindIntervalPassed() {
        return isElapsedMinutes(PreferenceUtils.getRateRemindInterval(mContext), mRemindIntervalMinutes);
    }

    private boolean isInstallDelayPassed() {
        return isElapsedMinutes(PreferenceUtils.getRateInstallDate(mContext), mInstallDelayMinutes);
    }

    private static boolean isElapsedMinutes(long date, int minutes) {
        // Converts the minutes to milliseconds and compares them with the time since the stored
        // timestamp. For example, 60 minutes is 3,600,000 ms, so a date 30 minutes ago gives
        // false.
        return System.currentTimeMillis() - date >= minutes * 60 * 1000;
    }
}
