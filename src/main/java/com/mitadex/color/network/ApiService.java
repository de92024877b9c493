/*
 * Declares the server endpoints for textures, tag pages, the tag list and remote logs, each
 * returned as an Observable of a Gson-parsed model.
 */
package com.mitadex.color.network;

import com.mitadex.color.model.RemoteLog;
import com.mitadex.color.model.TagList;
import com.mitadex.color.model.TagPicList;
import com.mitadex.color.model.TextureList;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {
    @GET(value = "/textures/list")
    Observable<TextureList> getTextures();

    /**
     * tag fills the {tag} path segment and page goes in the query, for example tag "x" with page 2
     * gives /api/pages/x?page=2.
     */
    @GET(value = "/api/pages/{tag}")
    Observable<TagPicList> getTagPictures(@Path(value = "tag") String tag, @Query(value = "page") int page);

    /**
     * CacheInterceptor matches this /logs prefix and forces these calls to the network.
     */
    @GET(value = "/logs/")
    Observable<RemoteLog> getRemoteLog(@Query(value = "event") String event, @Query(value = "id") String id);

    @GET(value = "/api/tags")
    Observable<TagList> getTags();
}
