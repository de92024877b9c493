/*
 * Loads, caches and saves the bitmaps and fill tasks of one artwork key. load runs loadData on a
 * dedicated loading thread and posts its callbacks to the main thread; store updates the cache at
 * once and writes files on a separate saving thread, so saves run one at a time in posting order
 * and never hold up loading. The cache is a synchronized WeakHashMap, so an entry lasts only while
 * its key string is strongly reachable elsewhere. File paths come from ResourceDownloader, and
 * bitmaps are saved as PNG and decoded mutable.
 */
package com.mitadex.filler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mitadex.color.AppEx;
import com.mitadex.color.feature.works.WorkRepository;
import com.mitadex.color.utils.ResourceDownloader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A manager to load, cache and save filler data.
 */
public class FillerDataManager {
    public static final String TAG = "e";
    private HandlerThread loadThread;
    private Handler loadHandler;

    private HandlerThread saveThread;
    private Handler saveHandler;
    /**
     * Weak keys let entries vanish without evict once no one holds the key string.
     */
    private Map<String, FillerData> cache;

    private Context context;
    private Handler mainHandler;

    public interface LoadCallback {
        void showLoading();
        void onLoaded(FillerData data);

        void onError(Throwable error);
    };

    public static FillerDataManager instance;

    /**
     * Lazy and unsynchronized, so the first call should come from a single thread; the two threads
     * it starts are never stopped in this class.
     */
    public static FillerDataManager getInstance() {
        if (instance == null) {
            instance = new FillerDataManager();
        }
        return instance;
    }

    private FillerDataManager() {
        loadThread = new HandlerThread("data-loading");
        loadThread.start();

        loadHandler = new Handler(loadThread.getLooper());

        saveThread = new HandlerThread("data-saving");
        saveThread.start();

        saveHandler = new Handler(saveThread.getLooper());
        cache = Collections.synchronizedMap(new WeakHashMap<String, FillerData>());
        context = AppEx.getContext();
        mainHandler = new Handler(context.getMainLooper());
    }

    public FillerData getCached(String key) {
        return cache.get(key);
    }

    public void evict(String key) {
        // Null or empty keys are ignored.
        if (!TextUtils.isEmpty(key)) {
            if (cache.containsKey(key)) cache.remove(key);
        }
    }

    public Bitmap getWorkBitmap(String key) {
        FillerData data = getCached(key);
        if (data == null) return null;
        return data.getWorkBitmap();
    }

    /**
     * Callbacks always run on the main thread, with showLoading posted before the load begins.
     */
    public void load(String key, LoadCallback callback) {
        // showLoading is posted to the main queue before the load is queued, and onLoaded is
        // posted to the same queue later, so showLoading always runs first.
        if (callback != null) mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.showLoading();
            }
        });

        loadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FillerData data = loadData(key);
                    if (callback != null) mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.onLoaded(data);
                        }
                    });

                    // The cache entry is written after onLoaded is posted, so onLoaded can run
                    // before it exists and should use its argument rather than getCached.
                    cache.put(key, data);
                } catch (Throwable throwable) {
                    if (callback != null) mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(throwable);
                        }
                    });
                }
            }
        });
    }

    /**
     * Map and raw bitmap errors propagate to the caller; output and tasks are optional and stay
     * null on failure; the work bitmap is never loaded here.
     */
    public FillerData loadData(String key) throws IOException {
        FillerData data = new FillerData(key);
        data.setMapBitmap(loadMapBitmap(key));
        data.setRawBitmap(loadRawBitmap(key));
        try {
            data.setOutputBitmap(loadOutputBitmap(key));
            data.setTasks(loadTasks(key));
        }catch (Exception e) {
            // ignore.
        }
        return data;
    }

    /**
     * The cache gets the same data object without copying, so changes made before the saving
     * thread runs are what get written.
     */
    public void store(String key, FillerData data) {
        cache.put(key, data);

        saveHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The work is registered before any file is written; an exception at any step
                    // skips the remaining writes and is only logged.
                    WorkRepository.getInstance().addOrUpdateWork(key);
                    if (data.getOutputBitmap() != null) {
                        saveBitmap(ResourceDownloader.getOutputPath(context, key), data.getOutputBitmap());
                    }

                    if (data.getTasks() != null) {
                        String file = ResourceDownloader.getTaskPath(context, key);
                        saveTasks(file, data.getTasks());
                    }

                    if (data.getWorkBitmap() != null) {
                        saveBitmap(ResourceDownloader.getWorkPath(context, key), data.getWorkBitmap());
                    }

                    Log.d(TAG, "Filler data saving... done!");
                } catch (Exception e) {
                    Log.e(TAG, "Filler data saving... Failed.");
                    e.printStackTrace();
                }
            }
        });
    }

    public Bitmap loadMapBitmap(String key) throws IOException {
        String file = ResourceDownloader.getMapPath(context, key);
        // Sample size 2 halves each side: a 2048x2048 map decodes to 1024x1024.
        return decodeBitmap(file, 2);
    }

    public Bitmap loadRawBitmap(String key) throws IOException {
        String file = ResourceDownloader.getRawPath(context, key);


        Bitmap bitmap = null;
        try {
            // SVG rendering is tried first; on failure the error is logged and the file is decoded
            // as a raster image at full size.
            bitmap = renderSvg(file);
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (bitmap == null) bitmap = decodeBitmap(file, 1);
        return bitmap;
    }

    private Bitmap loadOutputBitmap(String key) {
        String file = ResourceDownloader.getOutputPath(context, key);
        Bitmap bitmap = null;

        try {
            // Returns null when the file is missing or cannot be decoded.
            bitmap = decodeBitmap(file, 1);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private ArrayList<FillTask> loadTasks(String key) throws IOException {
        String file = ResourceDownloader.getTaskPath(context, key);
        File taskFile = new File(file);
        // A missing file yields null, not an empty list.
        if (!taskFile.exists()) return null;
        try (BufferedReader reader = new BufferedReader(new FileReader(taskFile))) {
            Type type = new TypeToken<ArrayList<FillTask>>(){}.getType();
            return new Gson().fromJson(reader, type);
        }
    }

    private void saveTasks(String taskPath, ArrayList<FillTask> tasks) throws IOException {
        // An empty list is written too, so an earlier task file does not outlive its tasks.
        if (tasks == null) return;
        Type type = new TypeToken<ArrayList<FillTask>>(){}.getType();
        String json = new Gson().toJson(tasks, type);
        // FileWriter truncates any existing file before writing.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(taskPath))) {
            writer.write(json);
        }
    }

    /**
     * A missing file throws FileNotFoundException; data BitmapFactory cannot decode returns null.
     * inMutable lets callers draw onto the result.
     */
    public static Bitmap decodeBitmap(String filePath, int sample) throws IOException {
        File file = new File(filePath);
        BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
        input.close();
        return bitmap;
    }

    public static void saveBitmap(String file, Bitmap bitmap) throws Exception{
        if (bitmap == null) {
            throw new Exception("Bitmap can't be null");
        }
        FileOutputStream output = new FileOutputStream(file);
        // PNG is lossless, so the quality argument has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        output.close();
    }

    /**
     * The bitmap takes the drawable's intrinsic size; a zero or negative size makes createBitmap
     * throw IllegalArgumentException, which loadRawBitmap catches.
     */
    public static Bitmap renderSvg(String path) {
        com.pixplicity.sharp.Sharp svg = com.pixplicity.sharp.Sharp.loadFile(new File(path));
        Drawable svgDrawable = svg.getDrawable();
        Point size = new Point(svgDrawable.getIntrinsicWidth(), svgDrawable.getIntrinsicHeight());
        int targetWidth = size.x;
        int targetHeight = size.y;
        Bitmap bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(bitmap);
        svgDrawable.setBounds(0, 0, targetWidth, targetHeight);
        svgDrawable.draw(mCanvas);
        return bitmap;
    }
}
