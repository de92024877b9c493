/*
 * Edits one custom palette of nine color slots in a dialog with a color picker, nine swatches, a
 * name field, and save, close and delete controls. The palette is fetched from
 * ColorWheelDataManager by the slug in the fragment arguments, and the swatches and picker write
 * straight into that ColorGroup as the user works. At most one swatch is selected at a time;
 * picker changes recolor it, and tapping an unset swatch fills it with the picker's current color.
 * Save stores the name and group through the data manager, delete goes through
 * DeleteConfirmDialog, and both report through OnPaletteChangedListener before dismissing.
 */
package com.mitadex.color.feature.color;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mitadex.color.R;
import com.mitadex.color.analytics.Analytics;
import com.mitadex.color.model.ColorGroup;
import com.mitadex.color.model.ColorWheelDataManager;
import com.mitadex.color.view.colorpicker.ColorPickerView;
import com.mitadex.filler.ColorView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义颜色对话框 Custom color dialog
 */
public class CustomColorDialog extends DialogFragment implements View.OnClickListener, ColorPickerView.OnColorChangedListener {
    public static final String TAG = "f";


    ColorView colorItem0;
    ColorView colorItem1;
    ColorView colorItem2;
    ColorView colorItem3;
    ColorView colorItem4;
    ColorView colorItem5;
    ColorView colorItem6;
    ColorView colorItem7;
    ColorView colorItem8;

    /**
     * Holds the nine swatches in slot order, so a list position equals the slot index stored in
     * that view's tag and used with group.setColor.
     */
    List<ColorView> colorViews = new ArrayList<>();

    private OnPaletteChangedListener listener;
    private ColorGroup group;
    private Button saveButton;
    private ImageView closeButton, deleteButton;
    private ColorPickerView colorPicker;
    /**
     * Null or empty when no slug was passed in the arguments; the delete control is then hidden.
     */
    private String groupSlug;
    private EditText nameEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupSlug = getArguments().getString("custom_color_group_slug");
            // The 9 matches the nine swatches bound below, which read slots 0 to 8 from this
            // group; group is used in onCreateDialog, so the arguments with the slug must be set
            // before the dialog is created.
            group = ColorWheelDataManager.getInstance().getCustomColorsGroupBySlug(groupSlug, 9);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogContent = View.inflate(getActivity(), R.layout.fragment_color_picker, null);

        nameEdit = dialogContent.findViewById(R.id.custom_colors_name_et);
        nameEdit.setText(group.getTitle());
        // Puts the cursor after the existing name.
        nameEdit.setSelection(nameEdit.getText().toString().length());
        nameEdit.clearFocus();

        closeButton = dialogContent.findViewById(R.id.close_iv);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        deleteButton = dialogContent.findViewById(R.id.delete_custom_colors_iv);
        // Without a slug there is no stored palette to delete, so the delete control is hidden.
        if (TextUtils.isEmpty(groupSlug)) {
            deleteButton.setVisibility(View.GONE);
        } else {
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.logKeyValueEvent("custom_palettes_category", "delete_btn_click");
                    // The confirmation dialog performs the deletion itself; this callback only
                    // notifies the listener and closes the editor too, while onCancel leaves the
                    // editor open.
                    DeleteConfirmDialog.show(getActivity(), group.getSlug(), new DeleteConfirmDialog.OnDeleteListener() {
                        @Override
                        public void onConfirm() {
                            if (listener != null) {
                                listener.onDone();
                            }
                            dismiss();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            });
        }

        colorPicker = dialogContent.findViewById(R.id.color_picker);
        colorPicker.setOnColorChangedListener(this);

        saveButton = dialogContent.findViewById(R.id.color_save_btn);
        saveButton.setOnClickListener(this);

        bindColorViews(dialogContent);

        builder.setView(dialogContent);
        AlertDialog dialog = builder.create();

        // A touch outside the dialog does not close it; only the close, save and delete paths
        // dismiss it here.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Each swatch gets its slot color and its slot index as tag; all are deselected, then slot 0
     * is selected only if it holds a color, so with an empty first slot picker changes go nowhere
     * until a swatch is tapped.
     */
    private void bindColorViews(View parent) {
        colorItem0 = parent.findViewById(R.id.color_item_0);
        colorItem1 = parent.findViewById(R.id.color_item_1);
        colorItem2 = parent.findViewById(R.id.color_item_2);
        colorItem3 = parent.findViewById(R.id.color_item_3);
        colorItem4 = parent.findViewById(R.id.color_item_4);
        colorItem5 = parent.findViewById(R.id.color_item_5);
        colorItem6 = parent.findViewById(R.id.color_item_6);
        colorItem7 = parent.findViewById(R.id.color_item_7);
        colorItem8 = parent.findViewById(R.id.color_item_8);


        colorItem0.setColor(group.getColor(0));
        colorItem0.setTag(0);
        colorItem1.setColor(group.getColor(1));
        colorItem1.setTag(1);
        colorItem2.setColor(group.getColor(2));
        colorItem2.setTag(2);
        colorItem3.setColor(group.getColor(3));
        colorItem3.setTag(3);
        colorItem4.setColor(group.getColor(4));
        colorItem4.setTag(4);
        colorItem5.setColor(group.getColor(5));
        colorItem5.setTag(5);
        colorItem6.setColor(group.getColor(6));
        colorItem6.setTag(6);
        colorItem7.setColor(group.getColor(7));
        colorItem7.setTag(7);
        colorItem8.setColor(group.getColor(8));
        colorItem8.setTag(8);

        colorViews.add(colorItem0);
        colorViews.add(colorItem1);
        colorViews.add(colorItem2);
        colorViews.add(colorItem3);
        colorViews.add(colorItem4);
        colorViews.add(colorItem5);
        colorViews.add(colorItem6);
        colorViews.add(colorItem7);
        colorViews.add(colorItem8);

        for (ColorView v : colorViews) {
            v.setSelected(false);
            v.setOnClickListener(colorClickListener);
        }
        if (!colorItem0.isUnset()) {
            colorItem0.setSelected(true);
        }

    }

    View.OnClickListener colorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!(v instanceof ColorView)) {
                return;
            }
            ColorView view = (ColorView) v;
            onColorItemClicked(view);
        }
    };

    /**
     * Deselects every swatch first so only one stays selected; an unset swatch adopts the picker's
     * current color both on screen and in the group at its tag slot, while a set swatch keeps its
     * color and only becomes the target for later picker changes.
     */
    private void onColorItemClicked(ColorView view) {
        if (colorViews != null) {
            for (ColorView v : colorViews) {
                v.setSelected(false);
            }
        }
        if (view.isUnset()) {
            view.setColor(colorPicker.getColor());
            group.setColor((int) view.getTag(), colorPicker.getColor());
        }
        view.setSelected(true);
    }

    /**
     * 设置颜色给选中的id Give color to selected id
     */
    private void applyColorToSelected(int color) {
        // Writes the color to the first selected swatch and to the same slot in the group;
        // position i equals the tag because the list is in slot order. With no selected swatch
        // nothing changes.
        if (colorViews != null) {
            for (int i = 0; i < colorViews.size(); i++) {
                ColorView view = colorViews.get(i);
                if (view.isSelected()) {
                    view.setColor(color);
                    group.setColor(i, color);
                    return;
                }
            }

        }
    }

    @Override
    public void onColorChanged(int color) {
        try {
            applyColorToSelected(color);
        } catch (Exception e) {
        }

    }


    @Override
    public void onClick(View v) {
        // Only the save button is routed through this listener; the other controls have their own.
        if (v.getId() == R.id.color_save_btn) {
            Analytics.logKeyValueEvent("custom_palettes_category", "save_btn_click");
            String name = nameEdit.getText().toString();
            // An empty name keeps the group's existing title; otherwise the trimmed text becomes
            // the title.
            if (!TextUtils.isEmpty(name)) {
                group.setTitle(name.trim());
            }
            // Persists the group, including the colors already edited in place on the same object.
            ColorWheelDataManager.getInstance().updateCustomColorsGroup(group);
            if (listener != null) {
                listener.onDone();
            }
            dismiss();
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void setListener(OnPaletteChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(this);
            transaction.commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called after a save or a confirmed delete, just before this dialog dismisses itself.
     */
    public interface OnPaletteChangedListener {
        void onDone();
    }
}
