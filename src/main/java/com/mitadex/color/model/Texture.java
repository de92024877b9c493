package com.mitadex.color.model;

/**
 * A texture from the server's list (url and previewUrl are paths under PageHelper.BASE_URL), or
 * one bundled under assets/textures, whose id is its file name.
 */
public class Texture {
    private String id;
    private String url;
    private String previewUrl;
    private transient boolean builtIn;

    public Texture(String id) {
        this.id = id;
    }

    public Texture(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public void setBuiltIn(boolean builtIn) {
        this.builtIn = builtIn;
    }
}
