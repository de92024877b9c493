/*
 * Drives the colouring page end to end on picture p02 by turning region-map points into real
 * touches and reading back the engine's output bitmap. onScreen converts a map point to view
 * pixels through the photo view's current image matrix and padding, so tap and drag still hit the
 * right spot after a zoom or pan. Helpers pause 500 ms after each action so the page's posted work
 * has run before colorAt or the icon checks read pixels. The tests cover tap fills of each kind,
 * fast fill drags, brush strokes and width, undo and redo, colour picking, pinch zoom with guides,
 * and saving and reloading a work.
 */
package com.mitadex.filler;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.mitadex.color.AppTest;
import com.mitadex.color.R;
import com.mitadex.color.feature.color.GuideDialogFragment;
import com.mitadex.color.feature.works.WorkRepository;
import com.mitadex.color.utils.PreferenceUtils;
import com.mitadex.color.utils.ResourceDownloader;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ColoringTest extends AppTest {
    /** Region map points of picture p02 ("Window", PNG line art): two panes and the background. */
    private static final int[] PANE = {37, 37};
    private static final int[] PANE_TOP = {37, 24};
    private static final int[] PANE_2 = {82, 37};
    private static final int[] BACKGROUND = {5, 60};

    /**
     * Adding 0.5 aims at the pixel's centre rather than its top-left corner. The image matrix does
     * not include padding, so padding is added afterwards; at scale 3 with no translation or
     * padding, (37, 37) becomes (112.5, 112.5).
     */
    private static float[] onScreen(ColorActivity page, int[] mapPoint) {
        float[] point = {mapPoint[0] + 0.5f, mapPoint[1] + 0.5f};
        page.photoView.getImageMatrix().mapPoints(point);
        point[0] += page.photoView.getPaddingLeft();
        point[1] += page.photoView.getPaddingTop();
        return point;
    }

    /**
     * Sends a single touch at the mapped point. waitFor(500) lets the fill finish before the
     * caller reads pixels.
     */
    private static void tap(ColorActivity page, int[] mapPoint) {
        float[] p = onScreen(page, mapPoint);
        touch(page.photoView, p[0], p[1]);
        waitFor(500);
    }

    /** A drag through the map points, in small steps. */
    private static void drag(ColorActivity page, int[]... mapPoints) {
        // Each segment gets ten samples, two floats each, plus one slot for the final point. For
        // two points the array holds (1*10+1)*2 = 22 floats.
        float[] xy = new float[((mapPoints.length - 1) * 10 + 1) * 2];
        for (int i = 0; i < mapPoints.length - 1; i++) {
            float[] from = onScreen(page, mapPoints[i]);
            float[] to = onScreen(page, mapPoints[i + 1]);
            // s runs 0 to 9, so a segment never writes its own end point. That point is the next
            // segment's start, and the last point of all is written after the loop.
            for (int s = 0; s < 10; s++) {
                xy[(i * 10 + s) * 2] = from[0] + (to[0] - from[0]) * s / 10;
                xy[(i * 10 + s) * 2 + 1] = from[1] + (to[1] - from[1]) * s / 10;
            }
        }
        // The loop never reaches the last pair of slots, so the final map point is written there
        // directly.
        float[] last = onScreen(page, mapPoints[mapPoints.length - 1]);
        xy[xy.length - 2] = last[0];
        xy[xy.length - 1] = last[1];
        touch(page.photoView, xy);
        waitFor(500);
    }

    /**
     * Reads the output bitmap in map coordinates. An untouched region reads 0 (transparent), which
     * the tests use as the empty value.
     */
    private static int colorAt(ColorActivity page, int[] mapPoint) {
        return page.fillStore.getOutputBitmap().getPixel(mapPoint[0], mapPoint[1]);
    }

    /**
     * Samples the centre pixel of the icon's bitmap. The undo and redo tests compare these values
     * to tell the enabled look from the disabled one.
     */
    private static int imageColor(ImageView view) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void click(ColorActivity page, int id) {
        page.findViewById(id).performClick();
        waitFor(500);
    }

    /**
     * Returns null when no fragment is attached under the guide's tag.
     */
    private static DialogFragment guide(ColorActivity page) {
        return (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(GuideDialogFragment.TAG);
    }

    @Test
    public void tapFillsTheRegionSolidWithLinearOrRadialGradientOrTexture() throws Exception {
        ColorActivity page = openColorPage("p02");
        page.setCurrentColor(Color.RED, true);
        tap(page, PANE);
        // PANE and PANE_TOP lie in the same region, so one tap colours both, while the background
        // keeps 0.
        assertEquals(Color.RED, colorAt(page, PANE));
        assertEquals(Color.RED, colorAt(page, PANE_TOP));
        assertEquals(0, colorAt(page, BACKGROUND));
        float[] seen = onScreen(page, PANE);
        // The pixel of the rendered frame under the tap position must show the fill. This checks
        // the matrix mapping, not only the bitmap.
        assertEquals("shown where it was tapped", Color.RED, frame(page).getPixel((int) seen[0], (int) seen[1]));
        // The preview bitmap is read at doubled coordinates, matching a preview twice the map's
        // size.
        assertEquals(Color.RED, page.fillStore.getPreviewBitmap().getPixel(PANE[0] * 2, PANE[1] * 2));

        // Choosing a fill kind from the opened menu also closes the menu.
        page.fillMenuButton.getMenuButton().performClick();
        assertTrue(page.fillMenuButton.isOpened());
        click(page, R.id.fab_fill_linear);
        assertFalse(page.fillMenuButton.isOpened());
        page.setCurrentColor(Color.BLUE, true);
        tap(page, PANE_2);
        // A linear fill leaves the bottom of pane 2 at full blue and the top pale. Red above 150
        // with blue above 240 marks a light blue.
        int top = colorAt(page, new int[]{82, 24});
        int bottom = colorAt(page, new int[]{82, 50});
        assertEquals(Color.BLUE, bottom);
        assertTrue("light at the top: " + Integer.toHexString(top), Color.red(top) > 150 && Color.blue(top) > 240);

        page.fillMenuButton.getMenuButton().performClick();
        click(page, R.id.fab_fill_radial);
        tap(page, PANE);
        // A radial fill is lightest where it was tapped, while a point away from that centre keeps
        // the full colour.
        int centre = colorAt(page, PANE);
        assertTrue("light in the middle: " + Integer.toHexString(centre), Color.red(centre) > 200);
        assertEquals(Color.BLUE, colorAt(page, new int[]{24, 24}));

        // A two-pixel white and grey bitmap goes to showBitmap. After a pure fill on the
        // background, the neighbours (4,60) and (5,60) differ, so the fill carries that pattern
        // rather than one flat colour.
        Bitmap stripes = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        stripes.setPixel(0, 0, Color.WHITE);
        stripes.setPixel(1, 0, Color.GRAY);
        page.showBitmap(stripes);
        page.fillMenuButton.getMenuButton().performClick();
        click(page, R.id.fab_fill_pure);
        page.setCurrentColor(Color.RED, true);
        tap(page, BACKGROUND);
        assertNotEquals(colorAt(page, new int[]{4, 60}), colorAt(page, new int[]{5, 60}));
    }

    @Test
    public void fastFillFillsEveryRegionTheDragCrosses() throws Exception {
        ColorActivity page = openColorPage("p02");
        // action_slide_to_color switches fastFillMode on, so one drag colours every region it
        // passes through.
        click(page, R.id.action_slide_to_color);
        assertTrue(page.fastFillMode);
        page.setCurrentColor(Color.GREEN, true);
        drag(page, PANE, PANE_2);
        assertEquals(Color.GREEN, colorAt(page, PANE));
        assertEquals(Color.GREEN, colorAt(page, PANE_2));
        // (37,90) lies off the drag path and stays empty.
        assertEquals(0, colorAt(page, new int[]{37, 90}));
    }

    @Test
    public void brushPaintsTheStrokeInsideItsRegionWithTheChosenWidth() throws Exception {
        // Marking the draw guide as shown keeps its dialog from covering the page when brush mode
        // is entered.
        PreferenceUtils.setGuideDrawHasShown(app());
        ColorActivity page = openColorPage("p02");
        click(page, R.id.brush_iv);
        assertEquals(ColorActivity.FILL_TYPE_OIL, page.fillType);
        page.setCurrentColor(Color.MAGENTA, true);
        // The stroke starts inside the pane. Points along it get magenta, while (40,45), away from
        // the line, and (59,37), beyond the pane's edge, stay empty.
        drag(page, new int[]{25, 37}, new int[]{60, 37});
        assertEquals(Color.MAGENTA, colorAt(page, new int[]{40, 37}));
        assertEquals(0, colorAt(page, new int[]{40, 45}));
        assertEquals("the stroke stops at the pane's edge", 0, colorAt(page, new int[]{59, 37}));

        // Clicking brush_iv again while already in brush mode opens the width popup instead.
        click(page, R.id.brush_iv);
        PopupWindow popup = page.brushPopup;
        assertNotNull(popup);
        VerticalSeekBar width = popup.getContentView().findViewById(R.id.brush_seekbar);
        View shown = (View) width.getParent();
        // The popup's laid-out size must equal the two dimension resources.
        assertEquals(page.getResources().getDimensionPixelSize(R.dimen.brush_popup_window_width), shown.getWidth());
        assertEquals(page.getResources().getDimensionPixelSize(R.dimen.brush_popup_window_high), shown.getHeight());
        // The width bar runs 0 to 5, and setting it writes the value straight to preferences, with
        // no confirm step.
        assertEquals(5, width.getMax());
        width.setProgress(5);
        assertEquals(5, PreferenceUtils.getLastDrawerWidth(app()));
        popup.dismiss();
        // At width 5 a stroke along y = 40 now reaches (40,50), ten map pixels off its line.
        drag(page, new int[]{25, 40}, new int[]{50, 40});
        assertEquals(Color.MAGENTA, colorAt(page, new int[]{40, 50}));

        View fill = page.fillMenuButton.getMenuButton();
        // A dispatched touch on the fill menu button, rather than performClick, must also leave
        // brush mode.
        touch(fill, fill.getWidth() / 2f, fill.getHeight() / 2f);
        waitFor(500);
        assertNotEquals("a tap on the fill button leaves brush mode", ColorActivity.FILL_TYPE_OIL, page.fillType);
    }

    @Test
    public void undoAndRedoStepThroughTheFillsAndSwitchTheirButtons() throws Exception {
        ColorActivity page = openColorPage("p02");
        ImageView undo = page.findViewById(R.id.action_undo);
        ImageView redo = page.findViewById(R.id.action_redo);
        // With no fills yet, the undo icon shows its disabled look. That centre colour is the
        // reference for both buttons.
        int disabled = imageColor(undo);
        page.setCurrentColor(Color.RED, true);
        tap(page, PANE);
        page.setCurrentColor(Color.BLUE, true);
        tap(page, PANE);
        // After two fills, undo changes its look while redo still looks disabled.
        int enabled = imageColor(undo);
        assertNotEquals(disabled, enabled);
        assertEquals(disabled, imageColor(redo));

        // Each undo steps back one fill: blue, then red, then empty. Once nothing is left, undo
        // looks disabled again.
        click(page, R.id.action_undo);
        assertEquals(Color.RED, colorAt(page, PANE));
        assertEquals(enabled, imageColor(redo));
        click(page, R.id.action_undo);
        assertEquals(0, colorAt(page, PANE));
        assertEquals(disabled, imageColor(undo));
        // Two redos replay both fills in order, and redo then looks disabled because nothing is
        // left to redo.
        click(page, R.id.action_redo);
        click(page, R.id.action_redo);
        assertEquals(Color.BLUE, colorAt(page, PANE));
        assertEquals(disabled, imageColor(redo));
    }

    @Test
    public void coloursComeFromSwatchesShadeBarAndLongPressPicking() throws Exception {
        ColorActivity page = openColorPage("p02");
        // Clicking a swatch sets the current colour and stores its position, 1 here, as the last
        // wheel index.
        ColorView second = (ColorView) page.colorsPanel.getChildAt(1);
        second.performClick();
        assertEquals(second.getColor(), page.currentColor);
        assertEquals(1, PreferenceUtils.getLastWheelIndex(app()));

        frame(page);
        ColorSeekBar shades = page.colorSeekBar;
        // A tap at 68.75% of the bar's width picks a shade darker than the swatch, judged by the
        // sum of its RGB channels.
        touch(shades, shades.getWidth() * 0.6875f, shades.getHeight() / 2f);
        assertEquals(shades.getSelectedColor(), page.currentColor);
        assertTrue(Color.red(page.currentColor) + Color.green(page.currentColor) + Color.blue(page.currentColor)
                < Color.red(second.getColor()) + Color.green(second.getColor()) + Color.blue(second.getColor()));
        frame(page);
        float thumbX = shades.thumbRect.centerX();
        float y = shades.getHeight() / 2f;
        // Drags the thumb 40 px left. The colour it lands on is kept to check that the next
        // gesture changes nothing early.
        touch(shades, thumbX, y, thumbX - 40, y);
        int dragged = shades.getSelectedColor();
        frame(page);
        long down = SystemClock.uptimeMillis();
        // A fresh press near the bar's right end followed by a move must leave the selection alone
        // while the finger stays down.
        shades.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, shades.barRect.right - 2, y, 0));
        shades.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, shades.barRect.right - 4, y, 0));
        assertEquals("a tap on the bar after a drag moves nothing until it lifts", dragged, shades.getSelectedColor());
        // The cancel ends that gesture without a lift, so the selection never jumps.
        shades.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_CANCEL, shades.barRect.right - 4, y, 0));
        frame(page);
        thumbX = shades.thumbRect.centerX();
        down = SystemClock.uptimeMillis();
        // Pressing on the thumb itself and moving 40 px starts a thumb drag. The 200 ms wait gives
        // the indicator time to be attached.
        shades.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, thumbX, y, 0));
        shades.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, thumbX + 40, y, 0));
        waitFor(200);
        // indicatorView is private, so reflection reads it to check whether it currently has a
        // parent.
        Field indicator = ColorSeekBar.class.getDeclaredField("indicatorView");
        indicator.setAccessible(true);
        View shown = (View) indicator.get(shades);
        assertNotNull("the indicator shows while the thumb is dragged", shown.getParent());
        // A cancel must both detach the indicator and clear thumbDragging.
        shades.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_CANCEL, thumbX + 40, y, 0));
        assertNull("a cancelled drag removes the indicator", shown.getParent());
        assertFalse(shades.thumbDragging);

        // The pane gets a known colour, then the current colour is switched to swatch 0, so a pick
        // can be seen to bring the pane's colour back.
        page.setCurrentColor(0xFF123456, true);
        tap(page, PANE);
        ((ColorView) page.colorsPanel.getChildAt(0)).performClick();
        float[] below = onScreen(page, PANE);
        // The press lands half the floating container's size below the pane point. The assertions
        // show the pick still reads the pane's colour.
        below[1] += page.getResources().getDimensionPixelSize(R.dimen.floating_view_container_size) / 2f;
        down = SystemClock.uptimeMillis();
        page.photoView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, below[0], below[1], 0));
        // Holding the press for 1000 ms counts as a long press and brings up the floating picker
        // container.
        waitFor(1000);
        assertEquals(View.VISIBLE, page.findViewById(R.id.color_picker_floating_view_container).getVisibility());
        // Lifting the finger adopts the picked colour as current and leaves the pane's fill
        // unchanged.
        page.photoView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, below[0], below[1], 0));
        assertEquals(0xFF123456, page.currentColor);
        assertEquals(0xFF123456, colorAt(page, PANE));
    }

    @Test
    public void pinchZoomsUpToTheScaleFactorAndGuidesShowUntilDismissedForGood() throws Exception {
        ColorActivity page = openColorPage("p02");
        float[] before = new float[9];
        page.photoView.getImageMatrix().getValues(before);
        // The span grows from 180 to 720 px, four times wider, yet the scale rises only threefold,
        // so the zoom stops at its limit.
        pinch(page.photoView, 180, 720);
        float[] after = new float[9];
        page.photoView.getImageMatrix().getValues(after);
        assertEquals(3f, after[Matrix.MSCALE_X] / before[Matrix.MSCALE_X], 0.01f);
        float[] point = onScreen(page, PANE);
        // A one-finger drag of 60 px pans the zoomed image, and the pane's screen x moves by the
        // same 60 px.
        touch(page.photoView, point[0], point[1], point[0] + 60, point[1] + 60);
        assertEquals(point[0] + 60, onScreen(page, PANE)[0], 1f);

        // The first switch into fast fill shows its guide dialog.
        click(page, R.id.action_slide_to_color);
        DialogFragment guide = guide(page);
        assertNotNull(guide);
        ((CheckBox) guide.getDialog().findViewById(R.id.not_show_cb)).setChecked(true);
        guide.dismiss();
        waitFor(500);
        click(page, R.id.action_slide_to_color);
        click(page, R.id.action_slide_to_color);
        assertFalse(guide.isAdded());
        // The brush has its own guide, which still shows after the fast fill guide was turned off
        // for good.
        click(page, R.id.brush_iv);
        assertTrue(guide(page).isAdded());
    }

    /** Two fingers moving apart from spanFrom to spanTo pixels around the view's centre. */
    private static void pinch(View view, float spanFrom, float spanTo) {
        // Both fingers sit on a horizontal line through the view's centre, starting spanFrom
        // apart.
        float cx = view.getWidth() / 2f;
        float cy = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[0].id = 0;
        props[1].id = 1;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, cx - spanFrom / 2, cy, 0));
        // Eleven steps, 20 ms apart, widen the span linearly. For 180 to 720 the half-span goes
        // 90, 117, 144, and on up to 360.
        for (int step = 0; step <= 10; step++) {
            float half = (spanFrom + (spanTo - spanFrom) * step / 10) / 2;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = cx - half;
            coords[0].y = cy;
            coords[1].x = cx + half;
            coords[1].y = cy;
            // Step 0 adds the second finger, with pointer index 1 shifted into the action bits.
            // Every later step is a two-pointer move.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, cx, cy, 0));
    }

    @Test
    public void leavingSavesTheWorkAndReopeningRestoresItWithUndo() throws Exception {
        ColorActivity page = openColorPage("p02");
        page.setCurrentColor(Color.RED, true);
        tap(page, PANE);
        // Pausing and stopping the page starts the save. The work file and the task file are
        // written in the background, so the test polls until both exist.
        pageController.pause().stop();
        File work = new File(ResourceDownloader.getWorkPath(app(), "p02"));
        waitFor("the saved work", () -> work.exists() && new File(ResourceDownloader.getTaskPath(app(), "p02")).exists());
        assertNotNull(WorkRepository.getInstance().findWork("p02"));
        assertNotNull(FillerDataManager.getInstance().getWorkBitmap("p02"));
        pageController.destroy();

        // Evicting the cached data makes the reopened page read the saved files instead of memory.
        FillerDataManager.getInstance().evict("p02");
        assertNull(FillerDataManager.getInstance().getCached("p02"));
        ColorActivity again = openColorPage("p02");
        // The reopened page shows the red fill and also holds its task list, so undo can still
        // remove it.
        assertEquals(Color.RED, colorAt(again, PANE));
        click(again, R.id.action_undo);
        assertEquals(0, colorAt(again, PANE));
        // Leaving again after the undo saves an empty task list, which the poll below waits for.
        pageController.pause().stop();
        // A task file read while it is being rewritten holds no list yet.
        waitFor("the saved empty task list", () -> {
            java.util.List<FillTask> tasks = FillerDataManager.getInstance().loadData("p02").getTasks();
            return tasks != null && tasks.isEmpty();
        });
    }
}
