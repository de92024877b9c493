package com.mitadex.color.utils;

import android.content.Context;

import com.bumptech.glide.f_2;

/**
 * Overrides the a hook to pass the fixed value 2 to the builder.
 */
public class AppGlideEx extends com.bumptech.glide.c.a_2 {
    @Override
    public void a(Context context, f_2 builder) {
        builder.a(2);
    }
}
