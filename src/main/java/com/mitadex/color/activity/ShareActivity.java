/*
 * Hosts either the work menu or the share page for one work, chosen by the share_from extra, and
 * turns a watched rewarded video into a share without a watermark. The menu moves to the share
 * page through shareWork. The watermark dialog's video state follows the rewarded-ad callbacks
 * inherited from BaseBillingActivity, and an earned reward reaches the ShareFragment in the
 * content area.
 */
package com.mitadex.color.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import com.mitadex.color.R;
import com.mitadex.color.base.BaseBillingActivity;
import com.mitadex.color.feature.share.ShareFragment;
import com.mitadex.color.feature.share.WatermarkDialog;
import com.mitadex.color.feature.works.WorkEditMenuFragment;

/**
 * Shows one work: its menu (continue, recolour, share, delete) when opened from My works, or the
 * share page when opened from the colouring screen. A rewarded video watched here removes the
 * watermark.
 */
public class ShareActivity extends BaseBillingActivity {
    private static final String EXTRA_WORK_ID = "work_id";
    private static final String EXTRA_FROM = "share_from";

    private String workId;
    private WatermarkDialog watermarkDialog;

    /**
     * Opens the share page when from is "go_to_share_page", else the work menu.
     */
    public static void start(Context context, String rawId, String from) {
        Intent intent = new Intent(context, ShareActivity.class);
        intent.putExtra(EXTRA_WORK_ID, rawId);
        intent.putExtra(EXTRA_FROM, from);
        context.startActivity(intent);
    }

    /**
     * Opens the work menu, moving the tapped thumbnail into place.
     */
    public static void start(Activity activity, String workId, View sharedView) {
        // Passes no share_from extra, so onCreate reads null and shows the work menu; the view and
        // the name "shareView" drive the shared-element transition.
        Intent intent = new Intent(activity, ShareActivity.class);
        intent.putExtra(EXTRA_WORK_ID, workId);
        activity.startActivity(intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView, "shareView").toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        workId = getIntent().getStringExtra(EXTRA_WORK_ID);
        // After a recreation the fragment manager restores the shown fragment itself, so a
        // fragment is only created on a first start; replacing here again would discard the
        // restored one.
        if (savedInstanceState == null) {
            Fragment fragment = "go_to_share_page".equals(getIntent().getStringExtra(EXTRA_FROM))
                    ? ShareFragment.newInstance(workId)
                    : WorkEditMenuFragment.newInstance(workId);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void setupContentView() {
        // Sets the inherited ad unit and position used by this screen's rewarded video.
        adUnitId = getString(R.string.ads_admob_reward_unlock);
        adPosition = "watermark_rewarded";
    }

    /**
     * From the work menu to the share page; back returns to the menu.
     */
    public void shareWork() {
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, ShareFragment.newInstance(workId))
                .addToBackStack(null)
                .commit();
    }

    /**
     * One dialog is reused for the activity's life and gets the work's id as its img_raw_id
     * argument before each show.
     */
    public void showRemoveWatermarkDialog(String workId) {
        if (watermarkDialog == null) {
            watermarkDialog = new WatermarkDialog();
        }
        Bundle arguments = new Bundle();
        arguments.putString("img_raw_id", workId);
        watermarkDialog.setArguments(arguments);
        watermarkDialog.show(getSupportFragmentManager(), WatermarkDialog.TAG);
    }

    private boolean isWatermarkDialogShowing() {
        // getDialog is null before the first show and after the dialog is torn down, so it must be
        // checked before isShowing.
        return watermarkDialog != null && watermarkDialog.getDialog() != null && watermarkDialog.getDialog().isShowing();
    }

    @Override
    public void onRewardedAdLoaded() {
        // Ad events that arrive while no dialog is on screen are dropped.
        if (isWatermarkDialogShowing()) {
            watermarkDialog.showVideoReady();
        }
    }

    @Override
    public void onAdLoadFailed() {
        if (isWatermarkDialogShowing()) {
            watermarkDialog.showVideoInactive();
        }
    }

    @Override
    public void onRewardEarned() {
        // Only a ShareFragment in the content area gets the reward; with the work menu on top, for
        // example after backing out of shareWork's page, the watermark stays.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment instanceof ShareFragment) {
            ((ShareFragment) fragment).cancelShare();
            ((ShareFragment) fragment).hideWatermark();
        }
    }

    @Override
    public void onRewardedAdClosed() {
        // Drops the used ad and starts loading the next one, so a later dialog can offer a fresh
        // video.
        releaseRewardedAd();
        loadRewardedVideoAd();
    }
}
