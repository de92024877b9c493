/*
 * Glide application module. Glide calls applyOptions while building its instance, so the log level
 * set there applies to all later image loads.
 */
package com.mitadex.color.utils;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.GlideBuilder;

/**
 * Sets Glide's log level to verbose.
 */
public class AppGlideEx extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setLogLevel(Log.VERBOSE);
    }
}
