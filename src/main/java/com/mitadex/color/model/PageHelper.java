/*
 * Fetches a paged list of Page items over HTTP GET with Volley, one page per loadNextPage call,
 * and parses each body with Gson into a PageList. The page counter and totalPages live in the
 * instance: nextPageUrl advances the counter, a successful response records totalPages, and
 * hasMore compares the two. Results and errors come back through the two callback interfaces.
 */
package com.mitadex.color.model;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.util.ArrayList;

public class PageHelper {

    private static final String TAG = PageHelper.class.getSimpleName();

    public static  String BASE_URL = "http://paint-app.example";

    /**
     * Built once when the class loads, so assigning BASE_URL later leaves this value unchanged.
     */
    public static  String BASE_URL_ZIP = BASE_URL + "/zips/";
    Context mContext;

    boolean mHasMore = true;

    /**
     * -1 means that no page has been requested yet and, for totalPages, that no total is known.
     */
    int mCurrentPage = -1;
    int totalPages = -1;

    String mBaseUrl;

    RequestQueue mRequestQueue;

    public PageHelper(Context context, String baseUrl) {
        mContext = context;
        mBaseUrl = baseUrl;

        // 1 create RequestQueue
        mRequestQueue = Volley.newRequestQueue(mContext);
    }

    public String nextPageUrl() {
        // The counter advances when the URL is built, so the first call asks for page 0, and a
        // request that fails still counts its page as used.
        mCurrentPage ++;
        return mBaseUrl + "?page=" + mCurrentPage;
    }

    public void loadNextPage(final pageResonse pageResonse, final pageError pageError) {
        String url = nextPageUrl();
        Log.d(TAG, "loadNextPage: " + url);

        // request string by GET method
        StringRequest request = new StringRequest(Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "response: " + response);
                        Gson gson = new GsonBuilder().create();
                        PageList pageList = null;
                        try {
                            pageList = gson.fromJson(response, PageList.class);
                        } catch (JsonParseException e) {
                            // Reported below like a body with no page list.
                        }
                        // A body that is not a page list, or a nonzero error in it, goes to
                        // pageError. totalPages is updated only on success.
                        if (pageList == null) {
                            pageError.onErrorResponse("Bad response: " + response);
                        } else if (pageList.error != 0) {
                            pageError.onErrorResponse(pageList.message);
                        } else {
                            totalPages = pageList.totalPages;
                            pageResonse.onResponse(pageList.list);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "onErrorResonse: " + error);
                pageError.onErrorResponse(error.toString());
            }
        });
        // Queued and sent asynchronously; one of the two listeners above is called when it
        // completes.
        mRequestQueue.add(request);
    }

    public boolean hasMore() {

        // Before any successful response the total is unknown, so more pages are assumed.
        if (totalPages == -1) {
            return  true;
        }
        // Example: with totalPages 3, after pages 0, 1 and 2 the counter is 2, and 2 < 2 is false.
        return mCurrentPage < (totalPages - 1);
    }

    public void refresh() {
        // Only the counter resets; totalPages keeps its last value until the next success.
        mCurrentPage = -1;
    }

    public interface pageResonse {
        void onResponse(ArrayList<Page> pages);
    }

    public interface pageError {
        void onErrorResponse(String message);
    }
}
