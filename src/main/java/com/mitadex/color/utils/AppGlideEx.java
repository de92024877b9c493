package com.mitadex.color.utils;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;

/**
 * Overrides the a hook to pass the fixed value 2 to the builder.
 */
public class AppGlideEx extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setLogLevel(2);
    }
}
