/*
 * Callback interface with one completion method, registered on a FillTaskStore through
 * setCallback.
 */
package com.mitadex.filler;

public interface FillCallback {
    void onComplete();
}
