package com.mitadex.color.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import com.mitadex.filler.FillerDataManager;

import java.io.File;

/**
 * Folders of the app's files, deleting them, and saving bitmaps as PNG files.
 */
public class StorageUtils {
    /**
     * The same root as FileUtils.getRootPath, where the pictures are unpacked.
     */
    public static String getRootDir(Context context) {
        return FileUtils.getRootPath(context);
    }

    /**
     * The app's internal files folder with a trailing slash, for caches such as textures.
     */
    public static String getBaseDir(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    public static void deleteDir(String dir) {
        deletePath(dir);
    }

    /**
     * Deletes a file, or a folder with everything in it. A missing path is ignored.
     */
    public static void deletePath(String path) {
        delete(new File(path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        try {
            FillerDataManager.saveBitmap(path, bitmap);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Saves the bitmap and hands the file to the media scanner, so that it shows in the album.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String path) {
        boolean saved = saveBitmap(bitmap, path);
        if (saved) {
            MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/png"}, null);
        }
        return saved;
    }
}
