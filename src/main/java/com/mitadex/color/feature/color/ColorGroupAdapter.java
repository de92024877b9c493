/*
 * Renders every color group from ColorWheelDataManager as a RecyclerView row showing its title,
 * its colors split over two lines, and a highlighted background for the group whose slug is
 * selected. The starting selection comes from the data manager when the adapter is built. A click
 * on a row passes the group and the clicked color index to ColorGroupListener, makes that group's
 * slug the selection, stores it in preferences and rebinds all rows. Rows of custom groups also
 * show an edit icon that hands the group to the listener for editing.
 */
package com.mitadex.color.feature.color;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mitadex.color.R;
import com.mitadex.color.analytics.Analytics;
import com.mitadex.color.model.ColorGroup;
import com.mitadex.color.model.ColorWheelDataManager;
import com.mitadex.color.utils.PreferenceUtils;
import com.mitadex.filler.ColorView;

import java.util.List;

/**
 * 颜色盘适配器
 * Color wheel adapter
 */

public class ColorGroupAdapter extends RecyclerView.Adapter {


    private static final String LOG_TAG = "e";

    /**
     * Slug of the highlighted group; each bound row compares its group's slug with it, and it is
     * replaced on every row click that reaches a listener.
     */
    String selectedGroupSlug;
    ColorGroupListener listener;
    /**
     * Fetched from the data manager once, when the adapter is created; adapter positions index
     * straight into this list.
     */
    List<ColorGroup> colorGroups = ColorWheelDataManager.getInstance().getColorWheelData();
    Context context;

    public ColorGroupAdapter(Context context, ColorGroupListener listener) {
        selectedGroupSlug = ColorWheelDataManager.getInstance().getCurrentUseGroupSlug(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((GroupViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public GroupViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_wheel_item, parent, false);
        return new GroupViewHolder(itemView);
    }


    /**
     * Rebuilds a recycled row from scratch: color views are inflated fresh on every bind, so both
     * line containers are emptied first, or a reused holder would keep the previous group's
     * swatches.
     */
    public void bindHolder(GroupViewHolder holder, int position) {
        final ColorGroup colorGroup = colorGroups.get(position);
        // Runs on every bind and changes the shared ColorGroup before its size is read, so the
        // line counts and loops below see only the remaining colors.
        colorGroup.filterUnsetColor();
        holder.lineOneContainer.removeAllViews();
        holder.lineTwoContainer.removeAllViews();
        int[] lineCount = computeLineCounts(colorGroup);
        Log.d(LOG_TAG, "onBindViewHolder: line0:" + lineCount[0] + " line1:" + lineCount[1]);
        for (int i = 0; i < lineCount[0]; i++) {
            ColorView colorView = (ColorView) LayoutInflater.from(context).inflate(R.layout.color_view, holder.lineOneContainer, false);
            holder.lineOneContainer.addView(colorView);
            colorView.setColor(colorGroup.getColor(i));
            colorView.setClickable(false);
        }

        // Colors from index lineCount[0] to the end go on the second line; with 7 colors, indices
        // 0 and 1 fill line one and 2 to 6 fill line two.
        for (int i = lineCount[0]; i < colorGroup.getSize(); i++) {
            ColorView colorView = (ColorView) LayoutInflater.from(context).inflate(R.layout.color_view, holder.lineTwoContainer, false);
            holder.lineTwoContainer.addView(colorView);
            colorView.setColor(colorGroup.getColor(i));
            colorView.setClickable(false);
        }
        holder.titleView.setText(colorGroup.getTitle());
        // Both branches set the background because holders are reused; without the else a row that
        // was once selected would keep the highlight.
        if (selectedGroupSlug.equals(colorGroup.getSlug())) {
            holder.itemView.setBackgroundResource(R.drawable.color_wheel_item_bg_selected);
        } else {
            holder.itemView.setBackgroundColor(Color.WHITE);
        }
        // 点击事件 Click event
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (view instanceof ColorWheelItemView) {
                            ((ColorWheelItemView) view).resetClickedIndex();
                        }

                    case MotionEvent.ACTION_UP:
                        if (view instanceof ColorWheelItemView) {
                            ((ColorWheelItemView) view).selectColorViewAt((int) event.getRawX(), (int) event.getRawY());
                        }
                        break;
                }
                return false;
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view instanceof ColorWheelItemView) {
                    int clickColorViewIndex = ((ColorWheelItemView) view).getClickedColorViewIndex();
                    Log.d(LOG_TAG, "onClick: clickColorViewIndex:" + clickColorViewIndex);
                    // Nothing is stored or refreshed without a listener, so the highlight only
                    // moves when one is set.
                    if (listener != null) {
                        listener.onColorSelected(colorGroup, clickColorViewIndex);
                        selectedGroupSlug = colorGroup.getSlug();
                        PreferenceUtils.setLastWheelSlug(context, colorGroup.getSlug());


                        Analytics.logEventWithParams("color_dialog_category", "color_panel_item_select", colorGroup.getSlug());

                        // Rebinds every row so the previously selected row loses its highlight and
                        // this one gains it.
                        notifyDataSetChanged();
                    }
                }
            }
        });

        // Only groups whose slug starts with "custom_colors" get an edit icon; the else branch
        // hides it explicitly because the holder may have shown it for a custom group before.
        if (colorGroup.getSlug().startsWith("custom_colors")) {
            holder.editIcon.setVisibility(View.VISIBLE);
            holder.editIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.logKeyValueEvent("custom_palettes_category", "edit_btn_click");
                    if (listener != null) {
                        listener.onGroupEdit(colorGroup);
                    }
                }
            });
        } else {
            holder.editIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 每行显示ColorView的个数 number of ColorView displayed per line
     */
    private int[] computeLineCounts(ColorGroup colorGroup) {
        // Up to 5 colors all go on line one; 6 to 9 colors put size minus 5 on line one and 5 on
        // line two, e.g. 8 colors gives 3 and 5.
        int[] lineCounts = new int[2];
        if (colorGroup.getSize() <= 5) {
            lineCounts[0] = colorGroup.getSize();
            lineCounts[1] = 0;
        } else if (colorGroup.getSize() <= 9) {
            lineCounts[0] = colorGroup.getSize() - 5;
            lineCounts[1] = 5;
        }
        return lineCounts;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return colorGroups == null ? 0 : colorGroups.size();
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lineOneContainer, lineTwoContainer;
        TextView titleView;
        ImageView editIcon;

        public GroupViewHolder(View itemView) {
            super(itemView);
            lineOneContainer = itemView.findViewById(R.id.line_one_container);
            lineTwoContainer = itemView.findViewById(R.id.line_two_container);
            titleView = itemView.findViewById(R.id.color_group_title);
            editIcon = itemView.findViewById(R.id.edit_iv);

        }
    }

}
