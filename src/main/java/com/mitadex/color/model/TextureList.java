/*
 * Response model for a texture list with a message and an error code; toString prints the data
 * field under the label list.
 */
package com.mitadex.color.model;

import java.util.ArrayList;

public class TextureList {
    public ArrayList<Texture> data;
    public String message;
    public int error;

    @Override
    public String toString() {
        return "TextureList{" +
                "list=" + data +
                ", message='" + message + '\'' +
                ", error=" + error +
                '}';
    }
}
