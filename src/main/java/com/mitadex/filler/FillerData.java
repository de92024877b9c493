/*
 * Mutable holder for one artwork's bitmaps and fill task list, filled by
 * FillerDataManager.loadData and written back by its store method. The map bitmap is decoded at
 * half size, the raw one rendered from SVG or decoded, output and tasks stay null when nothing was
 * saved or they fail to load, and the work bitmap is set only by callers before store writes it.
 */
package com.mitadex.filler;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class FillerData {
    private Bitmap rawBitmap;
    private Bitmap mapBitmap;
    private Bitmap workBitmap;

    private Bitmap outputBitmap;

    /**
     * Null when no task file exists or it fails to parse.
     */
    private ArrayList<FillTask> tasks;

    /**
     * Set only by the constructor; no getter reads it and toString leaves it out.
     */
    private String key;

    public FillerData(String key) {
        this.key = key;
    }

    public Bitmap getRawBitmap() {
        return rawBitmap;
    }

    public void setRawBitmap(Bitmap rawBitmap) {
        this.rawBitmap = rawBitmap;
    }

    public Bitmap getMapBitmap() {
        return mapBitmap;
    }

    public void setMapBitmap(Bitmap mapBitmap) {
        this.mapBitmap = mapBitmap;
    }

    public Bitmap getWorkBitmap() {
        return workBitmap;
    }

    public void setWorkBitmap(Bitmap workBitmap) {
        this.workBitmap = workBitmap;
    }

    public Bitmap getOutputBitmap() {
        return outputBitmap;
    }

    public void setOutputBitmap(Bitmap outputBitmap) {
        this.outputBitmap = outputBitmap;
    }

    public ArrayList<FillTask> getTasks() {
        return tasks;
    }

    public void setTasks(ArrayList<FillTask> tasks) {
        this.tasks = tasks;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("FillerData(\n");
        buffer.append("raw: "  + rawBitmap + "\n");
        buffer.append("map: " + mapBitmap + "\n");
        buffer.append("output: " + outputBitmap + "\n");
        buffer.append("work: " + workBitmap+ "\n");
        buffer.append("tasks: " + tasks + "\n");

        buffer.append(")\n");
        return buffer.toString();
    }
}
