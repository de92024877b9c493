/*
 * Response model for one page of pictures: the list, a message, an error code, the total page
 * count and the total item count, all printed by toString.
 */
package com.mitadex.color.model;

import java.util.ArrayList;

public class TagPicList {
    public ArrayList<Pic> list;
    public String message;
    public int error;
    public int totalPages;
    public int total;

    @Override
    public String toString() {
        return "TagPicList{" +
                "list=" + list +
                ", message='" + message + '\'' +
                ", error=" + error +
                ", totalPages=" + totalPages +
                ", total=" + total +
                '}';
    }
}
