package com.mitadex.filler;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The colouring engine and its picture: a colour layer under the line art. The region map gives
 * every region one colour; lines and anything dark or transparent in it belong to no region.
 * Every coordinate here, of tasks and of calls, is a pixel of the region map (half the line art's
 * size), which is also this drawable's intrinsic size; the line art is drawn over it at full
 * resolution.
 * <p>
 * The colour layer is the base layer (the saved output, or blank once saved tasks are restored)
 * with the tasks drawn over it in order, so undo draws the list again without its last task.
 * A brush stroke (startStroke, continueStroke, endStroke) and a fast fill (startFastFill,
 * continueFastFill, endFastFill) are in progress until their last call; reset and clearTasks drop
 * a stroke in progress.
 */
public class FillerDrawable extends Drawable implements FillTaskStore {
    private static final int NO_REGION = 0;

    private final Bitmap raw;
    private final int width;
    private final int height;
    private final int[] regionOf;
    private final int[] base;
    private final int[] pixels;
    private final Bitmap output;
    private Map<Integer, int[]> regions;

    private final ArrayList<FillTask> tasks = new ArrayList<>();
    private final ArrayList<FillTask> undone = new ArrayList<>();
    private FillTask stroke;
    private FillTask fastFill;
    private int fastFillRegion;

    private int[] maskAlpha;
    private int maskSize;
    private Bitmap texture;
    private int[] texels;
    private FillCallback callback;

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * output may be null for a picture not coloured yet; one of another size is scaled to the map.
     */
    public FillerDrawable(Resources resources, Bitmap raw, Bitmap map, Bitmap output) throws FillerException {
        if (raw == null || map == null) {
            throw new FillerException("The picture's line art or region map is missing");
        }
        this.raw = raw;
        width = map.getWidth();
        height = map.getHeight();
        regionOf = new int[width * height];
        map.getPixels(regionOf, 0, width, 0, 0, width, height);
        for (int i = 0; i < regionOf.length; i++) {
            int c = regionOf[i];
            boolean inRegion = Color.alpha(c) >= 128 && Color.red(c) + Color.green(c) + Color.blue(c) > 120;
            regionOf[i] = inRegion ? c | 0xFF000000 : NO_REGION;
        }
        base = new int[width * height];
        if (output != null) {
            Bitmap scaled = output.getWidth() == width && output.getHeight() == height
                    ? output : Bitmap.createScaledBitmap(output, width, height, false);
            scaled.getPixels(base, 0, width, 0, 0, width, height);
        }
        pixels = base.clone();
        this.output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        this.output.setPixels(pixels, 0, width, 0, 0, width, height);
        // Darken keeps the colours under a transparent or a white line-art background.
        linePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
    }

    // ---- FillTaskStore ----

    /**
     * The brush's stamp: its alpha channel, stretched over the brush's width.
     */
    @Override
    public void setBrushMask(Bitmap mask) {
        if (mask == null) {
            maskAlpha = null;
            return;
        }
        maskSize = Math.min(mask.getWidth(), mask.getHeight());
        maskAlpha = new int[maskSize * maskSize];
        mask.getPixels(maskAlpha, 0, maskSize, 0, 0, maskSize, maskSize);
        for (int i = 0; i < maskAlpha.length; i++) {
            maskAlpha[i] = maskAlpha[i] >>> 24;
        }
    }

    /**
     * A copy of the colour layer.
     */
    @Override
    public Bitmap getOutputBitmap() {
        return output.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    public int[] clampPoint(int x, int y) {
        return new int[]{clamp(x, width), clamp(y, height)};
    }

    @Override
    public void setCallback(FillCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts a brush stroke at the task's start point, inside the region found there.
     */
    @Override
    public void startStroke(FillTask task, boolean asLast) {
        task.areaIndex = regionAt(task.startX, task.startY);
        task.points = new ArrayList<>();
        task.points.add(new PointF(task.startX, task.startY));
        stroke = task;
        if (asLast) {
            tasks.add(task);
            apply(task);
        } else {
            tasks.add(0, task);
            rebuild();
        }
        flush();
    }

    /**
     * A brush dot, done at once.
     */
    @Override
    public void addDot(FillTask task) {
        task.areaIndex = regionAt(task.startX, task.startY);
        task.points = new ArrayList<>();
        task.points.add(new PointF(task.startX, task.startY));
        done(task);
    }

    /**
     * A fast fill ends here.
     */
    @Override
    public void startFastFill(FillTask task, boolean toFlush) {
        fastFill = task;
        fastFillRegion = NO_REGION;
        continueFastFill(task.startX, task.startY, toFlush);
    }

    /**
     * Fills the region under the task's start point, unless it is no region or its last fill is
     * the same solid colour.
     */
    @Override
    public void fill(FillTask task, boolean toFlush) {
        task.areaIndex = regionAt(task.startX, task.startY);
        if (task.areaIndex == NO_REGION || task.equals(lastTaskOf(task.areaIndex))) {
            return;
        }
        tasks.add(task);
        undone.clear();
        apply(task);
        if (toFlush) {
            flush();
            notifyComplete();
        }
    }

    /**
     * Restores saved tasks: the loaded colour layer is what they drew, so they are drawn again
     * over a blank layer when undo needs it.
     */
    @Override
    public void setTasks(ArrayList<FillTask> tasks) {
        this.tasks.clear();
        this.tasks.addAll(tasks);
        undone.clear();
        Arrays.fill(base, 0);
    }

    @Override
    public ArrayList<FillTask> getTasks() {
        return new ArrayList<>(tasks);
    }

    @Override
    public void clearTasks() {
        reset();
    }

    /**
     * Ends the brush stroke in progress.
     */
    @Override
    public void endStroke() {
        if (stroke != null) {
            stroke = null;
            undone.clear();
            notifyComplete();
        }
    }

    /**
     * Continues the brush stroke to (x, y).
     */
    @Override
    public void continueStroke(int x, int y, boolean flush) {
        if (stroke == null) {
            return;
        }
        PointF from = stroke.points.get(stroke.points.size() - 1);
        PointF to = new PointF(x, y);
        stroke.points.add(to);
        drawSegment(stroke, from, to);
        if (flush) {
            flush();
        }
    }

    @Override
    public void commit() {
        flush();
    }

    @Override
    public void flush() {
        output.setPixels(pixels, 0, width, 0, 0, width, height);
        invalidateSelf();
    }

    /**
     * Ends the fast fill in progress.
     */
    @Override
    public void endFastFill() {
        if (fastFill != null) {
            fastFill = null;
            notifyComplete();
        }
    }

    @Override
    public void undo() {
        if (tasks.isEmpty() || stroke != null) {
            return;
        }
        undone.add(tasks.remove(tasks.size() - 1));
        rebuild();
        flush();
        notifyComplete();
    }

    @Override
    public void redo() {
        if (undone.isEmpty() || stroke != null) {
            return;
        }
        FillTask task = undone.remove(undone.size() - 1);
        tasks.add(task);
        apply(task);
        flush();
        notifyComplete();
    }

    /**
     * Drops the brush stroke in progress.
     */
    @Override
    public void reset() {
        if (stroke != null) {
            // By identity: FillTask.equals never matches a brush task, not even itself.
            tasks.remove(indexOf(stroke));
            stroke = null;
            rebuild();
            flush();
        }
        fastFill = null;
    }

    @Override
    public void release() {
        output.recycle();
        regions = null;
    }

    /**
     * The finished picture at the line art's size.
     */
    @Override
    public Bitmap getPreviewBitmap() {
        Bitmap preview = Bitmap.createBitmap(raw.getWidth(), raw.getHeight(), Bitmap.Config.ARGB_8888);
        drawPicture(new Canvas(preview), new Rect(0, 0, raw.getWidth(), raw.getHeight()));
        return preview;
    }

    /**
     * The colour shown at the point, or 0 where nothing is painted.
     */
    @Override
    public int getColorAt(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return 0;
        }
        int color = pixels[y * width + x];
        return Color.alpha(color) == 0 ? 0 : color | 0xFF000000;
    }

    /**
     * Fills the region at (x, y) as the fast fill's first task did, once per region crossed.
     */
    @Override
    public void continueFastFill(int x, int y, boolean toFlush) {
        if (fastFill == null) {
            return;
        }
        FillTask task = fastFill.copy();
        task.startX = clamp(x, width);
        task.startY = clamp(y, height);
        int region = regionAt(task.startX, task.startY);
        if (region == NO_REGION || region == fastFillRegion) {
            return;
        }
        fastFillRegion = region;
        fill(task, toFlush);
    }

    /**
     * The number of tasks undo can take back.
     */
    @Override
    public int getUndoCount() {
        return stroke == null ? tasks.size() : tasks.size() - 1;
    }

    /**
     * The number of tasks redo can bring back.
     */
    @Override
    public int getRedoCount() {
        return undone.size();
    }

    // ---- Drawable ----

    @Override
    public void draw(Canvas canvas) {
        drawPicture(canvas, getBounds());
    }

    private void drawPicture(Canvas canvas, Rect rect) {
        paint.setColor(Color.WHITE);
        canvas.drawRect(rect, paint);
        canvas.drawBitmap(output, null, rect, paint);
        canvas.drawBitmap(raw, null, rect, linePaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    // ---- painting ----

    private void done(FillTask task) {
        tasks.add(task);
        undone.clear();
        apply(task);
        flush();
        notifyComplete();
    }

    private void notifyComplete() {
        if (callback != null) {
            callback.onComplete();
        }
    }

    private void rebuild() {
        System.arraycopy(base, 0, pixels, 0, pixels.length);
        for (FillTask task : tasks) {
            apply(task);
        }
    }

    private void apply(FillTask task) {
        if (task.type == ColorActivity.FILL_TYPE_OIL) {
            for (int i = 0; i < task.points.size(); i++) {
                drawSegment(task, task.points.get(i == 0 ? 0 : i - 1), task.points.get(i));
            }
        } else {
            fillRegion(task);
        }
    }

    private int indexOf(FillTask task) {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (tasks.get(i) == task) {
                return i;
            }
        }
        throw new IllegalStateException("Task not in the list");
    }

    private FillTask lastTaskOf(int region) {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            if (tasks.get(i).areaIndex == region) {
                return tasks.get(i);
            }
        }
        return null;
    }

    /**
     * Solid (type 1), a vertical linear gradient (2) or a radial gradient from the region's centre
     * (3), light to the task's colour as ColorView draws them; a texture is tiled over the colour.
     */
    private void fillRegion(FillTask task) {
        int[] indices = regionPixels(task.areaIndex);
        if (indices == null) {
            return;
        }
        int left = width, top = height, right = 0, bottom = 0;
        for (int i : indices) {
            left = Math.min(left, i % width);
            right = Math.max(right, i % width);
            top = Math.min(top, i / width);
            bottom = Math.max(bottom, i / width);
        }
        int color = task.color | 0xFF000000;
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        hsl[2] = hsl[2] + (1 - hsl[2]) * 0.95f;
        int light = ColorUtils.HSLToColor(hsl);
        float centerX = (left + right) / 2f;
        float centerY = (top + bottom) / 2f;
        float radius = Math.max(1f, Math.max(right - left, bottom - top) / 2f);
        int[] tile = texels(task.texture);
        for (int i : indices) {
            int x = i % width;
            int y = i / width;
            int c = color;
            if (task.type == ColorActivity.FILL_TYPE_LINEAR_GRADIENT) {
                c = ColorUtils.blendARGB(light, color, Math.min(1f, (y - top) / Math.max(1f, bottom - top) / 0.5f));
            } else if (task.type == ColorActivity.FILL_TYPE_RADIAL_GRADIENT) {
                float distance = (float) Math.hypot(x - centerX, y - centerY);
                c = ColorUtils.blendARGB(light, color, Math.min(1f, distance / radius / 0.8f));
            }
            if (tile != null) {
                int texel = tile[(y % task.texture.getHeight()) * task.texture.getWidth() + x % task.texture.getWidth()];
                c = Color.rgb(Color.red(c) * Color.red(texel) / 255, Color.green(c) * Color.green(texel) / 255,
                        Color.blue(c) * Color.blue(texel) / 255);
            }
            pixels[i] = c;
        }
    }

    private int[] texels(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        if (bitmap != texture) {
            texture = bitmap;
            texels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(texels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        return texels;
    }

    /**
     * Stamps the brush along the segment, every half radius, inside the stroke's region. The
     * brush's radius is a tenth of the task's tolerance.
     */
    private void drawSegment(FillTask task, PointF from, PointF to) {
        if (task.areaIndex == NO_REGION) {
            return;
        }
        float radius = Math.max(1f, task.tolerance / 10f);
        float length = (float) Math.hypot(to.x - from.x, to.y - from.y);
        int steps = Math.max(1, (int) Math.ceil(length / (radius / 2)));
        for (int s = 0; s <= steps; s++) {
            stamp(task, from.x + (to.x - from.x) * s / steps, from.y + (to.y - from.y) * s / steps, radius);
        }
    }

    private void stamp(FillTask task, float cx, float cy, float radius) {
        int color = task.color | 0xFF000000;
        for (int y = (int) Math.floor(cy - radius); y <= Math.ceil(cy + radius); y++) {
            for (int x = (int) Math.floor(cx - radius); x <= Math.ceil(cx + radius); x++) {
                if (x < 0 || y < 0 || x >= width || y >= height || regionOf[y * width + x] != task.areaIndex) {
                    continue;
                }
                int coverage = coverage(x - cx, y - cy, radius);
                if (coverage > 0) {
                    int i = y * width + x;
                    pixels[i] = over(pixels[i], color, coverage);
                }
            }
        }
    }

    private int coverage(float dx, float dy, float radius) {
        if (maskAlpha == null) {
            return dx * dx + dy * dy <= radius * radius ? 255 : 0;
        }
        int mx = (int) ((dx + radius) / (2 * radius) * maskSize);
        int my = (int) ((dy + radius) / (2 * radius) * maskSize);
        if (mx < 0 || my < 0 || mx >= maskSize || my >= maskSize) {
            return 0;
        }
        return maskAlpha[my * maskSize + mx];
    }

    /**
     * An opaque colour laid over dst with the given coverage (0 to 255).
     */
    private static int over(int dst, int color, int coverage) {
        float a = coverage / 255f;
        float dstA = Color.alpha(dst) / 255f * (1 - a);
        float outA = a + dstA;
        return Color.argb(Math.round(outA * 255),
                Math.round((Color.red(color) * a + Color.red(dst) * dstA) / outA),
                Math.round((Color.green(color) * a + Color.green(dst) * dstA) / outA),
                Math.round((Color.blue(color) * a + Color.blue(dst) * dstA) / outA));
    }

    private int regionAt(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return NO_REGION;
        }
        return regionOf[y * width + x];
    }

    /**
     * The pixel indices of each region, found in one pass over the map when first needed.
     */
    private int[] regionPixels(int region) {
        if (regions == null) {
            Map<Integer, Integer> counts = new HashMap<>();
            for (int id : regionOf) {
                Integer count = counts.get(id);
                counts.put(id, count == null ? 1 : count + 1);
            }
            regions = new HashMap<>();
            Map<Integer, Integer> filled = new HashMap<>();
            for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
                regions.put(entry.getKey(), new int[entry.getValue()]);
                filled.put(entry.getKey(), 0);
            }
            for (int i = 0; i < regionOf.length; i++) {
                int n = filled.get(regionOf[i]);
                regions.get(regionOf[i])[n] = i;
                filled.put(regionOf[i], n + 1);
            }
        }
        return region == NO_REGION ? null : regions.get(region);
    }

    private static int clamp(int value, int size) {
        return Math.max(0, Math.min(size - 1, value));
    }
}
