/*
 * Declares what a fill engine offers for FillTask work: paired start, continue and end calls for
 * strokes and fast fills, single fills and dots, commit and flush, undo and redo with their
 * counts, and access to the task list, the output and preview bitmaps and pixel colors.
 */
package com.mitadex.filler;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface FillTaskStore {
    void setBrushMask(Bitmap mask);
    Bitmap getOutputBitmap();

    int[] clampPoint(int x, int y);

    void setCallback(FillCallback callback);

    void startStroke(FillTask task, boolean asLast);

    void addDot(FillTask task);

    void startFastFill(FillTask task, boolean toFlush);

    void fill(FillTask task, boolean toFlush);

    void setTasks(ArrayList<FillTask> tasks);
    ArrayList<FillTask> getTasks();
    void clearTasks();

    void endStroke();
    void continueStroke(int x, int y, boolean flush);

    void commit();
    void flush();

    void endFastFill();

    void undo();
    void redo();

    void reset();

    void release();

    Bitmap getPreviewBitmap();
    int getColorAt(int x, int y);

    void continueFastFill(int x, int y, boolean toFlush);

    int getUndoCount();
    int getRedoCount();
}
