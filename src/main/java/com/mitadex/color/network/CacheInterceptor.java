package com.mitadex.color.network;

import com.mitadex.color.AppEx;
import com.mitadex.color.utils.NetworkUtils;

import java.io.IOException;

import okhttp3.aa;
import okhttp3.ac;
import okhttp3.u;

/**
 * Sets request cache rules from current connectivity, and rewrites response Cache-Control so later
 * requests can be served from the shared cache.
 */
public class CacheInterceptor implements u {
    private static final String TAG = "b";

    @Override
    public ac a(u.a_2 chain) throws IOException {
        aa request = chain.a();
        // log requests always go to the network
        if (request.a().h().startsWith("/logs")) {
            request = request.e()
                    .a(okhttp3.d.a)
                    .a();
            return chain.a(request);
        }
        // Connectivity is checked again for every request.
        boolean connected = NetworkUtils.isNetworkAvailable(AppEx.getInstance().getApplicationContext());
        request = request.e()
                .a(connected ? okhttp3.d.a : okhttp3.d.b)
                .a();

        ac response = chain.a(request);
        // Online, cached copies count as fresh for 3600 s (1 hour). Offline, stale copies up to
        // 86400 s (24 hours) are accepted.
        if (connected) {
            response = response.i()
                    .b("Pragma")
                    .a("Cache-Control", "public, max-age=3600")
                    .a();
        } else {
            response = response.i()
                    .b("Pragma")
                    .a("Cache-Control", "public, only-if-cached, max-stale=86400")
                    .a();
        }
        return response;
    }
}
