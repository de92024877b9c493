/*
 * Shows a rate-the-app dialog whose like, dislike and close buttons each log a "rate_category"
 * analytics event before acting. Like opens the store through MarketUtils and turns off future
 * prompts; a delayed SwipeHintRunnable then shows a toast and dismisses the dialog. Dislike opens
 * feedback, turns off prompts and dismisses. Close dismisses and resets the remind interval. The
 * handler created in onCreateDialog is cleared in onDestroy, so the delayed runnable cannot fire
 * afterwards.
 */
package com.mitadex.color.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.mitadex.color.R;
import com.mitadex.color.analytics.Analytics;
import com.mitadex.color.utils.MarketUtils;
import com.mitadex.color.utils.PreferenceUtils;

public class RateUsDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "b";
    private SimpleRatingBar ratingBar;
    private Handler handler;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        handler = new Handler();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = View.inflate(getActivity(), R.layout.fragment_rate_us_dialog_layout, null);
        // Build an AlertDialog
        setupViews(view);
        builder.setView(view);
        // builder.show() displays the dialog at once, and this same instance is handed back to
        // DialogFragment.
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);

        dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
        return dialog;
    }

    /**
     * This is an inner class so it can reach the fragment's getActivity, getResources and
     * getDialog, which is why it must run before onDestroy clears the handler.
     */
    class SwipeHintRunnable implements Runnable {

        public void run() {
            Toast.makeText(getActivity(), getResources().getString(R.string.rate_us_swipe_up), Toast.LENGTH_SHORT).show();
            getDialog().dismiss();
        }
    }

    private void setupViews(View view) {
        view.findViewById(R.id.like_it).setOnClickListener(this);
        view.findViewById(R.id.dislike).setOnClickListener(this);
        view.findViewById(R.id.close_dialog).setOnClickListener(this);

        ratingBar = view.findViewById(R.id.ratingBar);
        // The stars animate linearly for 1000 ms with a repeat count of 1.
        ratingBar.getAnimationBuilder()
                .setDuration(1000L)
                .setRepeatCount(1)
                .setInterpolator(new LinearInterpolator())
                .start();

        ((ImageView) view.findViewById(R.id.close_dialog)).setColorFilter(Color.parseColor("#808080"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.like_it:
                Analytics.logKeyValueEvent("rate_category", "like");
                MarketUtils.rateApp(getActivity());
                // After a 500 ms delay the runnable shows the toast and dismisses the dialog;
                // until then the dialog stays open.
                handler.postDelayed(new SwipeHintRunnable(), 500);
                PreferenceUtils.setAgreeShowRateDialog(getContext(), false);
                break;
            case R.id.dislike:
                Analytics.logKeyValueEvent("rate_category", "dislike");
                MarketUtils.sendFeedback(getActivity());
                PreferenceUtils.setAgreeShowRateDialog(getContext(), false);
                getDialog().dismiss();
                break;
            case R.id.close_dialog:
                Analytics.logKeyValueEvent("rate_category", "close");
                getDialog().dismiss();
                // Unlike the other two buttons, close leaves the agree flag unchanged and only
                // resets the remind interval.
                PreferenceUtils.resetRateRemindInterval(getContext());
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // The event is logged after super.show, so each call through this method counts as one
        // display.
        Analytics.logKeyValueEvent("rate_category", "show_dialog");
    }
}
