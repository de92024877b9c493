package com.mitadex.color.model;

/**
 * One entry of the help screen: a title, a description and the asset path of its GIF.
 */
public class GuideItem {
    public String title;
    public String description;
    public String path;

    public GuideItem(String title, String description, String path) {
        this.title = title;
        this.description = description;
        this.path = path;
    }
}
