/*
 * Singleton that holds the application context, an in-memory page cache keyed by category, and an
 * id-to-page map. It also tracks which raw ids have had a rewarded ad watched, kept as a string
 * set in preferences under SHOW_REWARDED_AD_RAWIDS_PREF. Callers get it through getInstance, then
 * read cached lists or record and check rewarded-ad ids.
 */
package com.mitadex.color.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.mitadex.color.utils.PreferenceUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class RawDao {
    public static final String SHOW_REWARDED_AD_RAWIDS_PREF = "show_rewarded_ad_rawids_pref";

    private Context mContext;

    private static RawDao sRawDao;
    private static final String TAG = "RawDao";
    private HashMap<String, List<Page>> mRawCache = new HashMap<String, List<Page>>();

    private HashMap<String, Page> mRawIdMap = new HashMap<>();

    /**
     * Creates the single instance lazily on the first call; later calls return that instance
     * whatever context they pass.
     */
    public static RawDao getInstance(Context ctx) {
        if (sRawDao == null) {
            sRawDao = new RawDao(ctx);
        }
        return sRawDao;
    }

    private RawDao(Context ctx) {
        mContext = ctx.getApplicationContext();
        init();
    }

    private void init() {
    }

    public List<Page> getOnlineRawItemsBy(final int type, final String categoryName, final JSONObject params,
                                         final Response.Listener successListener,
                                         final Response.ErrorListener errorListener, boolean reloadFromWeb) {
        // Returns the cached list only for a non-empty category that is already cached when no
        // reload is requested; every other case returns null.
        if (!TextUtils.isEmpty(categoryName) &&
                mRawCache.containsKey(categoryName) &&
                !reloadFromWeb) {
            return mRawCache.get(categoryName);
        }

        return null;
    }

    public void makeItemRewardedAdWatched(String rawId) {
        if (TextUtils.isEmpty(rawId)) {
            return;
        }
        // Reads the set, or starts an empty one if none is stored, adds the id and writes the
        // whole set back; adding an id that is already present changes nothing.
        Set<String> set = PreferenceUtils.getStringSet(mContext, SHOW_REWARDED_AD_RAWIDS_PREF);
        if (set == null) {
            set = new HashSet<>();
        }
        set.add(rawId);
        PreferenceUtils.putStringSet(mContext, SHOW_REWARDED_AD_RAWIDS_PREF, set);
    }

    public boolean hasWatchedRewardedAd(String rawId) {
        Set<String> set = PreferenceUtils.getStringSet(mContext, SHOW_REWARDED_AD_RAWIDS_PREF);
        if (set != null) {
            return set.contains(rawId);
        }
        return false;
    }
}
