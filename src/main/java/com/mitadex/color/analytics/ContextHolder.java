/*
 * Keeps a static Context slot, with a static init that takes a context.
 */
package com.mitadex.color.analytics;

import android.content.Context;

public class ContextHolder {
    private static Context appContext;

    public static void init(Context ctx) {
    }
}
