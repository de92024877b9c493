/*
 * Reports a first-draw event with an id to the remote log service on the io scheduler and
 * debug-logs the returned record; errors are dropped, so the caller gets neither a result nor a
 * failure.
 */
package com.mitadex.color.utils;

import android.util.Log;

import com.mitadex.color.model.RemoteLog;
import com.mitadex.color.network.ApiClient;

import io.reactivex.functions.Consumer;

public class FirstDrawLogger {
    private static final String TAG = "m";
    public static void logFirstDraw(String event, String id) {
         ApiClient.getService().getRemoteLog(event, id).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe( new Consumer<RemoteLog>() {
            @Override
            public void accept(RemoteLog remoteLog) {
                Log.d(TAG, "log first draw:" + remoteLog);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // errors are ignored
            }
        });
    }
}
