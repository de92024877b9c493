/*
 * Starts the app's shared services once per process and keeps the category slug the user last
 * chose. onCreate stores the instance before it starts ColorResourceManager, the launch record,
 * the remote config fetch, the splash interstitial load and CategoryManager, so the static getters
 * work from then on.
 */
package com.mitadex.color;

import android.app.Application;
import android.content.Context;

import com.mitadex.color.config2.RemoteConfigManager;
import com.mitadex.color.download.ColorResourceManager;
import com.mitadex.color.feature.category.CategoryManager;
import com.mitadex.color.utils.PreferenceUtils;
import com.mitadex.color.utils.ads.InterstitialAdManager;

/**
 * The application: the app's start-up, and the category the user is looking at.
 */
public class AppEx extends Application {
    private static AppEx instance;
    private String currentCategory;

    public static AppEx getInstance() {
        return instance;
    }

    /**
     * Throws a NullPointerException if called before onCreate has run, because instance is still
     * null then.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ColorResourceManager.init(this);
        PreferenceUtils.recordLaunch(this);
        RemoteConfigManager.getInstance(this).fetchRemoteConfig();
        InterstitialAdManager.getInstance(this).loadAd("splash_full", null);
        CategoryManager.getInstance(this);
    }

    public String getCurrentTag() {
        return currentCategory;
    }

    public void setCurrentCategory(String slug) {
        currentCategory = slug;
    }
}
