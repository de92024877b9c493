package com.mitadex.color.network;

import com.mitadex.color.model.RemoteLog;
import com.mitadex.color.model.TagList;
import com.mitadex.color.model.TagPicList;
import com.mitadex.color.model.TextureList;

import io.reactivex.f_2;

import retrofit2.b.f;
import retrofit2.b.s;
import retrofit2.b.t;

/**
 * Paths resolve against PageHelper.BASE_URL in ApiClient. Calls to "/logs/" bypass the cache rules
 * in CacheInterceptor.
 */
public interface ApiService {
    @f(a = "/textures/list")
    f_2<TextureList> getTextures();

    /**
     * tag fills the path segment; page is sent as a query parameter.
     */
    @f(a = "/api/pages/{tag}")
    f_2<TagPicList> getTagPictures(@s(a = "tag") String tag, @t(a = "page") int page);

    @f(a = "/logs/")
    f_2<RemoteLog> getRemoteLog(@t(a = "event") String event, @t(a = "id") String id);

    @f(a = "/api/tags")
    f_2<TagList> getTags();
}
