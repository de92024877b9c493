/*
 * Makes Glide's request manager hand out GlideRequest builders instead of plain RequestBuilder
 * ones, so chained calls keep the subclass type. as() creates the GlideRequest directly, and the
 * other overrides cast what RequestManager returns, which holds because RequestManager builds
 * those requests through as(). Options set on the manager are stored as GlideOptions.
 */
package com.mitadex.color.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideRequests extends RequestManager {

    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {

        // Uses the glide and context fields inherited from RequestManager; the typed builders
        // returned by the overrides below are created here.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }
    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    @Override
    public GlideRequest<Drawable> load(@Nullable Bitmap resourceBitmap) {
        return (GlideRequest<Drawable>) super.load(resourceBitmap);
    }

    @Override
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }


    @Override
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @Override
    public GlideRequest<Drawable> load(@Nullable Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @Override
    protected void setRequestOptions(RequestOptions options) {
        // Plain options are wrapped in GlideOptions before they are applied.
        if (options instanceof GlideOptions) {
            super.setRequestOptions(options);
        } else {
            // The given options are applied onto a fresh GlideOptions, and that new object is what
            // gets stored, not the caller's instance.
            super.setRequestOptions(new GlideOptions().apply(options));
        }
    }

}
