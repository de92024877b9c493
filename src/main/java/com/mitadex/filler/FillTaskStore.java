package com.mitadex.filler;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Keeps a bitmap being filled together with its ordered list of fill tasks, with undo and redo.
 */
public interface FillTaskStore {
    void setBitmap(Bitmap bitmap);
    Bitmap getBitmap();

    int[] getPixelsAt(int x, int y);

    void setCallback(FillCallback callback);

    void insertTask(FillTask task, boolean asLast);

    void addTask(FillTask task);

    void removeTask(FillTask task, boolean toFlush);

    void updateTask(FillTask task, boolean toFlush);

    void setTasks(ArrayList<FillTask> tasks);
    ArrayList<FillTask> getTasks();
    void clearTasks();

    void prepare();
    void fillAt(int startX, int startY, boolean flush);

    void commit();
    void flush();

    void recycle();

    void undo();
    void redo();

    void reset();

    void release();

    Bitmap getPreviewBitmap();
    int getAreaIndex(int x, int y);

    void paintArea(int id, int color, boolean replaceColor);

    int getWidth();
    int getHeight();
}
