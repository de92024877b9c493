package com.mitadex.color.base;

/**
 * A presenter's life cycle: subscribe when its view starts, unsubscribe to drop pending work.
 */
public interface Callback {
    void subscribe();

    void unsubscribe();
}
