package com.mitadex.color.model;

import java.util.ArrayList;

/**
 * Plain holder for a category list with a message and an error code; toString prints all three for
 * logging.
 */
public class CategoryList {
    public ArrayList<Category> list;
    public String message;

    public int error;

    @Override
    public String toString() {
        return "CategoryList{" +
                "list=" + list +
                ", message='" + message + '\'' +
                ", error=" + error +
                '}';
    }
}
