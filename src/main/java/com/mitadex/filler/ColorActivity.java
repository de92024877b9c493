/*
 * Runs the screen where one image, chosen by the raw id in the launching intent, is colored in.
 * onResume starts loading once the downloaded resource exists, taking the filler data from the
 * manager's cache or loading it. applyFillerData then wraps the bitmaps in a FillerDrawable, shown
 * in the PhotoView and held as fillStore. Gesture callbacks turn taps, drags and long presses into
 * FillTask objects built from the shared fillType, currentColor, tolerance and textureBitmap. Each
 * completed operation marks the work dirty so onPause can persist it, and until fillStore is set
 * every gesture handler returns without effect.
 */
package com.mitadex.filler;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.mitadex.color.R;
import com.mitadex.color.activity.ShareActivity;
import com.mitadex.color.analytics.Analytics;
import com.mitadex.color.analytics.EventLogger;
import com.mitadex.color.download.ColorResourceManager;
import com.mitadex.color.feature.color.ColorChangeCallback;
import com.mitadex.color.feature.color.ColorPaletteDialog;
import com.mitadex.color.feature.color.CustomColorDialog;
import com.mitadex.color.feature.color.DrawBrushActionImageView;
import com.mitadex.color.feature.color.FastFillActionImageView;
import com.mitadex.color.feature.color.FillActionImageView;
import com.mitadex.color.feature.color.GuideDialogFragment;
import com.mitadex.color.feature.color.LoadingDialog;
import com.mitadex.color.feature.color.TextureActionImageView;
import com.mitadex.color.feature.color.TextureBottomSheet;
import com.mitadex.color.feature.color.TextureContract;
import com.mitadex.color.feature.color.TexturePresenterImpl;
import com.mitadex.color.feature.color.TextureSelectListener;
import com.mitadex.color.model.ColorGroup;
import com.mitadex.color.model.ColorWheelDataManager;
import com.mitadex.color.model.Texture;
import com.mitadex.color.utils.PreferenceUtils;
import com.mitadex.color.utils.ads.InterstitialAdManager;
import com.mitadex.color.view.ColorPageModalController;
import com.mitadex.color.view.FloatColorPickerView;
import com.mitadex.color.view.FrameLayoutEx;
import com.mitadex.color.view.SeekBarStyler;
import com.mitadex.color.view.floatingactionbutton.FloatingActionButton;
import com.mitadex.color.view.floatingactionbutton.FloatingActionMenu;
import com.mitadex.photoview.PhotoView;
import com.mitadex.photoview.PhotoViewDragListener;
import com.mitadex.photoview.PhotoViewGestureListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click handler, texture view, download listener and loader callback, fill
 * callback and PhotoView gesture/drag listener, so every asynchronous result and touch event
 * converges on the fields below.
 */
public class ColorActivity extends AppCompatActivity implements View.OnClickListener,
        TextureContract.TextureView,
        TextureSelectListener,
        ColorResourceManager.DownloadListener,
        ColorPageModalController,
        FillerDataManager.LoadCallback,
        FillCallback,
        PhotoViewGestureListener,
        PhotoViewDragListener {

    public static final String TAG = ColorActivity.class.getSimpleName();

    /**
     * Image id read from the "img_raw_id" extra; keys the download check, the data manager cache
     * and the share screen.
     */
    String rawId;
    LinearLayout colorsPanel;
    TextureActionImageView textureButton;
    DrawBrushActionImageView brushButton;
    ViewGroup actionBar;
    ViewGroup bottomPanel;

    /**
     * Null until applyFillerData succeeds; every gesture, undo/redo and save path checks it first.
     */
    FillTaskStore fillStore;
    ImageView undoButton;
    ImageView redoButton;
    ImageView publishButton;

    /**
     * Mutable brush mask decoded once in onCreate and handed to each new fill store before strokes
     * start.
     */
    Bitmap maskBitmap;
    ColorSeekBar colorSeekBar;
    PopupWindow brushPopup;
    VerticalSeekBar brushSeekBar;
    SeekBarStyler brushSeekBarStyler;

    /**
     * One view per color of the active color group, in group order, so a view's tag equals its
     * index in this list and in the group.
     */
    ArrayList<ColorView> colorViews;
    PhotoView photoView;
    /**
     * Set by showBitmap when the presenter finishes loading a chosen texture, cleared when the
     * texture is deselected; attached to tap and fast-fill tasks but not to brush strokes.
     */
    Bitmap textureBitmap;

    FloatingActionButton pureFillButton;
    FloatingActionButton linearFillButton;
    FloatingActionButton radialFillButton;
    FillActionImageView fillMenuButton;
    FastFillActionImageView fastFillButton;

    /* Loading UI */
    private LoadingDialog loadingDialog;
    private LinearLayout loadingView;

    /**
     * Data object the store was built from; saveFillerState writes the edited bitmaps and tasks
     * back into it before storing.
     */
    FillerData fillerData;
    private FillerDataManager dataManager;
    /**
     * Set on every onComplete and cleared after a save, so onPause only writes to the data manager
     * when something changed since the last save.
     */
    boolean dirty = false;
    /**
     * Used only for brush (oil) tasks; replaced by setBrushWidth, which maps widths 0..5 to
     * 20..120.
     */
    int tolerance = 10;

    /**
     * One of the FILL_TYPE_ constants; restored from preferences in onCreate and persisted on
     * every setFillType.
     */
    int fillType = FILL_TYPE_PURE_LIGHT;
    /**
     * Despite its name, holds the most recent non-brush fill type: applyFillTypeToColors assigns
     * it whenever a gradient or pure type is set. It is what leaving brush mode returns to, and
     * the type the color swatches display.
     */
    int oilFillType = fillType;
    int lastNonDrawFillType = fillType;
    boolean unused = false;
    /**
     * Drag gestures fill regions under the finger while true; forced false when brush mode is
     * entered, so the two drag behaviors never run together.
     */
    boolean fastFillMode = false /* Fast fill is on or off  */;

    private TexturePresenterImpl texturePresenter;
    private GuideDialogFragment guideDialog;

    private FrameLayoutEx contentContainer;
    private String colorFrom;

    private FrameLayout colorPickerContainer;
    private FloatColorPickerView colorPickerIcon;
    /**
     * Color applied to new tasks; changed by swatch taps, the seek bar and long-press picking.
     */
    int currentColor = Color.BLACK;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar before the layout is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_color);

        colorPickerContainer = findViewById(R.id.color_picker_floating_view_container);
        colorPickerIcon = findViewById(R.id.color_picker_icon);

        // The saved types are read before any color callback registers, so registration pushes the
        // restored type to each button.
        fillType = PreferenceUtils.getLastFillType(getApplicationContext());
        oilFillType = PreferenceUtils.getLastOilFillType(getApplicationContext());

        contentContainer = findViewById(R.id.content_container);
        contentContainer.setColorPageModalController(this);

        findViewById(R.id.action_back).setOnClickListener(this);

        fastFillButton = findViewById(R.id.action_slide_to_color);
        fastFillButton.setOnClickListener(this);
        registerColorCallback(fastFillButton);

        undoButton = findViewById(R.id.action_undo);
        undoButton.setOnClickListener(this);
        redoButton = findViewById(R.id.action_redo);
        redoButton.setOnClickListener(this);
        publishButton = findViewById(R.id.action_publish);
        publishButton.setOnClickListener(this);
        loadingView = findViewById(R.id.loadingView);

        actionBar = findViewById(R.id.custom_actionbar);
        bottomPanel = findViewById(R.id.bottom_panel);
        photoView = findViewById(R.id.photoview);
        photoView.setScaleFactor(3.0f);

        // Re-pads the photo view each time the bottom panel lays out, so the image fits between
        // the action bar and the panel with a 10px margin. For example, an action bar of 56px and
        // a panel measuring 200px give a top padding of 66 and a bottom padding of 210.
        bottomPanel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v,
                                       int left,
                                       int top,
                                       int right,
                                       int bottom,
                                       int oldLeft,
                                       int oldTop,
                                       int oldRight,
                                       int oldBottom) {
                int bottomPanelHeight = bottomPanel.getMeasuredHeight();
                Log.d(TAG, "bottomPanel@height: @onLayoutChange" + bottomPanelHeight
                        + " padding top:" + photoView.getPaddingTop());

                int actionBarHeight = getResources().getDimensionPixelSize(R.dimen.default_action_bar_height);
                int vPadding = 10;
                int hPadding = 10;
                photoView.setPadding(hPadding,
                        actionBarHeight + vPadding,
                        hPadding,
                        bottomPanelHeight + vPadding);
            }
        });

        fillMenuButton = findViewById(R.id.fab_fill_menu);
        registerColorCallback(fillMenuButton);
        fillMenuButton.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                Log.d(TAG, "onMenuToggle: " + opened);

                // Image gestures are disabled while the fill menu is open, and re-enabled when it
                // closes.
                if (opened) {
                    updateFillMenuIcons();
                    photoView.setInteraction(false);
                } else {
                    photoView.setInteraction(true);
                }
            }
        });

        fillMenuButton.getMenuButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In brush mode the first press only leaves brush mode, restoring the last
                // non-brush type; the menu opens on a later press.
                if (fillType == FILL_TYPE_OIL) {
                    setFillType(oilFillType);
                } else {
                    fillMenuButton.toggleMenu();
                }
                EventLogger.INSTANCE.logEvent("fill_type_btn_click");
            }
        });

        photoView.setPhotoViewGestureListener(this);
        photoView.setPhotoViewDragListener(this);

        // Without an intent or a raw id the rest of setup is skipped, so the fill buttons, brush
        // button, color panel, texture presenter and data manager stay unset.
        if (getIntent() == null) {
            return;
        }

        rawId = getIntent().getStringExtra("img_raw_id");
        colorFrom = getIntent().getStringExtra("color_from");

        if (TextUtils.isEmpty(rawId)) {
            return;
        }

        pureFillButton = findViewById(R.id.fab_fill_pure);
        pureFillButton.setOnClickListener(this);
        linearFillButton = findViewById(R.id.fab_fill_linear);
        linearFillButton.setOnClickListener(this);
        radialFillButton = findViewById(R.id.fab_fill_radial);
        radialFillButton.setOnClickListener(this);

        brushButton = findViewById(R.id.brush_iv);
        brushButton.setOnClickListener(this);
        // Register brush for color callback update.
        registerColorCallback(brushButton);

        colorSeekBar = findViewById(R.id.color_seek_bar);
        colorSeekBar.setOnSeekBarChangeListener(new ColorSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onPositionChanged(ColorSeekBar colorSeekBar) {
                // Passes false because the color came from the seek bar itself, so it is not
                // pushed back into it.
                setCurrentColor(colorSeekBar.getSelectedColor(), false);
            }
        });
        colorsPanel = findViewById(R.id.colors_panel);

        // Remembers the starting type when it is not the brush type.
        if (fillType != FILL_TYPE_OIL) {
            lastNonDrawFillType = fillType;
        }

        // Must follow the colorsPanel and colorSeekBar lookups, since it adds views to the panel
        // and sets the seek bar color.
        initColorPanel();
        findViewById(R.id.iv_color_palette).setOnClickListener(this);
        textureButton = findViewById(R.id.iv_texture);
        textureButton.setOnClickListener(this);
        registerColorCallback(textureButton);

        texturePresenter = new TexturePresenterImpl(getApplicationContext(), this);
        texturePresenter.subscribe();

        dataManager = FillerDataManager.getInstance();
        // Loaded before any data arrives so applyFillerData can hand it straight to the store.
        maskBitmap = loadAssetBitmap(getResources(), "masks/mask01.png");

        // Applies the restored type to the view mode, the swatches and every registered button;
        // the saved brush width then sets the stroke tolerance.
        setFillType(fillType);
        setBrushWidth(PreferenceUtils.getLastDrawerWidth(getApplicationContext()));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Counts every resume, including returns from other screens, not just first launches.
        PreferenceUtils.setColorLaunchTime(getApplicationContext(),
                PreferenceUtils.getColorLaunchTime(getApplicationContext()) + 1);


        // When an interstitial is ready for this entry source it is shown and loading is not
        // started in this pass; the next onResume, after the ad closes, reaches the loading
        // branch.
        if (InterstitialAdManager.getInstance(getApplicationContext())
                .isColorPageAdReady(colorFrom)) {
            InterstitialAdManager.getInstance(getApplicationContext())
                    .showAd("color_page_full");
        } else if (fillStore == null) {
            // Loading runs only while no store exists: an already downloaded resource is used at
            // once, a running download gets this activity as listener behind a loading dialog, and
            // with neither nothing is started.
            if (ColorResourceManager.getInstance().isColorResourceExist(rawId)) {
                onDownloadSucceeded();
            } else if (ColorResourceManager.getInstance().hasDownloadTask(rawId)) {
                ColorResourceManager.getInstance().setListener(this);
                showLoadingDialog();
            }
        }

        Analytics.logEvent("color_page_visit");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Persists unsaved work whenever the screen leaves the foreground.
        saveFillerState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Dismissed because its position was computed from the brush button's on-screen location
        // when it was shown.
        if (brushPopup != null && brushPopup.isShowing()) {
            brushPopup.dismiss();
        }
    }

    /**
     * Callback from the asynchronous load started in onDownloadSucceeded.
     */
    @Override
    public void onLoaded(FillerData data) {
        applyFillerData(data);
    }

    @Override
    public void onError(Throwable e) {
        // A failed load ends the screen after showing the error text.
        Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void applyFillerData(FillerData data) {
        fillerData = data;
        try {
            // Builds the store from the raw line art, the region map and the current output
            // bitmap; any saved task list is restored so undo and redo continue from the earlier
            // session.
            fillStore = new FillerDrawable(getResources(), data.getRawBitmap(),
                    data.getMapBitmap(),
                    data.getOutputBitmap());
            if (data.getTasks() != null) {
                fillStore.setTasks(data.getTasks());
            }

            fillStore.setBrushMask(maskBitmap);
            photoView.setImageDrawable((FillerDrawable) fillStore);
            // The callback is attached after the drawable is installed, so later fills report back
            // through onComplete.
            fillStore.setCallback(ColorActivity.this);
            hideLoadingView();
            hideLoadingDialog();
            photoView.invalidate();

            // The undo and redo icons start out as set by the layout and are switched to their
            // enabled images here when getUndoCount() and getRedoCount() are positive.
            if (fillStore.getUndoCount() > 0) {
                undoButton.setImageResource(R.drawable.ic_previous_step);
            }
            if (fillStore.getRedoCount() > 0) {
                redoButton.setImageResource(R.drawable.ic_next_step);
            }
        } catch (FillerException e) {
            // A store that cannot be built closes the screen rather than leaving a view with no
            // drawable.
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Fill types: pure color, linear gradient, radial gradient and brush drawing (oil). Values are
     * stored in preferences, so changing them changes how saved choices are read back.
     */
    public static final int FILL_TYPE_PURE_LIGHT = 0x01;
    public static final int FILL_TYPE_LINEAR_GRADIENT = 0x02;
    public static final int FILL_TYPE_RADIAL_GRADIENT = 0x03;
    public static final int FILL_TYPE_OIL = 0x04;

    /**
     * Central switch for the editing mode. Brush mode turns fast fill off, puts the view in draw
     * mode so drags become strokes and shows the swatches as plain colors. Other types keep draw
     * mode only while fast fill is on, and become the type the swatches display. The type is
     * persisted and pushed to every registered button in both cases.
     */
    public void setFillType(int fillType) {
        this.fillType = fillType;

        if (this.fillType == FILL_TYPE_OIL) {
            this.fastFillMode = false;
            photoView.setMode(PhotoView.Mode.MODE_DRAW);
            resetColorFillTypes();
        } else {
            if (!fastFillMode) {
                photoView.setMode(PhotoView.Mode.MODE_NORMAL);
            } else {
                photoView.setMode(PhotoView.Mode.MODE_DRAW);
            }

            applyFillTypeToColors();
        }

        PreferenceUtils.setLastFillType(getApplicationContext(), fillType);
        notifyColorCallbacks();
    }

    /**
     * Draw mode routes drags to onDrawStart/Move/End instead of panning; normal mode lets the view
     * pan and zoom.
     */
    public void setFastFillMode(boolean fastFillMode) {
        if (fastFillMode) {
            photoView.setMode(PhotoView.Mode.MODE_DRAW);
        } else {
            photoView.setMode(PhotoView.Mode.MODE_NORMAL);
        }

        this.fastFillMode = fastFillMode;
    }

    /**
     * Also records the type as the one to restore when brush mode is left, both in the field and
     * in preferences.
     */
    private void applyFillTypeToColors() {
        if (colorViews != null) {
            for (ColorView view : colorViews) {
                view.setFillType(fillType);
            }
        }
        oilFillType = fillType;
        PreferenceUtils.setLastOilFillType(getApplicationContext(), oilFillType);
    }

    /**
     * Selects every swatch whose color equals the value, possibly none or several, and sets that
     * color as current even when no swatch matches. A null list leaves the current color
     * untouched.
     */
    private void selectColorValue(int colorValue) {
        if (colorViews != null) {
            for (ColorView view : colorViews) {
                if (view.getColor() == colorValue) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            }
            setCurrentColor(colorValue, true);
        }
    }

    /**
     * Changes only how the swatches are drawn; fillType and oilFillType keep their values.
     */
    private void resetColorFillTypes() {
        if (colorViews != null) {
            for (ColorView view : colorViews) {
                view.setFillType(FILL_TYPE_PURE_LIGHT);
            }
        }
    }

    /**
     * Decodes an asset into a mutable, full-resolution bitmap, returning null if the asset cannot
     * be opened. The logged size is in megabytes: a 512x512 bitmap at four bytes per pixel has
     * 1,048,576 bytes, logged as 1.0.
     */
    public static Bitmap loadAssetBitmap(Resources resources, String filePath) {
        final AssetManager assetManager = resources.getAssets();
        InputStream inputStream;
        try {
            inputStream = assetManager.open(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Sets the density of the source to the display density.
        options.inDensity = resources.getDisplayMetrics().densityDpi;
        options.inMutable = true;

        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "dimension: " + new Point(bitmap.getWidth(), bitmap.getHeight()).toString());
        Log.d(TAG, "size: " + bitmap.getByteCount() * 1.f / 1024 / 1024);
        return bitmap;
    }

    /**
     * Builds the swatch row from the last used color group, after filterUnsetColor drops unset
     * entries. It then selects the swatch at the saved index, which must be below the filtered
     * group's size, and makes its color current.
     */
    public void initColorPanel() {
        String lastWheelSlug = PreferenceUtils.getLastWheelSlug(getApplicationContext());
        ColorGroup colorGroup = ColorWheelDataManager
                .getInstance()
                .getColorGroupBySlug(lastWheelSlug);
        colorGroup.filterUnsetColor();

        colorViews = new ArrayList<>();
        int colorNum = colorGroup.getSize();
        for (int i = 0; i < colorNum; i++) {
            ColorView colorView = (ColorView) LayoutInflater
                    .from(ColorActivity.this)
                    .inflate(R.layout.color_view,
                            colorsPanel,
                            false);

            colorView.setClickable(true);
            colorsPanel.addView(colorView);
            colorViews.add(colorView);

            colorView.setColor(colorGroup.getColor(i));
            colorView.setOnClickListener(colorClickListener);
            // The index tag is what selectColorView saves as the last selected position.
            colorView.setTag(i);
            // Swatches show the last non-brush type, even when the restored type is brush;
            // setFillType in onCreate then resets them in that case.
            colorView.setFillType(oilFillType);
        }

        int lastSelectedIndex = PreferenceUtils.getLastWheelIndex(getApplicationContext());
        colorViews.get(lastSelectedIndex).setSelected(true);
        setCurrentColor(colorViews.get(lastSelectedIndex).getColor(), true);
    }

    /**
     * Replaces every swatch with the colors of the given group and selects the one at position,
     * which must be a valid index after filtering; that index is also saved.
     */
    public void updateColorPanel(ColorGroup colorGroup, int position) {
        Log.d(TAG, "updateColorPanel: ");
        colorGroup.filterUnsetColor();
        int colorNum = colorGroup.getSize();
        colorsPanel.removeAllViews();
        colorViews.clear();

        for (int i = 0; i < colorNum; i++) {
            ColorView colorView = (ColorView) LayoutInflater
                    .from(ColorActivity.this)
                    .inflate(R.layout.color_view,
                            colorsPanel,
                            false);
            colorView.setClickable(true);
            colorView.setSelected(false);
            colorsPanel.addView(colorView);
            colorViews.add(colorView);

            colorView.setColor(colorGroup.getColor(i));
            colorView.setOnClickListener(colorClickListener);
            colorView.setTag(i);
            colorView.setFillType(oilFillType);
        }

        int lastSelectedIndex = position;
        colorViews.get(lastSelectedIndex).setSelected(true);
        setCurrentColor(colorViews.get(lastSelectedIndex).getColor(), true);
        PreferenceUtils.setLastWheelIndex(getApplicationContext(), lastSelectedIndex);
    }

    /**
     * With immediately false only the field changes, leaving the seek bar as it is.
     */
    public void setCurrentColor(int color, boolean immediately) {
        currentColor = color;
        if (colorSeekBar != null && immediately) {
            colorSeekBar.setColor(currentColor);
        }
    }

    View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v instanceof ColorView)) {
                return;
            }

            ColorView colorView = (ColorView) v;
            selectColorView(colorView);
        }
    };

    /**
     * Each of these dialog helpers waits for the ripple_duration_fast integer resource before
     * showing its sheet or dialog. The texture sheet also asks the presenter for textures, which
     * arrive in showTextures.
     */
    public void showTextureSheet() {
        photoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                TextureBottomSheet textureBottomSheet = new TextureBottomSheet();
                textureBottomSheet.show(getSupportFragmentManager(), TextureBottomSheet.TAG);
                texturePresenter.loadTextures();
            }
        }, getResources().getInteger(R.integer.ripple_duration_fast));
    }

    /**
     * Interaction is turned off at once, not after the delay, and the popup's dismiss listener
     * turns it back on.
     */
    public void showBrushPopupDelayed() {
        photoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showBrushPopup();
            }
        }, getResources().getInteger(R.integer.ripple_duration_fast));

        photoView.setInteraction(false);
    }

    /**
     * Reports true whenever the fill menu is open, so a touch that starts on the image while the
     * menu is showing is reported as handled.
     */
    @Override
    public boolean onTouchDown() {
        return fillMenuButton != null && fillMenuButton.isOpened();
    }

    @Override
    public void onTouchUp() {
        if (fillMenuButton != null && fillMenuButton.isOpened()) {
            fillMenuButton.close(true);
        }
    }

    /**
     * Hit-tests the menu only while it is open; a closed menu never counts as containing the
     * point.
     */
    @Override
    public boolean isInside(int x, int y) {
        if (fillMenuButton != null && fillMenuButton.isOpened()) {
            return ColorHitTester.isPointInView(fillMenuButton, x, y);
        }
        return false;
    }

    public void showColorPaletteDialog() {
        photoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ColorPaletteDialog colorPaletteDialog = new ColorPaletteDialog();
                colorPaletteDialog.show(getSupportFragmentManager(), ColorPaletteDialog.TAG);
            }
        }, getResources().getInteger(R.integer.ripple_duration_fast));
    }

    public void showCustomColorDialog(String groupSlug,
                                      CustomColorDialog.OnPaletteChangedListener listener) {
        photoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomColorDialog colorPaletteDialog = new CustomColorDialog();
                Bundle arguments = new Bundle();
                // The group slug reaches the dialog through its arguments; the listener is set
                // after show is called.
                arguments.putString("custom_color_group_slug", groupSlug);
                colorPaletteDialog.setArguments(arguments);
                colorPaletteDialog.show(getSupportFragmentManager(), CustomColorDialog.TAG);
                colorPaletteDialog.setListener(listener);
            }
        }, getResources().getInteger(R.integer.ripple_duration_fast));
    }


    @Override
    public void onBackPressed() {
        // The back key closes an open fill menu first; only a second press leaves the screen.
        if (fillMenuButton.isOpened()) {
            fillMenuButton.close(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the store's resources and stops the presenter's subscription when the activity is
        // destroyed.
        if (fillStore != null) {
            fillStore.release();
        }
        if (texturePresenter != null) {
            texturePresenter.unsubscribe();
        }
    }

    /**
     * One dialog instance is created lazily and reused for later calls.
     */
    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog();
        }
        loadingDialog.show(getSupportFragmentManager(), LoadingDialog.TAG);
    }

    public void showLoading() {
        // Skipped once a store exists, so a repeat success callback does not cover a loaded image.
        if (fillStore != null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            // Any exception thrown by dismiss is printed and ignored, so hiding never crashes the
            // screen.
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs both as a download callback and directly from onResume when the resource is already on
     * disk. Cached data is applied synchronously; otherwise the manager loads it and answers
     * through onLoaded or onError.
     */
    @Override
    public void onDownloadSucceeded() {
        Log.d(TAG, "onDataLoadedSuccess: ");
        showLoading();

        FillerData filledData = dataManager.getCached(rawId);
        if (filledData == null) {
            dataManager.load(rawId, ColorActivity.this);
        } else {
            Log.d(TAG, "yyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyy Get filler data from cache.");
            applyFillerData(filledData);
        }
    }

    @Override
    public void onDownloadFailed(String message) {
        Log.d(TAG, "onDataLoadFail: " + message);
        hideLoadingDialog();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Receives the decoded texture chosen in onTextureSelected. The texture button is made fully
     * opaque unless brush mode is active, and later tap and fast-fill tasks carry this bitmap.
     */
    @Override
    public void showBitmap(Bitmap bitmap) {
        Log.d(TAG, "onTextureBitmapLoaded: ");
        if (bitmap != null) {
            if (fillType != FILL_TYPE_OIL) {
                textureButton.setAlpha(1.0f);
            }
            textureBitmap = bitmap;
        }
    }

    /**
     * Writes the current preview as the work bitmap, along with the output bitmap and task list,
     * then stores the data under the raw id. Nothing is written before data is loaded or when no
     * fill has completed since the last save.
     */
    private void saveFillerState() {
        if (fillStore == null || fillerData == null) {
            return;
        }

        if (!dirty) {
            return;
        }

        Bitmap preview = fillStore.getPreviewBitmap();

        fillerData.setWorkBitmap(preview);
        fillerData.setOutputBitmap(fillStore.getOutputBitmap());
        fillerData.setTasks(fillStore.getTasks());
        PreferenceUtils.setLastFillType(getApplicationContext(), fillType);
        dataManager.store(rawId, fillerData);
        dirty = false;
    }

    /**
     * Clears every swatch before selecting the tapped one, so exactly one is selected, and saves
     * its index tag for the next launch.
     */
    private void selectColorView(ColorView colorView) {
        if (colorViews != null) {
            for (ColorView view : colorViews) {
                view.setSelected(false);
            }
        }
        colorView.setSelected(true);
        setCurrentColor(colorView.getColor(), true);
        PreferenceUtils.setLastWheelIndex(getApplicationContext(), ((int) colorView.getTag()));

    }

    @Override
    public void showTextures(List<Texture> textures) {
        Log.d(TAG, "xxonTexturesLoaded: " + textures.size());
        // An empty or null list leaves the open sheet unchanged.
        if (textures == null || textures.size() == 0) {
            return;
        }

        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TextureBottomSheet.TAG);
        // The sheet is found by tag because it is shown through the fragment manager and may
        // already be closed.
        if (fragment != null && fragment instanceof TextureBottomSheet) {
            ((TextureBottomSheet) fragment).setTextures(textures);
        }
    }

    @Override
    public void showErrorMessage(String message) {
        Log.d(TAG, "onTexturesLoadFail: " + message);
    }

    /**
     * The extras written here are the ones onCreate reads back.
     */
    public static void start(Context context, String rawId, String colorFrom) {
        Log.d(TAG, "start: xxx");
        Intent intent = new Intent(context, ColorActivity.class);
        intent.putExtra("img_raw_id", rawId);
        intent.putExtra("color_from", colorFrom);
        context.startActivity(intent);
    }

    /**
     * Choosing a texture starts an asynchronous bitmap load, and the bitmap is kept when
     * showBitmap receives it. Clearing the texture dims the button, restores the last non-brush
     * type and drops the bitmap. Either way the sheet is closed.
     */
    @Override
    public void onTextureSelected(Texture texture) {
        if (texture != null) {
            texturePresenter.loadTextureBitmap(texture);
            textureButton.setAlpha(1.0f);

        } else {
            textureButton.setAlpha(0.3f);
            setFillType(oilFillType);
            textureBitmap = null;
        }

        refreshTextureSheet();
    }

    public void refreshTextureSheet() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TextureBottomSheet.TAG);
        if (fragment != null && fragment instanceof TextureBottomSheet) {
            ((TextureBottomSheet) fragment).hide();
        }
    }

    public void onFillStart() {
    }

    /**
     * The UI changes are posted to the photo view so they run on the main thread. The undo and
     * redo icons switch between enabled and disabled images from the store's remaining counts, and
     * dirty marks the work for the next save.
     */
    @Override
    public void onComplete() {
        Log.d(TAG, "onFillerUpdate...");
        photoView.post(new Runnable() {
            @Override
            public void run() {
                dirty = true;
                if (fillStore.getUndoCount() >= 1) {
                    undoButton.setImageResource(R.drawable.ic_previous_step);
                } else {
                    undoButton.setImageResource(R.drawable.ic_previous_disable);
                }


                if (fillStore.getRedoCount() >= 1) {
                    redoButton.setImageResource(R.drawable.ic_next_step);
                } else {
                    redoButton.setImageResource(R.drawable.ic_next_step_disable);
                }
            }
        });
    }

    /**
     * Both undo and redo are ignored before the store exists; icon changes arrive through
     * onComplete.
     */
    private void redo() {
        if (fillStore == null) {
            return;
        }

        Analytics.logKeyValueEvent("color_page_btn_action", "redo_btn_click");
        fillStore.redo();
    }

    private void undo() {
        if (fillStore == null) {
            return;
        }

        Analytics.logKeyValueEvent("color_page_btn_action", "undo_btn_click");
        fillStore.undo();
    }

    /**
     * Views that mirror the active fill type; each is told the current type when registered and on
     * every change.
     */
    private List<ColorChangeCallback> colorCallbacks = new ArrayList<>();

    private void registerColorCallback(ColorChangeCallback action) {
        // Duplicate registration is ignored, so a view is never notified twice per change.
        if (!colorCallbacks.contains(action)) {
            colorCallbacks.add(action);
            action.onFillTypeChanged(fillType);
        }
    }

    private void notifyColorCallbacks() {
        if (colorCallbacks != null && colorCallbacks.size() > 0) {
            for (ColorChangeCallback action : colorCallbacks) {
                action.onFillTypeChanged(fillType);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_back:
                onBackPressed();
                break;

            case R.id.action_undo:
                undo();
                break;

            case R.id.action_redo:
                redo();
                break;

            case R.id.action_publish:
                ShareActivity.start(this, rawId, "go_to_share_page");
                Analytics.logKeyValueEvent("color_page_btn_action", "publish_btn_click");
                break;

            case R.id.brush_iv:
                // A first tap enters brush mode and turns the fast-fill icon off, showing the
                // drawing guide if it is still due. A tap while already in brush mode shows that
                // guide instead of the width popup while it is due, otherwise the popup.
                if (fillType != FILL_TYPE_OIL) {
                    fastFillButton.setImageResource(R.drawable.ic_slide_to_color_unselected);
                    setFillType(FILL_TYPE_OIL);
                    if (GuideDialogFragment.shouldShowGuide(getApplicationContext(), "guide_type_draw")) {
                        showGuideDialog("guide_type_draw");
                    }
                } else {
                    if (GuideDialogFragment.shouldShowGuide(getApplicationContext(), "guide_type_draw")) {
                        showGuideDialog("guide_type_draw");
                    } else {
                        showBrushPopupDelayed();
                    }
                }
                Analytics.logKeyValueEvent("color_page_btn_action", "drawer_btn_click");

                break;

            case R.id.action_slide_to_color:
                // Fast fill is not available in brush mode, so the tap is ignored there and no
                // event is logged.
                if (fillType == FILL_TYPE_OIL) {
                    return;
                }
                Analytics.logKeyValueEvent("color_page_btn_action", "fast_fill_btn_click");
                // Toggles draw mode for drags; the icon and the one-time guide follow the new
                // state.
                setFastFillMode(!fastFillMode);
                if (fastFillMode) {
                    fastFillButton.setImageResource(R.drawable.ic_slide_to_color_selected);
                } else {
                    fastFillButton.setImageResource(R.drawable.ic_slide_to_color_unselected);
                }
                if (fastFillMode) {
                    if (GuideDialogFragment.shouldShowGuide(getApplicationContext(), "guide_type_fast_fill")) {
                        showGuideDialog("guide_type_fast_fill");
                    }
                }
                break;

            case R.id.iv_color_palette:
                showColorPaletteDialog();
                Analytics.logKeyValueEvent("color_page_btn_action", "color_panel_btn_click");
                break;

            case R.id.iv_texture:
                showTextureSheet();
                EventLogger.INSTANCE.logEvent("texture_panel_btn_click");
                break;

            // Each fill-type option sets the type, refreshes the option icons and closes the menu.
            case R.id.fab_fill_pure:
                setFillType(ColorActivity.FILL_TYPE_PURE_LIGHT);
                updateFillMenuIcons();
                fillMenuButton.close(true);
                Analytics.logKeyValueEvent(
                        "fill_type_change_category",
                        "type_solid");
                break;

            case R.id.fab_fill_linear:
                setFillType(ColorActivity.FILL_TYPE_LINEAR_GRADIENT);
                updateFillMenuIcons();
                fillMenuButton.close(true);
                Analytics.logKeyValueEvent(
                        "fill_type_change_category",
                        "type_linear_gradient");
                break;

            case R.id.fab_fill_radial:
                setFillType(ColorActivity.FILL_TYPE_RADIAL_GRADIENT);
                updateFillMenuIcons();
                fillMenuButton.close(true);
                Analytics.logKeyValueEvent(
                        "fill_type_change_category",
                        "type_radial_gradient");
                break;
        }
    }


    /**
     * Marks the option for the current type as selected; any type other than linear or radial
     * shows pure as selected, and brush mode leaves the icons as they are. Exceptions from setting
     * the images are ignored.
     */
    private void updateFillMenuIcons() {
        Log.d(TAG, "updateFillPopupImage: " + fillType);
        if (fillType == FILL_TYPE_OIL) {
            return;
        }
        try {
            if (fillType == FILL_TYPE_LINEAR_GRADIENT) {
                pureFillButton.setImageResource(R.drawable.ic_fill_pure_color);
                linearFillButton.setImageResource(R.drawable.ic_fill_linear_gradient_selected);
                radialFillButton.setImageResource(R.drawable.ic_fill_radial_gradient);
            } else if (fillType == FILL_TYPE_RADIAL_GRADIENT) {
                pureFillButton.setImageResource(R.drawable.ic_fill_pure_color);
                linearFillButton.setImageResource(R.drawable.ic_fill_linear_gradient);
                radialFillButton.setImageResource(R.drawable.ic_fill_radial_gradient_selected);
            } else {
                pureFillButton.setImageResource(R.drawable.ic_fill_pure_color_selected);
                linearFillButton.setImageResource(R.drawable.ic_fill_linear_gradient);
                radialFillButton.setImageResource(R.drawable.ic_fill_radial_gradient);
            }
        } catch (Exception e) {
        }
    }

    /**
     * One fragment is reused; its arguments are replaced with the requested guide type before each
     * show.
     */
    private void showGuideDialog(String guideType) {
        if (guideDialog == null) {
            guideDialog = new GuideDialogFragment();
        }
        Bundle arguments = new Bundle();
        arguments.putString("user_guide_type", guideType);
        guideDialog.setArguments(arguments);

        guideDialog.show(getSupportFragmentManager(), GuideDialogFragment.TAG);
    }

    /**
     * Builds a new width popup on each call. The seek bar runs 0..5 and starts at the saved width,
     * which is applied again at once, and every change after that is saved and converted to a
     * tolerance.
     */
    private void showBrushPopup() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_popup_brush_seekbar, null);
        layout.measure(View.MeasureSpec.EXACTLY, View.MeasureSpec.EXACTLY);
        brushPopup = new PopupWindow(
                layout,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        brushSeekBar = layout.findViewById(R.id.brush_seekbar);
        brushSeekBarStyler = new SeekBarStyler();
        brushSeekBarStyler.install(brushSeekBar);
        brushSeekBarStyler.setMax(5);
        int lastDrawerWidth = PreferenceUtils.getLastDrawerWidth(getApplicationContext());
        brushSeekBar.setProgress(lastDrawerWidth);
        setBrushWidth(lastDrawerWidth);

        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar,
                                          int progress,
                                          boolean fromUser) {
                EventLogger.INSTANCE.logEvent("drawer_width_change");
                setBrushWidth(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // A background, outside-touchable and focusable together let a touch outside the popup
        // dismiss it.
        brushPopup.setBackgroundDrawable(new BitmapDrawable());
        brushPopup.setOutsideTouchable(true);
        brushPopup.setFocusable(true);
        brushPopup.setTouchable(true);

        int[] pos = new int[2];
        brushButton.getLocationOnScreen(pos);

        int brushPopupHeight = getResources().getDimensionPixelSize(R.dimen.brush_popup_window_high);

        int brushPopupWidth = getResources().getDimensionPixelSize(R.dimen.brush_popup_window_width);
        int brushIconSize = getResources().getDimensionPixelSize(R.dimen.fab_icon_size);
        int brushPadding = getResources().getDimensionPixelSize(R.dimen.color_bottom_action_padding);

        // Centres the popup over the icon and lifts it above the button. For example, a 60px
        // popup, 24px icon and 8px padding give an offset of (60 - 24 - 16) / 2 = 10, so the popup
        // starts 10px left of the button and its full height above it, less the padding.
        int horizontalOffset = (brushPopupWidth - brushIconSize - brushPadding * 2) / 2;
        brushPopup.showAtLocation(brushButton,
                Gravity.NO_GRAVITY,
                pos[0] - horizontalOffset,
                pos[1] - brushPopupHeight + brushPadding);
        brushPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                photoView.setInteraction(true);
            }
        });
    }

    /**
     * Saves the width and derives the brush tolerance from it: width 0 gives 20, and width 2 gives
     * (2 + 1) * 20 = 60.
     */
    public void setBrushWidth(int brushWidth) {
        PreferenceUtils.setLastDrawerWidth(getApplicationContext(), brushWidth);
        this.tolerance = (brushWidth + 1) * 20;
    }

    /**
     * Fast fill is checked first and takes precedence; brush strokes start only in brush mode, and
     * other modes ignore drags here. A fast-fill task carries color, type and any texture, while a
     * stroke task carries color, type and the brush tolerance.
     */
    @Override
    public void onDrawStart(float x, float y, float vx, float vy) {
        if (fastFillMode) {
            if (fillStore == null) return;
            Log.d(TAG, "onDrawStart#fastFill");

            FillTask task = new FillTask((int) x, (int) y);
            task.color = currentColor;
            task.type = fillType;
            if (textureBitmap != null) {
                task.texture = textureBitmap;
            }
            fillStore.startFastFill(task, true);

        } else if (fillType == FILL_TYPE_OIL) {
            if (fillStore == null) {
                return;
            }

            FillTask task = new FillTask((int) x, (int) y);
            task.color = currentColor;
            task.type = fillType;
            task.tolerance = tolerance;

            fillStore.startStroke(task, true);
        }
    }

    /**
     * The previous point, not the current one, is sent to the store as the next point of the fill
     * or stroke.
     */
    @Override
    public void onDrawMove(float downX,
                           float downY,
                           float prevX,
                           float prevY,
                           float x, float y) {
        if (fastFillMode) {
            if (fillStore == null) return;
            Log.d(TAG, "onDrawMove#fastFill");

            fillStore.continueFastFill((int) prevX, (int) prevY, true);

        } else if (fillType == FILL_TYPE_OIL) {
            if (fillStore == null) {
                return;
            }

            fillStore.continueStroke((int) prevX, (int) prevY, true);
        }
    }

    /**
     * Finishes whichever operation onDrawStart began, using the same mode checks.
     */
    @Override
    public void onDrawEnd(float x, float y, float vx, float vy) {
        if (fastFillMode) {
            if (fillStore == null) return;
            Log.d(TAG, "onDrawEnd#fastFill");

            fillStore.endFastFill();

        } else if (fillType == FILL_TYPE_OIL) {
            if (fillStore == null) {
                return;
            }

            fillStore.endStroke();
        }
    }

    /**
     * Flushes pending work before resetting the store's in-progress state when the view cancels a
     * drag.
     */
    @Override
    public void onDrawCancel() {
        if (fillStore == null) return;

        fillStore.flush();
        fillStore.reset();
    }

    @Override
    public void onSingleTap(float x, float y, float vx, float vy) {
        if (fillStore == null) {
            return;
        }
        // Taps are converted through clampPoint before a task is built, unlike drag events, which
        // pass view coordinates straight through.
        int[] pos = fillStore.clampPoint((int) x, (int) y);

        // In brush mode a tap places a single dot at the brush tolerance; otherwise it fills the
        // tapped region with the current color, type and any texture.
        if (fillType == FILL_TYPE_OIL) {
            FillTask task = new FillTask(pos[0], pos[1]);
            task.type = FILL_TYPE_OIL;
            task.color = currentColor;
            task.tolerance = tolerance;
            fillStore.addDot(task);
        } else {
            FillTask task = new FillTask(pos[0], pos[1]);
            task.type = fillType;
            task.color = currentColor;
            if (textureBitmap != null) {
                task.texture = textureBitmap;
            }
            fillStore.fill(task, true);
        }
    }

    /**
     * Starts picking a color from the image: pending tasks are cleared, the floating picker is
     * placed at the vx/vy point and shown, and true is returned to report the press as handled.
     */
    @Override
    public boolean onLongPress(float x, float y, float vx, float vy) {
        if (fillStore == null) {
            return false;
        }
        Log.d(TAG, "onLongPress: "
                + "x:" + x
                + " y:" + y
                + " vx:" + vx
                + " vy:" + vy
        );
        fillStore.clearTasks();
        updateFloatingPicker(vx, vy, false);
        colorPickerContainer.setVisibility(View.VISIBLE);
        return true;
    }

    /**
     * Hides the picker, samples once more with selection enabled so the picked color becomes
     * current, then commits the store.
     */
    @Override
    public void onLongPressEnd(float x, float y) {
        if (fillStore == null) {
            return;
        }

        colorPickerContainer.setVisibility(View.GONE);
        updateFloatingPicker(x, y, true);
        fillStore.commit();
    }

    /**
     * Moves the picker with the finger while a long press is held, without changing the current
     * color.
     */
    @Override
    public void onDrawScroll(float oldX, float oldY, float curX, float curY,
                             float x, float y) {
        updateFloatingPicker(x, y, false);
    }


    /**
     * Places the picker so it sits centred above the touch point and samples the image half a
     * container height above the touch. For example, a 100px container and a touch at (300, 500)
     * put the container at (250, 400) and sample at view point (300, 450) after conversion to
     * image coordinates. The local currentColor holds the sampled color; the field changes only
     * through selectColorValue.
     */
    private void updateFloatingPicker(float x, float y, boolean fromLongPress) {
        if (fillStore == null) {
            return;
        }

        int cw = getResources().getDimensionPixelSize(R.dimen.floating_view_container_size);
        int ch = getResources().getDimensionPixelSize(R.dimen.floating_view_container_size);

        colorPickerContainer.setX(x - cw / 2);
        colorPickerContainer.setY(y - ch);

        float[] canvas = photoView.toImageCoordinates(x, y - ch / 2);
        int currentColor = fillStore.getColorAt((int) canvas[0], (int) canvas[1]);
        Log.d(TAG, "pickColor#currentColor: " + currentColor);

        // A sampled value of 0 shows a fully transparent icon and is never selected, even at the
        // end of a long press.
        if (currentColor == 0) {
            colorPickerIcon.setColor(Color.parseColor("#00FFFFFF"));
        } else {
            Log.d(TAG, "updateFloatingView: " + currentColor);
            colorPickerIcon.setColor(currentColor);
            if (fromLongPress) {
                selectColorValue(currentColor);
            }
        }
    }

    @Override
    public void onDoubleTap(float x, float y, float vx, float vy) {
    }

    @Override
    public void onDoubleTapEvent(float x, float y, float vx, float vy) {
    }
}
