/*
 * Holds a context, a base URL and a Volley request queue for loading categories, with callback
 * interfaces for a category list and for an error message.
 */
package com.mitadex.color.model;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

public class CategoryHelper {

    /**
     * Uses PageHelper's simple name, so log lines appear under "PageHelper".
     */
    private static final String TAG = PageHelper.class.getSimpleName();

    public static  String BASE_URL = "http://192.168.4.105:6888";
    public static  String BASE_URL_LATEST = "http://192.168.4.105:6888/list/v2/latest";
    public static  String BASE_URL_ZIP = "http://192.168.4.105:6888/zip/";

    Context mContext;

    String mBaseUrl;

    RequestQueue mRequestQueue;

    /**
     * Each instance builds its own Volley request queue from the given context.
     */
    public CategoryHelper(Context context, String baseUrl) {

        mContext = context;
        mBaseUrl = baseUrl;

        // 1 create RequestQueue
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    public String nextPageUrl() {
        return null;
    }



    public void loadCategories() {

        String url = nextPageUrl();
        Log.d(TAG, "loadNextPage: " + url);


    }

    public interface CategoryResponse {
        void onResponse(ArrayList<Category> categories);
    }

    public interface CategoryError {
        void onErrorResponse(String message);
    }
}
