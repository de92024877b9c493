/*
 * Bottom sheet that lists color groups in a vertical RecyclerView. Picking a color hides the sheet
 * and passes the group and its index to the host ColorActivity. Editing a group, or tapping the
 * add button, opens the activity's custom color dialog, and that dialog's done callback redraws
 * the whole list. The sheet has zero peek height and skips the collapsed state, so it moves only
 * between expanded, set in onStart, and hidden. activity is set only when the host is a
 * ColorActivity.
 */
package com.mitadex.color.feature.color;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.mitadex.color.R;
import com.mitadex.color.analytics.Analytics;
import com.mitadex.color.model.ColorGroup;
import com.mitadex.filler.ColorActivity;

public class ColorPaletteDialog extends BottomSheetDialogFragment {
    public static final String TAG = "c";

    private ColorActivity activity;
    private View contentView;
    private BottomSheetBehavior bottomSheetBehavior;
    private RecyclerView colorsRecyclerView;
    private ImageView addCustomColorsButton;
    private ColorGroupAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Puts the sheet's window in fullscreen mode.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        contentView = View.inflate(getContext(), R.layout.bottom_sheet_colors, null);
        colorsRecyclerView = contentView.findViewById(R.id.colors_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        colorsRecyclerView.setLayoutManager(layoutManager);
        colorsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        if (getActivity() instanceof ColorActivity) {
            activity = (ColorActivity) getActivity();
        }

        // The behavior is looked up on contentView's parent, so this must come after
        // setContentView has placed contentView inside the sheet container.
        bottomSheetBehavior = BottomSheetBehavior.from((View) contentView.getParent());

        //设置初始高度为0，完全隐藏
        bottomSheetBehavior.setPeekHeight(0);
        //设置不能折叠，只能完全展开和完全隐藏
        bottomSheetBehavior.setSkipCollapsed(true);

        adapter = new ColorGroupAdapter(getContext(), new ColorGroupListener() {
            @Override
            public void onColorSelected(ColorGroup group, int index) {
                // A missing or finishing host ignores the pick, so the sheet stays open.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Hides the sheet first, then passes the selection to the activity's color panel.
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                activity.updateColorPanel(group,index);
            }

            @Override
            public void onGroupEdit(ColorGroup group) {
                // Passes the group's slug to the custom color dialog. When that dialog is done,
                // every row is redrawn.
                activity.showCustomColorDialog(group.getSlug(), new CustomColorDialog.OnPaletteChangedListener() {
                    @Override
                    public void onDone() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });


        colorsRecyclerView.setAdapter(adapter);
        contentView.setVisibility(View.VISIBLE);

        contentView.findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Waits the ripple_duration_middle delay, then hides the sheet under the same host
                // guard as a pick.
                colorsRecyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        //隐藏调色盘
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    }
                }, getResources().getInteger(R.integer.ripple_duration_middle));
            }
        });

        addCustomColorsButton = contentView.findViewById(R.id.add_custom_colors_btn);
        addCustomColorsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logKeyValueEvent("custom_palettes_category","add_btn_click");
                // Logs the add click, then opens the custom color dialog with an empty slug
                // instead of a group's slug. On done, the list is redrawn as after an edit.
                activity.showCustomColorDialog("", new CustomColorDialog.OnPaletteChangedListener() {
                    @Override
                    public void onDone() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs the panel event only when the hint turns visible.
        if (isVisibleToUser) {
            Analytics.logKeyValueEvent("color_dialog_category", "color_panel_show");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Expands the sheet on every start. With zero peek height and collapsing skipped, the
        // sheet has no other visible resting state.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

}
