/*
 * Shows a dialog that offers two ways to drop the watermark from a work's picture: watching a
 * rewarded video or opening the VIP offer. The host must be a ShareActivity, which owns the
 * rewarded ad. The dialog reads the activity's numeric ad state (0 not requested, 1 loading, 2
 * ready, 3 failed) once while building the view and again on each play click. The preview image is
 * resolved from the raw id passed under img_raw_id.
 */
package com.mitadex.color.feature.share;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mitadex.color.R;
import com.mitadex.color.activity.ShareActivity;
import com.mitadex.color.analytics.Analytics;
import com.mitadex.color.feature.works.WorkRepository;
import com.mitadex.color.model.Work;
import com.mitadex.color.utils.ResourceDownloader;
import com.mitadex.filler.FillerDataManager;

public class WatermarkDialog extends DialogFragment {

    public static final String TAG = "a";
    private String rawId;
    private ConstraintLayout playBtnContainer;
    private ImageView closeBtn;
    private TextView playBtn;
    private ProgressBar loadingBar;
    private ImageView playIcon;

    private ImageView picImg;
    private ConstraintLayout vipContainer;
    private ShareActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            rawId = getArguments().getString("img_raw_id");
            // The activity is captured only when arguments exist, so without an img_raw_id bundle
            // it stays null for every later call on it.
            activity = (ShareActivity) getActivity();
            Log.d(TAG, "onCreate: rawId:" + rawId);


        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View v = View.inflate(getActivity(), R.layout.fragment_remove_watermark, null);
        initView(v);
        builder.setView(v);
        AlertDialog dialog = builder.create();
        dialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
        // Tapping outside the dialog closes it, just as the close button does.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    private void initView(View view) {

        loadingBar = view.findViewById(R.id.reward_video_loading_pb);
        playIcon = view.findViewById(R.id.play_iv);
        closeBtn = view.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing waits for the fast ripple duration so the press effect stays visible.
                closeBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, getResources().getInteger(R.integer.ripple_duration_fast));

            }
        });

        picImg = view.findViewById(R.id.picImg);
        // Decoded synchronously on the main thread while the view is built; a null result leaves
        // the image view as the layout defines it.
        Bitmap bitmap = loadBitmap(rawId);

        if(bitmap != null){
            Glide.with(getContext()).load(bitmap).apply(new RequestOptions().skipMemoryCache(true)).into(picImg);
        }

        playBtnContainer = view.findViewById(R.id.play_btn_container);
        playBtn = view.findViewById(R.id.playBtn);
        playBtnContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decision runs after the middle ripple delay, so it uses the ad state at that
                // moment rather than at click time.
                playBtnContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isRewardedVideoLoaded()) {
                            Analytics.logKeyValueEvent("remove_watermark_category", "click_watch_video_btn");
                            // The dialog closes only when the video is started; the failed and
                            // loading branches leave it open.
                            activity.showRewardedVideoAd(rawId);
                            dismiss();
                        } else if (activity.getRewardedAdState() == 3) {
                            // video failed to load
                            Toast.makeText(getContext(), R.string.fail_load_video, Toast.LENGTH_SHORT).show();
                            Analytics.logKeyValueEvent("remove_watermark_category", "video_reload");

                            // A failed ad is retried at once, with the icon swapped for the
                            // spinner. A click in state 0, or in state 2 without a loaded video,
                            // does nothing.
                            showLoading();
                        } else if (activity.getRewardedAdState() == 1) {
                            // video still loading
                            Toast.makeText(getContext(), R.string.video_is_loading, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, getResources().getInteger(R.integer.ripple_duration_middle));

            }
        });

        // Sets only the initial look; later changes come through showVideoReady and
        // showVideoInactive, which this class never calls itself.
        int status = activity.getRewardedAdState();
        Log.d(TAG, "initView: " + status);
        // State 0 only starts a load and leaves the icons as inflated, while state 3 also switches
        // to the spinner through showLoading.
        if(status == 2){
            // video ready
            loadingBar.setVisibility(View.GONE);
            playIcon.setImageResource(R.drawable.ic_video_active);
            playIcon.setVisibility(View.VISIBLE);
        } else if(status == 1){
            // video loading
            playIcon.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);

        } else if(status == 0){
            // video not requested yet
            activity.loadRewardedVideoAd();
        } else if(status == 3){
            // video failed to load
            showLoading();
        }

        //vip
        vipContainer = view.findViewById(R.id.vip_container);
        vipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Dismisses before asking the activity for the VIP dialog, so that dialog does not
                // open on top of this one.
                dismiss();
                Analytics.logKeyValueEvent("vip_category","remove_watermark_dialog_vip_btn_click");
                activity.showVipDialog();

            }
        });
    }

    /**
     * Used for the failed state both when the dialog opens and on click: it hides the play icon,
     * shows the spinner and asks the activity to load the ad again.
     */
    private void showLoading() {
        playIcon.setVisibility(View.GONE);

        loadingBar.setVisibility(View.VISIBLE);

        activity.loadRewardedVideoAd();
    }

    /**
     * Tries three sources in order and returns the first hit: the filler data manager's bitmap,
     * then the saved work's output picture, then the downloaded raw file. A work that exists but
     * whose output file cannot be decoded returns null without falling through to the raw file.
     */
    private Bitmap loadBitmap(String rawId){
        Bitmap bitmap;
        bitmap = FillerDataManager.getInstance().getWorkBitmap(rawId);
        if(bitmap != null){
            return bitmap;
        }

        Work work = WorkRepository.getInstance().findWork(rawId);
        if(work != null){
            bitmap = BitmapFactory.decodeFile(work.getOutputPicPath());
            return bitmap;
        }

        bitmap = BitmapFactory.decodeFile(ResourceDownloader.getRawPath(getContext(), rawId));

        return bitmap;
    }

    /**
     * Both public hooks hide the spinner and show the play icon, differing only in its drawable;
     * they use views set in initView, so they work only after the dialog has been created.
     */
    public void showVideoReady(){
        loadingBar.setVisibility(View.GONE);
        playIcon.setImageResource(R.drawable.ic_video_active);
        playIcon.setVisibility(View.VISIBLE);
    }

    public void showVideoInactive(){
        loadingBar.setVisibility(View.GONE);
        playIcon.setImageResource(R.drawable.ic_video_unactive);
        playIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Removing this instance first lets the same dialog object be shown again without an
            // already-added error; any exception from the transaction or from show is printed and
            // ignored.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged even when showing threw.
        Analytics.logKeyValueEvent("remove_watermark_category", "remove_watermark_dialog_show");
    }
}
