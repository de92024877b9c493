package com.mitadex.color.model;

/**
 * One picture of a category page, filled by Gson from the server's page JSON. A blocked picture
 * is locked until a rewarded video is watched.
 */
public class Pic {
    private String rawId;
    private String thumbnailUrl;
    private int width;
    private int height;
    private boolean block;

    public String getRawId() {
        return rawId;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isBlock() {
        return block;
    }
}
