/*
 * Downloads and unzips colour resources per slug, keeping one ResourceDownloader per slug in
 * downloadTasks so that a slug is never started twice while it runs. init must run before
 * getInstance, which returns null until then. Each finished task, whether it succeeds or fails, is
 * removed from the map and reported to the single shared listener, which is not told the slug.
 */
package com.mitadex.color.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mitadex.color.model.PageHelper;
import com.mitadex.color.utils.FirstDrawLogger;
import com.mitadex.color.utils.NetworkUtils;
import com.mitadex.color.utils.ResourceDownloader;

import java.io.File;
import java.util.HashMap;

public class ColorResourceManager {

    private static final String TAG = "a";

    private Context context;

    private DownloadListener listener;
    private HashMap<String, ResourceDownloader> downloadTasks = new HashMap<>();

    private static ColorResourceManager instance = null;

    private ColorResourceManager(Context context) {
        // Keeps the application context, not the caller's, since the instance lives in a static
        // field.
        this.context = context.getApplicationContext();
    }

    public static ColorResourceManager getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new ColorResourceManager(context);
        }
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * 本地是否存在资源
     */
    public boolean isColorResourceExist(String slug) {
        // Reports true as soon as the unzip directory exists; its contents are not checked.
        String dir = ResourceDownloader.getUnzipDir(context, slug);

        Log.d(TAG, "isColorResourceExist: " + slug);

        File colorFolder = new File(dir);
        if (colorFolder.exists()) {
            Log.d(TAG, "ColorResourceExist:" + slug);
            return true;
        } else {
            Log.d(TAG, "ColorResource not exit:" + slug);
            return false;
        }
    }

    public boolean hasDownloadTask(String slug) {
        // A null or empty slug always gives false, whatever the map holds.
        return !TextUtils.isEmpty(slug) && downloadTasks.containsKey(slug);
    }

    public void startDownload(final String slug) {
        Log.d(TAG, "startDownloadTask: current task size:" + downloadTasks.size());

        // A slug already in the map is still downloading, so the call returns without starting a
        // second task.
        if (downloadTasks.containsKey(slug)) {
            // 这个task 正在下载中
            return;
        }

        FirstDrawLogger.logFirstDraw("download", slug);

        // Example: slug "cat" fetches PageHelper.BASE_URL_ZIP + "cat/" +
        // NetworkUtils.ZIP_FILE_NAME and stores it as "cat.zip".
        ResourceDownloader task = new ResourceDownloader(context,
                PageHelper.BASE_URL_ZIP + slug + "/" + NetworkUtils.ZIP_FILE_NAME, slug, slug + ".zip");

        // Registered before the download starts, so a repeat call made while it runs is caught by
        // the check above.
        downloadTasks.put(slug, task);

        task.downloadAndUnzip(new ResourceDownloader.DownloadCallback() {
            @Override
            public void onSuccess(String slug) {

                if (listener != null) {
                    listener.onDownloadSucceeded();
                }
                // Removal frees the slug, so a later startDownload can fetch it again; the slug
                // here is the callback's own parameter, which shadows the outer one.
                if (downloadTasks.containsKey(slug)) {
                    downloadTasks.remove(slug);
                    Log.d(TAG, "on Download TaskSuccess:" + slug);
                } else {
                    Log.d(TAG, "onTaskSuccess: fail get task:" + slug);
                }
            }

            @Override
            public void onFailure(String slug, String message) {
                if (listener != null) {
                    listener.onDownloadFailed(message);
                }
                if (downloadTasks.containsKey(slug)) {
                    downloadTasks.remove(slug);
                    Log.d(TAG, "on Download Fail:" + slug);
                } else {
                    Log.d(TAG, "onTaskFail: fail get task:" + slug);
                }
            }
        });
    }

    public interface DownloadListener {

        void onDownloadSucceeded();

        void onDownloadFailed(String message);
    }

}
