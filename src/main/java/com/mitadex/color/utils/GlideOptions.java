package com.mitadex.color.utils;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options type that GlideRequests applies: RequestOptions of the app's own.
 */
public final class GlideOptions extends RequestOptions {
}
