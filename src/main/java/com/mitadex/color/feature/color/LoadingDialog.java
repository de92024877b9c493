/*
 * Shows a loading dialog with a cancel action and logs analytics about when it appears and how
 * long it stays. show adds the fragment itself and records the start time, and onDismiss logs the
 * elapsed whole seconds.
 */
package com.mitadex.color.feature.color;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mitadex.color.R;
import com.mitadex.color.analytics.Analytics;

public class LoadingDialog extends DialogFragment {

    public static final String TAG = "h";

    private long showStartTime;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogContent = View.inflate(getActivity(), R.layout.fragment_loading, null);

        builder.setView(dialogContent);
        AlertDialog dialog = builder.create();

        dialog.setCanceledOnTouchOutside(false);
        dialogContent.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hands off to the activity's back handling instead of dismissing the
                // dialog directly.
                getActivity().onBackPressed();
                Analytics.logKeyValueEvent("download_category", "cancel_download_dialog");
            }
        });

        return dialog;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Integer division drops the remainder: a dialog shown for 2,900 ms logs "2".
        long showingSeconds = (System.currentTimeMillis() - showStartTime) / 1000L;
        Analytics.logEventWithParams("download_category", "download_dialog_showing_time", String.valueOf((int) showingSeconds));
        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Analytics.logKeyValueEvent("download_category", "show_download_dialog");
        try {
            // An already added instance is not added twice and keeps its original start time.
            if (isAdded()) {
                return;
            }
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();

            showStartTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
