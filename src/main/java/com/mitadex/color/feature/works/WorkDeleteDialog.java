/*
 * Confirmation dialog for deleting one work, whose id comes through its arguments. On OK it
 * removes the work from WorkRepository and, only if that succeeds, evicts the cached filler data,
 * posts a MessageEvent with the id so listening lists drop that card, and finishes the hosting
 * activity. Cancel only logs.
 */
package com.mitadex.color.feature.works;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mitadex.color.R;
import com.mitadex.color.events.MessageEvent;
import com.mitadex.filler.FillerDataManager;

import org.greenrobot.eventbus.EventBus;

public class WorkDeleteDialog extends DialogFragment {
    private static final String TAG = "a";

    private String workId;

    public static WorkDeleteDialog newInstance(String workId) {
        WorkDeleteDialog fragment = new WorkDeleteDialog();
        Bundle bundle = new Bundle();
        // Stored with putSerializable and read back with getString; a String value satisfies both,
        // so onCreate finds it.
        bundle.putSerializable("work_id", workId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            workId = getArguments().getString("work_id");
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
                        // When removeWork returns false nothing further happens: the cache, the
                        // lists and the activity are left as they are.
                        if (WorkRepository.getInstance().removeWork(workId)) {
                            FillerDataManager.getInstance().evict(workId);
                            EventBus.getDefault().post(new MessageEvent(workId));
                            getActivity().finish();
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        Log.d(TAG, "onClick: cancel");
                    }
                }).cancelable(true).build();
        // Custom enter and exit animations for this dialog's window.
        dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
        return dialog;

    }

    /**
     * Looking up TAG first keeps at most one delete dialog in the fragment manager, so repeated
     * taps do not stack dialogs; the fade transition is set on the transaction given to show.
     */
    public static void show(FragmentActivity activity, String id) {
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.findFragmentByTag(TAG) == null) {
            WorkDeleteDialog dialog = WorkDeleteDialog.newInstance(id);
            dialog.show(fm.beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE), TAG);
        }
    }
}
