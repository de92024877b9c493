/*
 * Asks the user to confirm deleting a custom palette and, on OK, removes it by slug through
 * ColorWheelDataManager. The static show method builds the fragment with the slug in its
 * arguments, attaches an OnDeleteListener and shows it under a fixed tag. OK then reports
 * onConfirm and Cancel reports onCancel, each followed by dismiss.
 */
package com.mitadex.color.feature.color;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mitadex.color.R;
import com.mitadex.color.model.ColorWheelDataManager;

public class DeleteConfirmDialog extends DialogFragment {

    private static final String TAG = "g";
    private String groupSlug;


    public static DeleteConfirmDialog newInstance(String slug) {
        DeleteConfirmDialog fragment = new DeleteConfirmDialog();
        Bundle args = new Bundle();
        // Stored with putSerializable but read back with getString in onCreate, which works
        // because the stored value is a String.
        args.putSerializable("custom_color_group_slug", slug);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupSlug = getArguments().getString("custom_color_group_slug");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.my_work_delete_content)
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        Log.d(TAG, "onClick: ok");
                        // The deletion happens before the listener hears of it, so onConfirm runs
                        // after the palette is already gone.
                        ColorWheelDataManager.getInstance().deleteCustomColorsBySlug(groupSlug);
                        if (listener != null) {
                            listener.onConfirm();
                        }
                        dismiss();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Log.d(TAG, "onClick: cancel");
                        if (listener != null) {
                            listener.onCancel();
                        }
                        dismiss();
                    }
                }).cancelable(true).build();
        dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
        return dialog;
    }


    /**
     * Kept only in this field, not in the arguments; if the system recreates the fragment it is
     * null and the null checks skip both callbacks.
     */
    private DeleteConfirmDialog.OnDeleteListener listener;

    public void setListener(DeleteConfirmDialog.OnDeleteListener listener) {
        this.listener = listener;
    }


    public static void show(final FragmentActivity activity, final String groupSlug, OnDeleteListener deleteListener) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment df = fm.findFragmentByTag(TAG);
        // When a fragment with this tag already exists the call does nothing, so repeated taps do
        // not stack confirmation dialogs.
        if (df == null) {

            DialogFragment dialogFragment = DeleteConfirmDialog.newInstance(groupSlug);
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

            DeleteConfirmDialog fragment = (DeleteConfirmDialog) dialogFragment;
            fragment.setListener(deleteListener);
            fragment.show(fm, TAG);
        }
    }

    public interface OnDeleteListener {
        void onConfirm();

        void onCancel();
    }
}
