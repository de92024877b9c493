package com.mitadex.color.model;

import java.io.Serializable;

/**
 * A picture category: its shown title, the slug the server knows it by, and an icon url (empty
 * when there is none).
 */
public class Category implements Serializable {
    private String title;
    private String slug;
    private String icon;

    public Category(String title, String slug, String icon) {
        this.title = title;
        this.slug = slug;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSlug() {
        return slug;
    }
}
