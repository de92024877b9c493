/*
 * Sets the cache policy per request: log calls always go to the network, and other requests use
 * the network when connected and the cache when offline, with the response's Cache-Control
 * replaced to match.
 */
package com.mitadex.color.network;

import com.mitadex.color.AppEx;
import com.mitadex.color.utils.NetworkUtils;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

public class CacheInterceptor implements Interceptor {
    private static final String TAG = "b";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // log requests always go to the network
        if (request.url().encodedPath().startsWith("/logs")) {
            request = request.newBuilder()
                    .cacheControl(okhttp3.CacheControl.FORCE_NETWORK)
                    .build();
            return chain.proceed(request);
        }
        // Connectivity is checked on every request, so going online or offline takes effect on the
        // next call.
        boolean connected = NetworkUtils.isNetworkAvailable(AppEx.getInstance().getApplicationContext());
        request = request.newBuilder()
                .cacheControl(connected ? okhttp3.CacheControl.FORCE_NETWORK : okhttp3.CacheControl.FORCE_CACHE)
                .build();

        Response response = chain.proceed(request);
        if (connected) {
            response = response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=3600")
                    .build();
        } else {
            response = response.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, only-if-cached, max-stale=86400")
                    .build();
        }
        return response;
    }
}
