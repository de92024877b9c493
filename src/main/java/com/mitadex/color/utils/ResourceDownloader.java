/*
 * Downloads one zip archive into the zipfiles folder under the app's root path, unpacks it into
 * unzipfiles/<folderName>, then reports to a callback. downloadZip does the download lazily inside
 * an Observable; downloadAndUnzip subscribes to it on the io scheduler, unzips in a map step on
 * that same thread and switches to the main thread for the callback and analytics. The static
 * helpers build the same unpacked-folder paths for readers, plus a time-stamped picture path.
 */
package com.mitadex.color.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mitadex.color.analytics.Analytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

public class ResourceDownloader {

    private static final String TAG = "p";
    private Context context;
    private String downloadUrl;
    private String zipFileName;
    private String folderName;
    /**
     * Set in the constructor, so the reported download time also counts any delay before
     * downloadAndUnzip is called.
     */
    private long startTime;

    public interface DownloadCallback {
        void onSuccess(String fileName);

        void onFailure(String fileName, String message);
    }

    public ResourceDownloader(Context context, String url, String folderName, String zipFileName) {
        this.context = context;
        this.downloadUrl = url;
        this.zipFileName = zipFileName;
        this.folderName = folderName;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Callbacks run on the main thread. A download or unzip failure reaches onFailure.
     */
    public void downloadAndUnzip(final DownloadCallback callback) {
        downloadZip()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String zipFileDir) throws Exception {
                        // An empty directory is turned into an exception so it takes the same
                        // failure path as a download error.
                        if (TextUtils.isEmpty(zipFileDir)) {
                            throw new Exception("Fail unzip files for:" + folderName);
                        }
                        try {
                            // The target folder is built the same way as getUnzipDir, so the path
                            // getters below point at what is unpacked here.
                            FileUtils.unzip(zipFileDir + "/" + zipFileName, FileUtils.getRootPath(context) + "unzipfiles/" + folderName);
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                        return true;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean success) {
                        // Whole seconds since construction, truncated: 12,500 ms is logged as 12.
                        Analytics.logEventWithParams("download_category", "download_total_time",
                                String.valueOf((int) ((System.currentTimeMillis() - startTime) / 1000L)));
                        if (callback != null) {
                            // The callback receives the folder name, not a path; callers turn it
                            // into paths with the static getters.
                            callback.onSuccess(folderName);
                        }


                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Log.d(TAG, "accept: exception:" + throwable.getMessage());


                        // Any failure, whether from the download, an empty directory or the unzip,
                        // is logged once with the folder name.
                        Analytics.logEventWithParams("download_category", "fail_download",
                                folderName);
                        if (callback != null) {
                            callback.onFailure(folderName, throwable.getMessage());
                        }
                    }
                });
    }

    public Observable<String> downloadZip() {
        // Nothing runs until something subscribes; without subscribeOn the download runs on the
        // subscribing thread.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String zipDir = FileUtils.getRootPath(context) + "zipfiles";

                boolean success = false;
                try {
                    // A false result and an exception from the downloader both end as the same
                    // exception naming the folder, so the cause of a thrown error is only printed.
                    success = FileDownloader.download(downloadUrl, zipDir, zipFileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!success) {
                    throw new Exception("Fail download zip file for :" + folderName);
                } else {
                    return zipDir;
                }

            }
        });
    }

    public static String getPictureFilePath(Context context) {
        // Two calls within the same second return the same path.
        String sFormat = "yyyy-MM-dd_HH:mm:ss";
        SimpleDateFormat dateFormat = new SimpleDateFormat(sFormat);
        Date curDate = new Date(System.currentTimeMillis());
        String filestamp =  dateFormat.format(curDate);
        filestamp += ".png";
        // mkdir creates just this last folder, so the root path must already exist; its result is
        // not checked.
        File dir = new File(FileUtils.getRootPath(context) +"mitadex/");
        if(!dir.exists()) {
            dir.mkdir();
        }
        return FileUtils.getRootPath(context) + "mitadex/"+ filestamp;
    }

    /**
     * Each folder holds the raw, map, output, task and work files, whose paths the getters below
     * build.
     */
    public static String getUnzipDir(Context context, String folderName) {
        // Each getter below appends one fixed name to this folder, e.g. folder cat gives the root
        // path followed by unzipfiles/cat/raw.
        return FileUtils.getRootPath(context) + "unzipfiles/" + folderName;
    }

    public static String getRawPath(Context context, String folderName) {
        return getUnzipDir(context, folderName) + "/raw";
    }

    public static String getMapPath(Context context, String folderName) {
        return getUnzipDir(context, folderName) + "/map";
    }

    public static String getOutputPath(Context context, String folderName) {
        return getUnzipDir(context, folderName) + "/output";
    }


    public static String getTaskPath(Context context, String folderName) {
        return getUnzipDir(context, folderName) + "/task";
    }

    public static String getWorkPath(Context context, String folderName) {
        return getUnzipDir(context, folderName) + "/work";
    }

}
