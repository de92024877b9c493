package com.mitadex.filler;

/**
 * Thrown when a picture's bitmaps can't make a FillerDrawable.
 */
public class FillerException extends Exception {
    public FillerException(String message) {
        super(message);
    }
}
