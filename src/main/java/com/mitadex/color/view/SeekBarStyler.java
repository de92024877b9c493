/*
 * Replaces a SeekBar's progress drawable with dot tracks: a background DotsDrawable layer and a
 * progress DotsDrawable clipped from the left, with one dot per progress step. install must run
 * before setMax, which uses the stored SeekBar and keeps both dot counts in step with the maximum.
 */
package com.mitadex.color.view;

import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.SeekBar;

import com.mitadex.color.R;

/**
 * 设置画笔宽度的Seekbar的样式
 *
 */
public class SeekBarStyler {

    private SeekBar seekBar;
    private DotsDrawable backgroundDrawable;
    private DotsDrawable progressDrawable;

    public SeekBarStyler() {
    }

    /**
     * 设置style
     * @param seekBar 画笔宽度调节条
     */
    public void install(SeekBar seekBar) {
        this.seekBar = seekBar;
        //deal seek bar theme color
        Resources resource = seekBar.getResources();
        // A null theme makes getColorCompat resolve the colors without theme attributes on every
        // API level.
        Resources.Theme theme = null;
        int backgroundColor = getColorCompat(resource, R.color.width_seek_bar_background,theme);
        int progressColor = getColorCompat(resource, R.color.width_seek_bar_progress,theme);
        float trackHeight = resource.getDimension(R.dimen.width_seek_bar_width);
        float dotRadius = resource.getDimension(R.dimen.width_seek_bar_radius);
        this.backgroundDrawable = new DotsDrawable(backgroundColor, trackHeight, dotRadius);
        this.progressDrawable = new DotsDrawable(progressColor, trackHeight, dotRadius);
        // The ClipDrawable shows the progress layer from the left in proportion to its level,
        // which the SeekBar sets from its progress. The ids assigned below let the SeekBar find
        // both layers.
        Drawable[] drawables = new Drawable[]{this.backgroundDrawable, new ClipDrawable(this.progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)};
        LayerDrawable drawable = new LayerDrawable(drawables);
        drawable.setId(0, android.R.id.background);
        drawable.setId(1, android.R.id.progress);
        seekBar.setProgressDrawable(drawable);
        this.setMax(seekBar.getMax());
        seekBar.setThumbOffset(0);
    }

    /**
     * 设置最大的值
     * @param max
     */
    public void setMax(int max) {
        this.seekBar.setMax(max);
        if (this.backgroundDrawable != null) {
            // One dot per integer value: max 4 gives 5 dots, for progress 0 to 4.
            this.backgroundDrawable.setDotCount(max + 1);
            this.progressDrawable.setDotCount(max + 1);
        }

    }

    public static int getColorCompat(Resources res, int id, Resources.Theme theme) {
        // The theme-taking overload exists from API 23; older devices use the overload without a
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return res.getColor(id, theme);
        } else {
            return res.getColor(id);
        }
    }
}
