/*
 * Response model for a list of TagTrans entries with a message and an error code, all printed by
 * toString.
 */
package com.mitadex.color.model;

import java.util.ArrayList;

public class TagList {
    public ArrayList<TagTrans> list;
    public String message;
    public int error;

    @Override
    public String toString() {
        return "TagList{" +
                "list=" + list +
                ", message='" + message + '\'' +
                ", error=" + error +
                '}';
    }
}
