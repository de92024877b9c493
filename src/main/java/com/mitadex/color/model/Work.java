/*
 * Holds one saved work's picture id, size, output image path and modification time, and orders
 * works newest first.
 */
package com.mitadex.color.model;

/**
 * A coloured picture saved on the device. Sorting puts the most recently modified work first.
 */
public class Work implements Comparable<Work> {
    String name;
    String rawId;
    int width;
    int height;
    private String outputPicPath;
    private long lastModified;

    public String getRawId() {
        return rawId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getOutputPicPath() {
        return outputPicPath;
    }

    public void setOutputPicPath(String outputPicPath) {
        this.outputPicPath = outputPicPath;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    @Override
    public int compareTo(Work other) {
        // The arguments are swapped to sort descending: a work at 200 against one at 100 gives
        // Long.compare(100, 200) = -1, so the newer one comes first. Long.compare also avoids the
        // overflow that subtracting longs could cause.
        return Long.compare(other.lastModified, lastModified);
    }
}
