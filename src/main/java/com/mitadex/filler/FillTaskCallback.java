package com.mitadex.filler;

/**
 * The type of the callback a FillTask may carry; it is not saved with the task.
 */
public interface FillTaskCallback {
}
