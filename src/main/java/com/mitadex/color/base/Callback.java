package com.mitadex.color.base;

/**
 * Reports the outcome of an operation: onSuccess or onFailure.
 */
public interface Callback {
    void onSuccess();

    void onFailure();
}
