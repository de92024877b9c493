/*
 * Shows a dialog, which back press and outside touches cannot dismiss, telling the user a
 * permission is needed. newInstance puts the mode flag in the arguments, onCreate reads it back,
 * and onCreateDialog uses it to pick the text and buttons; in settings mode, OK opens this app's
 * system details page. showIfAbsent adds the fragment under a fixed tag and skips the add when a
 * fragment with that tag is already found.
 */
package com.mitadex.color.utils;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mitadex.color.R;

public class PermissionDialogFragment extends DialogFragment {

    private static final String TAG = "j";

    /**
     * false means only an OK button and the plain message; it is reset from the arguments in
     * onCreate, so it survives fragment recreation.
     */
    private boolean openSettingsOnConfirm = false;

    public static PermissionDialogFragment newInstance(boolean openSettingsOnConfirm) {
        PermissionDialogFragment fragment = new PermissionDialogFragment();
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreate; the Boolean stored here is read back there
        // with getBoolean.
        bundle.putSerializable("goto_setting_open_permission", openSettingsOnConfirm);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            openSettingsOnConfirm = getArguments().getBoolean("goto_setting_open_permission");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        // Only settings mode gets a Cancel button, and that button only logs.
        if (openSettingsOnConfirm) {
            builder.negativeText(R.string.cancel);
            builder.content(R.string.open_permission_on_settings);
        } else {
            builder.content(R.string.permssion_require);
        }

        MaterialDialog dialog = builder.positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Log.d(TAG, "onClick: ok");

                        if (openSettingsOnConfirm) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // A package: URI with this app's own package name makes the settings
                            // screen open on this app's details page.
                            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Log.d(TAG, "onClick: cancel");
                    }
                })
                .cancelable(false)
                .build();

        dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);

        return dialog;
    }


    public static void showIfAbsent(FragmentActivity activity, boolean openSettingsOnConfirm) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // The class TAG doubles as the fragment tag, so while an earlier dialog is attached a
        // second call finds it and shows nothing.
        Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment == null) {
            PermissionDialogFragment dialogFragment = newInstance(openSettingsOnConfirm);
            dialogFragment.show(fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE), TAG);
        }
    }
}
