/*
 * Checks FillerDrawable's rules on its own, without any page, using a tiny region map that
 * engine() builds in code. Fills, brush strokes and fast fills are judged by the undo and redo
 * counts and by getColorAt, which reads in map coordinates. The last test runs the real p01
 * download and FillerDataManager's store and load, then rebuilds an engine from the loaded data to
 * show that saved tasks can still be undone.
 */
package com.mitadex.filler;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.mitadex.color.AppTest;
import com.mitadex.color.utils.ResourceDownloader;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EngineRulesTest extends AppTest {

    /** A 20x10 region map: a black line at x = 10 between a red region (left) and a blue one. */
    private static FillerDrawable engine() throws FillerException {
        Bitmap map = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 20; x++) {
                map.setPixel(x, y, x < 10 ? Color.RED : x == 10 ? Color.BLACK : Color.BLUE);
            }
        }
        // The drawable is 40x20, twice the map's size, but fills and getColorAt address map
        // pixels.
        return new FillerDrawable(null, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), map, null);
    }

    private static FillTask task(int x, int y, int type, int color) {
        FillTask task = new FillTask(x, y);
        task.type = type;
        task.color = color;
        return task;
    }

    @Test
    public void tapFillsSkipLinesAndRepeatedSolidFillsButNotRepeatedGradients() throws Exception {
        FillerDrawable engine = engine();
        // (10,5) lies on the black line, which is no region, so nothing is filled and no undo step
        // is recorded.
        engine.fill(task(10, 5, 1, Color.GREEN), true);
        assertEquals("a line is no region", 0, engine.getUndoCount());
        // (2,5) and (8,1) share the left region. Repeating the same solid colour there adds no
        // second step.
        engine.fill(task(2, 5, 1, Color.GREEN), true);
        engine.fill(task(8, 1, 1, Color.GREEN), true);
        assertEquals(1, engine.getUndoCount());
        // Type 2 fills on the same spot each count, repeats included, so the count goes from 1 to
        // 3.
        engine.fill(task(2, 5, 2, Color.GREEN), true);
        engine.fill(task(2, 5, 2, Color.GREEN), true);
        assertEquals(3, engine.getUndoCount());
        // The right region stays empty, and x = 40 lies outside the 20-pixel map and reads 0.
        assertEquals(0, engine.getColorAt(15, 5));
        assertEquals(0, engine.getColorAt(40, 5));
        assertEquals(Color.GREEN, engine.getColorAt(9, 9));
    }

    @Test
    public void brushStaysInItsRegionAndACancelledStrokeLeavesNoTrace() throws Exception {
        FillerDrawable engine = engine();
        FillTask stroke = task(2, 5, ColorActivity.FILL_TYPE_OIL, Color.GREEN);
        stroke.tolerance = 40;
        engine.startStroke(stroke, true);
        // The stroke runs across the line into the right region but paints only its starting
        // region: (9,5) is green and (12,5) stays empty.
        engine.continueStroke(18, 5, true);
        engine.endStroke();
        assertEquals(Color.GREEN, engine.getColorAt(9, 5));
        assertEquals(0, engine.getColorAt(12, 5));
        assertEquals(1, engine.getUndoCount());

        FillTask cancelled = task(3, 2, ColorActivity.FILL_TYPE_OIL, Color.YELLOW);
        cancelled.tolerance = 20;
        engine.startStroke(cancelled, true);
        engine.continueStroke(6, 2, true);
        // flush and reset without endStroke throw away the unfinished yellow stroke. The earlier
        // green stays, (5,0) stays empty and no step is added.
        engine.flush();
        engine.reset();
        assertEquals(Color.GREEN, engine.getColorAt(5, 5));
        assertEquals(0, engine.getColorAt(5, 0));
        assertEquals(1, engine.getUndoCount());
    }

    @Test
    public void fastFillFillsEachCrossedRegionOnceAndUndoGoesBackARegionAtATime() throws Exception {
        FillerDrawable engine = engine();
        engine.startFastFill(task(1, 1, 1, Color.MAGENTA), true);
        // The drag passes through the left region, the line and the right region. Each region is
        // filled once, giving two steps, and the line adds none.
        engine.continueFastFill(5, 5, true);
        engine.continueFastFill(10, 5, true);
        engine.continueFastFill(15, 5, true);
        engine.endFastFill();
        assertEquals(2, engine.getUndoCount());
        assertEquals(Color.MAGENTA, engine.getColorAt(19, 9));
        // One undo removes only the last region filled, leaving the left one coloured and one redo
        // step.
        engine.undo();
        assertEquals(0, engine.getColorAt(19, 9));
        assertEquals(Color.MAGENTA, engine.getColorAt(0, 0));
        assertEquals(1, engine.getRedoCount());
        // After endFastFill, a further continueFastFill changes nothing.
        engine.continueFastFill(15, 5, true);
        assertEquals("no fast fill in progress", 1, engine.getUndoCount());
    }

    @Test
    public void storedWorkLoadsBackWithItsTasksAndOutput() throws Exception {
        // Storage access and a finished p01 download must be in place before loadData can read its
        // files.
        grantStorage();
        com.mitadex.color.download.ColorResourceManager resources = com.mitadex.color.download.ColorResourceManager.getInstance();
        resources.startDownload("p01");
        waitFor("the download", () -> !resources.hasDownloadTask("p01"));
        FillerDataManager manager = FillerDataManager.getInstance();
        FillerData data = manager.loadData("p01");
        assertEquals("the SVG line art renders at its size", 240, data.getRawBitmap().getWidth());
        assertEquals("the map loads at half size", 120, data.getMapBitmap().getWidth());
        FillerDrawable engine = new FillerDrawable(null, data.getRawBitmap(), data.getMapBitmap(), null);
        engine.fill(task(60, 60, 1, Color.RED), true);
        data.setOutputBitmap(engine.getOutputBitmap());
        data.setTasks(engine.getTasks());
        data.setWorkBitmap(engine.getPreviewBitmap());
        // store writes in the background, so the test waits for the work file to appear.
        manager.store("p01", data);
        waitFor("the saved files", () -> new File(ResourceDownloader.getWorkPath(app(), "p01")).exists());

        FillerData loaded = manager.loadData("p01");
        assertEquals(Color.RED, loaded.getOutputBitmap().getPixel(60, 60));
        assertEquals(1, loaded.getTasks().size());
        // An engine built with the saved output and given the saved tasks can undo the stored
        // fill.
        FillerDrawable restored = new FillerDrawable(null, loaded.getRawBitmap(), loaded.getMapBitmap(), loaded.getOutputBitmap());
        restored.setTasks(loaded.getTasks());
        restored.undo();
        assertEquals(0, restored.getColorAt(60, 60));

        // With the map file deleted, the asynchronous load reports an IOException through onError.
        new File(ResourceDownloader.getMapPath(app(), "p01")).delete();
        final Throwable[] error = new Throwable[1];
        manager.load("p01", new FillerDataManager.LoadCallback() {
            public void showLoading() {
            }

            public void onLoaded(FillerData data) {
            }

            public void onError(Throwable e) {
                error[0] = e;
            }
        });
        waitFor("the load error", () -> error[0] != null);
        assertTrue(error[0] instanceof java.io.IOException);
    }
}
