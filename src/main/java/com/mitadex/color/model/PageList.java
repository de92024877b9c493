/*
 * Gson target for one page response; PageHelper reads totalPages, list, message and error from
 * these package-private fields.
 */
package com.mitadex.color.model;

import java.util.ArrayList;

public class PageList {

    int totalPages;

    ArrayList<Page> list;
    String message;

    int error;

    @Override
    public String toString() {
        return "PageList{" +
                "list=" + list +
                ", message='" + message + '\'' +
                ", error=" + error +
                ", totalPages=" + totalPages +
                '}';
    }
}
