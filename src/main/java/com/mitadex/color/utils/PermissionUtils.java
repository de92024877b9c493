/*
 * Wraps the runtime permission check: hasPermission only reports whether a permission is granted,
 * while requestPermission also starts the system request when it is not.
 */
package com.mitadex.color.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {


    /**
     * Returns true only when already granted; false means a request is now pending and its answer
     * arrives later in the activity's result callback under requestCode.
     */
    public static boolean requestPermission(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
            // Permission is not granted
            return false;
        }
        return true;
    }

    public static boolean hasPermission(Context context, String permission) {
        if (ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
}
