/*
 * Builds one shared OkHttp client and Retrofit ApiService in static initialisers, so both exist
 * from the class's first use. Requests pass through a logging interceptor and then
 * CacheInterceptor. They use a 10 MB disk cache under the app cache directory and 30-second
 * connect and read timeouts. Responses are parsed with Gson and returned as RxJava 2 Observables;
 * getCache exposes the same cache instance.
 */
package com.mitadex.color.network;

import android.util.Log;

import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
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

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class ApiClient {
    private static final String TAG = "a";
    /**
     * Static fields run in textual order. AppEx.getInstance must already return the application
     * when this class loads, and service is declared after the static block because it needs
     * httpClient.
     */
    private static final File cacheDir = new File(AppEx.getInstance().getCacheDir(), "http-cache");
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes at most.
     */
    private static final okhttp3.Cache cache = new okhttp3.Cache(cacheDir, 10 * 1024 * 1024);
    private static final OkHttpClient httpClient;

    static {
        // The logger is added first, so it sees each request before CacheInterceptor rewrites its
        // cache control; BASIC logs only request and response lines.
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(new okhttp3.logging.HttpLoggingInterceptor(new okhttp3.logging.HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        Log.d(TAG, "log: " + message);
                    }
                }).setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.BASIC))
                .cache(cache)
                .addInterceptor(new CacheInterceptor())
                .sslSocketFactory(createSslSocketFactory())
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String s, SSLSession sslSession) {
                        // The array starts empty, so a failing getPeerCertificates only skips the
                        // logging; the platform default verifier makes the actual decision.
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
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .build();
    }

    private static final ApiService service = new Retrofit.Builder()
            .baseUrl(PageHelper.BASE_URL)
            .client(httpClient)
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService.class);

    public static ApiService getService() {
        return service;
    }

    public static okhttp3.Cache getCache() {
        return cache;
    }

    /**
     * init with null key and trust managers uses the platform defaults; if any step throws, the
     * exception is printed and null is returned.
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
