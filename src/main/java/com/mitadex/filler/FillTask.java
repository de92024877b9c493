/*
 * Describes one fill operation, with its start pixel, area index, color or texture, fill type and
 * mode, plus stroke settings, as a value handed to FillTaskStore and saved as JSON. callback and
 * texture are transient, so Gson skips them when FillerDataManager writes the task list and
 * reloaded tasks have them null. copy clones the identifying and fill fields, while equals and
 * hashCode match tasks by area, color, type and texture identity.
 */
package com.mitadex.filler;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.ArrayList;

public class FillTask {
    int startX;
    int startY;

    public FillTask(int x, int y){
        startX = x;
        startY = y;
    }

    int areaIndex;
    /**
     * transient keeps the callback out of the saved JSON.
     */
    transient FillTaskCallback callback;

    int color;
    transient Bitmap texture;
    int type;
    int mode = 0;
    String material = "oil";
    ArrayList<PointF> points;
    int brushSize = 2;
    int tolerance = 10;

    @Override
    public String toString(){
        StringBuffer buffer = new StringBuffer();
        buffer.append("FillTask#{\n");
        buffer.append("areaIndex: " + areaIndex + "\n");
        buffer.append("type: " + type + "\n");
        buffer.append("color: " + color + "\n");
        buffer.append("texture: " + texture + "\n");
        buffer.append("}\n");
        return buffer.toString();
    }

    /**
     * The copy shares the texture and callback references and leaves material, points and
     * brushSize at their defaults.
     */
    public FillTask copy(){
        FillTask task = new FillTask(startX, startY);

        task.areaIndex = areaIndex;
        task.callback = callback;
        task.color = color;
        task.texture = texture;
        task.type = type;
        task.mode = mode;
        task.tolerance = tolerance;

        return task;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof FillTask)) return false;
        FillTask fillTask = (FillTask) o;
        // Only solid fills can be equal. Textures are compared by reference.
        return (
                ColorActivity.FILL_TYPE_PURE_LIGHT == type
                && areaIndex == fillTask.areaIndex
                && color == fillTask.color
                && type == fillTask.type
                && texture == fillTask.texture
        );
    }

    @Override
    public int hashCode() {
        // identityHashCode matches the reference comparison of textures, so tasks that are equal
        // always get the same hash.
        return java.util.Objects.hash(areaIndex, color, type, System.identityHashCode(texture));
    }

}
