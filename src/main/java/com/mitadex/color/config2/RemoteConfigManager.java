/*
 * Keeps eight integer thresholds for ads, rating prompts and a push hour, loading them from
 * preferences at construction and replacing them with Firebase Remote Config values when a fetch
 * completes. The constructor loads the saved values first and sets up Firebase only when Google
 * Play services reports success, so without Play services the saved values are all callers see.
 * fetchRemoteConfig starts an asynchronous fetch. Its callback activates, parses and stores the
 * values through saveConfig, which also stamps the fetch time that shouldFetch reads. The instance
 * is a lazily created singleton holding the application context.
 */
package com.mitadex.color.config2;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mitadex.color.R;
import com.mitadex.color.utils.PreferenceUtils;

public class RemoteConfigManager {
    private static final String TAG = "RemoteConfigManager";

    /**
     * Each key names a Remote Config parameter read in refreshFromFirebase; its in-app default
     * comes from the remote_config XML resource given to setDefaults in initFirebase.
     */
    private static final String KEY_FIRST_SHOW_AD_ELAPSE_INSTALL_MINUTES = "first_show_ad_elapse_install_minutes";
    private static final String KEY_FIRST_SHOW_AD_ELAPSE_LAUNCH_TIMES = "first_show_ad_launch_times";
    private static final String KEY_FIRST_SHOW_SPLASH_AD_ELAPSE_INSTALL_MINUTES = "first_show_splash_ad_elapse_install_minutes";
    private static final String KEY_FIRST_SHOW_SPLASH_AD_ELAPSE_LAUNCH_TIMES = "first_show_splash_ad_launch_times";
    private static final String KEY_RATE_ELAPSE_INSTALL_MINUTES = "rate_elapse_install_minutes";
    private static final String KEY_RATE_LAUNCH_TIMES = "rate_launch_times";
    private static final String KEY_RATE_INTERVAL_TIMES = "rate_interval_minutes";
    private static final String KEY_NOTIFY_PUSH_HOUR = "notify_push_hour";

    private static final String KEY_FETCH_REMOTE_CONFIG_TIME = "fetch_remote_config_time";

    /**
     * 45 * 60 * 1000 = 2,700,000 ms, the age that shouldFetch compares with the stored fetch time.
     */
    private final static int CACHE_EXPIRATION_MILLIS = 45 * 60 * 1000;

    private static RemoteConfigManager instance;

    /**
     * The first call creates the instance; later calls ignore the passed context and return the
     * same object.
     */
    public static RemoteConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new RemoteConfigManager(context);
        }
        return instance;
    }

    private RemoteConfigManager(Context context) {
        Log.d(TAG, "RemoteConfigManager: init");
        // Only the application context is kept, so the static instance does not hold on to the
        // Activity or other short-lived context that first called getInstance.
        this.context = context.getApplicationContext();
        loadSavedValues();


        // Exceptions from Firebase setup are printed and swallowed; if
        // FirebaseRemoteConfig.getInstance itself fails, remoteConfig stays null, which
        // fetchRemoteConfig checks.
        if (isPlayServicesAvailable()) {
            try {
                initFirebase();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private void loadSavedValues() {

        showAdElapseMinutes = PreferenceUtils.getShowAdElapseInstallMinutes(context);
        showAdLaunchTimes = PreferenceUtils.getShowAdLaunchTimes(context);
        showSplashAdElapseMinutes = PreferenceUtils.getShowSplashAdElapseInstallMinutes(context);
        showSplashAdLaunchTimes = PreferenceUtils.getShowSplashAdLaunchTimes(context);
        rateElapseMinutes = PreferenceUtils.getRateElapseInstallMinutes(context);
        rateLaunchTimes = PreferenceUtils.getRateLaunchTimesConfig(context);
        rateIntervalTimes = PreferenceUtils.getRateRemindIntervalMinutes(context);
        notifyPushHour = PreferenceUtils.getNotifyPushHour(context);

        logValues();
    }

    private Context context;

    private com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;

    private boolean isPlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

        // Any result other than ConnectionResult.SUCCESS counts as unavailable, so Firebase is
        // never touched on such devices.
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }

    private void initFirebase() {
        Log.d(TAG, "initFireBase: ");

        remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();

        // The code treats a fetch time of -1 as no completed fetch on this installation, and then
        // copies and saves the current Remote Config values right away.
        if (remoteConfig.getInfo().getFetchTimeMillis() == -1) {
            refreshFromFirebase();
            logValues();
        }

        // Developer mode is switched on here, and fetchFromFirebase reads this setting back to
        // choose its cache expiration.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(true)
                .build();
        remoteConfig.setConfigSettings(configSettings);
        remoteConfig.setDefaults(R.xml.remote_config);
    }

    /**
     * When remoteConfig is null the call does nothing, and the preference values loaded at
     * construction remain in effect.
     */
    public void fetchRemoteConfig() {
        if (!shouldFetch()) {
            return;
        }
        if (remoteConfig != null) {
            fetchFromFirebase();
        }
    }

    /**
     * The result arrives later on the completion listener, so the getters keep returning the old
     * values until the callback has run refreshFromFirebase.
     */
    private void fetchFromFirebase() {
        Log.d(TAG, "fetchFireBaseData: ");


        // 30 * 60 = 1800, in seconds, the unit that fetch(long) takes.
        long cacheExpiration = 30 * 60;
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        // cache expiration is 0 in developer mode
        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "onComplete: fetch data success!");
                            // activate the fetched values so that reads return them
                            remoteConfig.activateFetched();
                            refreshFromFirebase();
                        } else {
                            // On failure no field changes and the fetch time is not stamped,
                            // because saveConfig is never reached.
                            Log.d(TAG, "onComplete: fetch data failed");
                        }
                    }
                });
    }


    /**
     * Writing every field lets the next construction's loadSavedValues start from these numbers;
     * the fetch time is stamped last.
     */
    private void saveConfig() {
        Log.d(TAG, "saveConfig");
        PreferenceUtils.setShowAdElapseInstallMinutes(context, showAdElapseMinutes);
        PreferenceUtils.setShowAdLaunchTimes(context, showAdLaunchTimes);


        PreferenceUtils.setShowSplashAdElapseInstallMinutes(context, showSplashAdElapseMinutes);
        PreferenceUtils.setShowSplashAdLaunchTimes(context, showSplashAdLaunchTimes);

        PreferenceUtils.setRateElapseInstallMinutes(context, rateElapseMinutes);
        PreferenceUtils.setRateLaunchTimesConfig(context, rateLaunchTimes);
        PreferenceUtils.setRateRemindIntervalMinutes(context, rateIntervalTimes);
        PreferenceUtils.setNotifyPushHour(context, notifyPushHour);

        saveFetchTime();
    }

    public void logValues() {
        Log.d(TAG, "showAdElapseMinutes: " + showAdElapseMinutes);
        Log.d(TAG, "showAdLaunchTimes: " + showAdLaunchTimes);
        Log.d(TAG, "showSplashAdElapseMinutes: " + showSplashAdElapseMinutes);
        Log.d(TAG, "showSplashAdLaunchTimes: " + showSplashAdLaunchTimes);
        Log.d(TAG, "rateElapseMinutes: " + rateElapseMinutes);
        Log.d(TAG, "rateLaunchTimes: " + rateLaunchTimes);
        Log.d(TAG, "rateIntervalTimes: " + rateIntervalTimes);
    }

    /**
     * Only the four ad fields have public getters, so the rate and push-hour values leave this
     * class only through the preferences written in saveConfig.
     */
    private int showAdElapseMinutes;
    private int showAdLaunchTimes;

    private int showSplashAdElapseMinutes;
    private int showSplashAdLaunchTimes;

    private int rateElapseMinutes;
    private int rateLaunchTimes;
    private int rateIntervalTimes;

    private int notifyPushHour;

    /**
     * All eight fields are assigned before logging and saving. If getString or a preference write
     * throws, the exception is printed, and the fields assigned before it keep their new values
     * while the rest keep their old ones.
     */
    private void refreshFromFirebase() {

        Log.d(TAG, "refreshFireBaseConfig");
        try {
            showAdElapseMinutes = parseIntOrZero(remoteConfig.getString(KEY_FIRST_SHOW_AD_ELAPSE_INSTALL_MINUTES));
            showAdLaunchTimes = parseIntOrZero(remoteConfig.getString(KEY_FIRST_SHOW_AD_ELAPSE_LAUNCH_TIMES));

            showSplashAdElapseMinutes = parseIntOrZero(remoteConfig.getString(KEY_FIRST_SHOW_SPLASH_AD_ELAPSE_INSTALL_MINUTES));
            showSplashAdLaunchTimes = parseIntOrZero(remoteConfig.getString(KEY_FIRST_SHOW_SPLASH_AD_ELAPSE_LAUNCH_TIMES));

            rateElapseMinutes = parseIntOrZero(remoteConfig.getString(KEY_RATE_ELAPSE_INSTALL_MINUTES));
            rateLaunchTimes = parseIntOrZero(remoteConfig.getString(KEY_RATE_LAUNCH_TIMES));
            rateIntervalTimes = parseIntOrZero(remoteConfig.getString(KEY_RATE_INTERVAL_TIMES));

            notifyPushHour = parseIntOrZero(remoteConfig.getString(KEY_NOTIFY_PUSH_HOUR));
            logValues();
            saveConfig();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Integer.valueOf("15") gives 15, while "abc", "12.5", null or "99999999999" (beyond int
     * range) all throw, so the result stays 0.
     */
    private int parseIntOrZero(String str) {
        int result = 0;
        try {
            result = Integer.valueOf(str);
        } catch (Exception ex) {

        }
        return result;
    }

    private boolean shouldFetch() {
        // The stored value is -1 until saveFetchTime has run once. Otherwise its age is now minus
        // the stamp; for example, a stamp 50 minutes old gives 3,000,000 ms, which is at least
        // 2,700,000.
        long lastFetchAt = PreferenceUtils.getLong(context, KEY_FETCH_REMOTE_CONFIG_TIME, -1L);
        if (lastFetchAt == -1) { // Not fetched yet
            return true;
        }
        if ((System.currentTimeMillis() - lastFetchAt) >= CACHE_EXPIRATION_MILLIS) {
            return true;
        }
        return true;
    }

    private void saveFetchTime() {
        PreferenceUtils.putLong(context, KEY_FETCH_REMOTE_CONFIG_TIME, System.currentTimeMillis());
    }

    /**
     * The getters return in-memory values, which change when an asynchronous fetch completes.
     */
    public int getShowAdElapseMinutes() {
        return showAdElapseMinutes;
    }

    public int getShowAdLaunchTimes() {
        return showAdLaunchTimes;
    }

    public int getShowSplashAdElapseMinutes() {
        return showSplashAdElapseMinutes;
    }

    public int getShowSplashAdLaunchTimes() {
        return showSplashAdLaunchTimes;
    }
}
