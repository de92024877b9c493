package com.mitadex.color.network;

import android.util.Log;

import com.jakewharton.retrofit2.adapter.rxjava2.f;
import com.mitadex.color.AppEx;
import com.mitadex.color.model.PageHelper;

import java.io.File;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import okhttp3.x;

import retrofit2.l;

/**
 * One shared HTTP client and service, built when the class loads. AppEx.getInstance() must be
 * usable by then, because the cache directory comes from it.
 */
public class ApiClient {
    private static final String TAG = "a";
    private static final File cacheDir = new File(AppEx.getInstance().getCacheDir(), "http-cache");
    /**
     * The size argument is 10 * 1024 * 1024 = 10,485,760. getCache returns this same instance.
     */
    private static final okhttp3.c cache = new okhttp3.c(cacheDir, 10 * 1024 * 1024);
    private static final x httpClient;

    static {
        httpClient = new x.a_2()
                .a(new okhttp3.a.a_2(new okhttp3.a.a_2.b_2() {
                    @Override
                    public void a(String message) {
                        Log.d(TAG, "log: " + message);
                    }
                }).a(okhttp3.a.a_2.a_3.BASIC))
                .a(cache)
                .a(new CacheInterceptor())
                .a(createSslSocketFactory())
                .a(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        // Starts empty, so the loop does nothing when peer certificates cannot be
                        // read. The result always comes from the platform default verifier; this
                        // block only adds logging.
                        Certificate[] certArray = new Certificate[0];
                        try {
                            certArray = sslSession.getPeerCertificates();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        for (Certificate cert : certArray) {
                            Log.d(TAG, "verify: " + cert.toString());
                        }
                        Log.d(TAG, "verify: ");
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                    }
                })
                .a(30L, TimeUnit.SECONDS)
                .b(30L, TimeUnit.SECONDS)
                .a();
    }

    private static final ApiService service = new l.a_2()
            .a(PageHelper.BASE_URL)
            .a(httpClient)
            .a(retrofit2.a.a.a_2.a())
            .a(f.a())
            .a()
            .a(ApiService.class);

    public static ApiService getService() {
        return service;
    }

    public static okhttp3.c getCache() {
        return cache;
    }

    /**
     * Null managers make SSLContext use the platform defaults. Returns null if the TLS context
     * cannot be created.
     */
    private static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory sSLSocketFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            sSLSocketFactory = sc.getSocketFactory();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sSLSocketFactory;
    }
}
