/*
 * Shows a dialog that unlocks the image named by the img_raw_id argument after the user watches an
 * ad, or sends the user to the VIP dialog instead. onCreate reads the arguments and resets the ad
 * mode and retry count, onCreateDialog inflates the layout, and initView wires the buttons and
 * sets the play icon from the host activity's rewarded-ad state. A play click goes to the
 * rewarded-video path or the interstitial path, chosen by adMode. After more than two rewarded-ad
 * reloads the dialog switches to interstitial mode. The public showPlay and onInterstitialAd
 * methods take the play area out of its loading spinner.
 */
package com.mitadex.color.feature.category;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.mitadex.color.R;
import com.mitadex.color.activity.HomeActivity;
import com.mitadex.color.analytics.Analytics;
import com.mitadex.color.base.BaseBillingActivity;
import com.mitadex.color.model.PageHelper;
import com.mitadex.color.utils.ads.InterstitialAdManager;

public class WatchVideoUnlockDialog extends DialogFragment {
    public static final String TAG = "e";

    private ImageView closeButton,picImage,playIcon;
    private ConstraintLayout playButtonContainer,vipContainer;
    private TextView playButton;
    private ProgressBar loadingProgress;

    private String rawId;
    private int imageWidth,imageHeight;
    private String thumbnailUrl;
    /**
     * Host activity, cast to HomeActivity in onCreate. Every ad state check, ad load and ad show
     * goes through it.
     */
    private BaseBillingActivity activity;
    private InterstitialAdManager adManager;
    /**
     * Counts rewarded-ad reloads while this dialog is open. Reloads 1 and 2 retry the rewarded ad,
     * and reload 3 (count 3 > 2) switches to interstitial mode. The count never goes down until
     * onCreate runs again.
     */
    private int retryCount=0;
    /**
     * Starts as AD_MODE_VIDEO and only ever moves to AD_MODE_INTERSTITIAL, inside
     * reloadRewardVideoAd.
     */
    private int adMode=AD_MODE_VIDEO;//广告模式
    private static final int AD_MODE_VIDEO=1;
    private static final int AD_MODE_INTERSTITIAL=2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog must be created with arguments, because activity and adManager are assigned
        // only here and initView calls activity directly.
        if(getArguments()!=null){
            rawId=getArguments().getString("img_raw_id");
            imageWidth=getArguments().getInt("image_width");
            imageHeight=getArguments().getInt("image_height");
            thumbnailUrl=getArguments().getString("img_thumbnail_url");
            activity=(HomeActivity)getActivity();
            adManager=InterstitialAdManager.getInstance(activity.getApplicationContext());
            adMode=AD_MODE_VIDEO;//每次打开都从视频广告模式开始
            retryCount=0;//重试次数清零
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // initView runs before the view goes to the builder, so the listeners and the icon state
        // are in place when the dialog is created.
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        View contentView= View.inflate(getActivity(), R.layout.fragment_watch_video_unlock,null);
        initView(contentView);
        builder.setView(contentView);
        AlertDialog alertDialog=builder.create();
        // The window exists once create() has returned, so the animation style is set before the
        // dialog is shown.
        alertDialog.getWindow().setWindowAnimations(R.style.DialogWindowAnim);
        alertDialog.setCanceledOnTouchOutside(true);
        return  alertDialog;
    }

    private void initView(View contentView) {
        loadingProgress = contentView.findViewById(R.id.reward_video_loading_pb);
        playIcon = contentView.findViewById(R.id.play_iv);

        closeButton=contentView.findViewById(R.id.closeBtn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging and dismiss() run after the ripple_duration_fast delay, not at the
                // moment of the click.
                closeButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Analytics.logKeyValueEvent("list_page_video_unlock_category","close_unlock_dialog");
                        dismiss();
                    }
                }, WatchVideoUnlockDialog.this.getResources().getInteger(R.integer.ripple_duration_fast));
            }
        });

        picImage=contentView.findViewById(R.id.picImg);
        // Loads BASE_URL plus the thumbnail path, resized to the width and height arguments, at
        // high priority.
        Glide.with(getContext())
                .load(PageHelper.BASE_URL+thumbnailUrl)
                .apply(new RequestOptions().override(imageWidth,imageHeight).priority(Priority.HIGH))
                .into(picImage);


        playButtonContainer = contentView.findViewById(R.id.play_btn_container);
        playButton=contentView.findViewById(R.id.playBtn);
        playButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // adMode is read when the delayed runnable fires, not at the click, so a mode
                // switch made during the delay takes effect.
                playButtonContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "run: admod:"+adMode);
                        if(adMode == AD_MODE_VIDEO){//如果是视频广告模式
                            clickPlayOnRewardVideoMode();
                        }else{//插屏广告模式
                            clickPlayOnInterstitialMode();
                        }
                    }
                }, WatchVideoUnlockDialog.this.getResources().getInteger(R.integer.ripple_duration_middle));
            }
        });

        // State 2 shows the active play icon, 3 starts a reload, 1 shows the spinner, and 0 asks
        // the activity to load. Any other value leaves the layout's default views.
        int rewardAdState = activity.getRewardedAdState();
        Log.d(TAG, "initView: "+ rewardAdState);

        if(rewardAdState== 2) {//已经准备好
            loadingProgress.setVisibility(View.GONE);
            playIcon.setImageResource(R.drawable.ic_video_active);
            playIcon.setVisibility(View.VISIBLE);
        }else if(rewardAdState==3){//加载失败
            // A failed state found on opening already counts as the first retry.
            reloadRewardVideoAd();
        }else if(rewardAdState==1){//正在加载中
            playIcon.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
        }else if(rewardAdState==0){
            //未加载
            activity.loadRewardedVideoAd();
        }

        vipContainer=contentView.findViewById(R.id.vip_container);
        vipContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the activity opens the VIP dialog.
                dismiss();
                Analytics.logKeyValueEvent("vip_category","video_unlock_dialog_vip_btn_click");
                activity.showVipDialog();

            }
        });

    }

    /**
     * Shows the spinner and raises retryCount. Up to 2 it reloads the rewarded ad. Above 2 it sets
     * interstitial mode and either reports an interstitial that is already loaded or loads a new
     * one.
     */
    private void reloadRewardVideoAd(){
        Log.d(TAG, "reloadRewardVideoAd: ");
        playIcon.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        retryCount++;
        if(retryCount>2) { //重试次数超过2次，切换到插屏广告模式
            adMode=AD_MODE_INTERSTITIAL;
            if(activity.getUnlockInterstitialAdStatus() == 2){//已经预加载了全屏广告
                // The spinner stays visible for one second before onInterstitialAdLoaded swaps in
                // the active icon.
                playButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //切换广告加载状态
                        onInterstitialAdLoaded();
                    }
                },1000);
            }else{
                //未预加载，实时加载新的全屏广告
                reloadInterstitialAd();
            }
        }else{
            activity.loadRewardedVideoAd();
        }

    }

    /**
     * Shows the spinner and asks the activity to load the interstitial. The icon changes only when
     * one of the public on/showPlay methods is called.
     */
    private void reloadInterstitialAd(){
        Log.d(TAG, "reloadInterstitialAd: ");
        playIcon.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);

        activity.loadUnlockInterstitialAd(activity);
    }

    /**
     * A loaded rewarded ad is shown for rawId and the dialog closes. State 3 shows a toast and
     * reloads. State 1 only shows a toast. Any other state does nothing.
     */
    private void clickPlayOnRewardVideoMode(){
        Log.d(TAG, "clickPlayBtnOnRewardVideoAdMode: ");
        //普通视频模式
        if(activity.isRewardedVideoLoaded()){
            activity.showRewardedVideoAd(rawId);
            Analytics.logKeyValueEvent("list_page_video_unlock_category","click_play_with_video_loaded");
            dismiss();
        }else if(activity.getRewardedAdState()==3){//广告加载失败
            Toast.makeText(getContext(), R.string.fail_load_video, Toast.LENGTH_SHORT).show();
            reloadRewardVideoAd();
            Analytics.logKeyValueEvent("list_page_video_unlock_category","click_play_without_video_loaded");
        }else if(activity.getRewardedAdState()==1) {
            Toast.makeText(getContext(), R.string.video_is_loading, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Status 2 hands rawId to loadUnlockAd and closes the dialog. Status 3 shows a toast and
     * reloads. Status 1 only shows a toast.
     */
    private void clickPlayOnInterstitialMode(){
        Log.d(TAG, "clickPlayBtnOnInterstitialAdMode: ");
        if(activity.getUnlockInterstitialAdStatus() == 2) {
            activity.loadUnlockAd(rawId,activity);
            Analytics.logKeyValueEvent("list_page_video_unlock_category", "click_play_with_full_loaded");
            dismiss();
        }else if(activity.getUnlockInterstitialAdStatus()==3){
                Toast.makeText(getContext(), R.string.fail_load_video, Toast.LENGTH_SHORT).show();
                // In this mode retryCount is already above 2, so this call keeps interstitial mode
                // and then either re-reports a loaded interstitial or starts a new interstitial
                // load.
                reloadRewardVideoAd();
                Analytics.logKeyValueEvent("list_page_video_unlock_category", "click_play_without_full_loaded");
        }else if(activity.getUnlockInterstitialAdStatus()==1) {
                Toast.makeText(getContext(), R.string.video_is_loading, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the spinner and shows the active play icon.
     */
    public void showPlayActive(){
        loadingProgress.setVisibility(View.GONE);
        playIcon.setImageResource(R.drawable.ic_video_active);
        playIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Same as showPlayActive, but with the inactive icon.
     */
    public void showPlayInactive(){
        loadingProgress.setVisibility(View.GONE);
        playIcon.setImageResource(R.drawable.ic_video_unactive);
        playIcon.setVisibility(View.VISIBLE);
    }

    public void onInterstitialAdLoaded(){
        Log.d(TAG, "interstitialAdLoaded: ");
        showPlayActive();
    }

    public void onInterstitialAdFailed(){
        Log.d(TAG, "interstitialAdFailToLoad: ");
        showPlayInactive();
    }

    /**
     * Removes this fragment in its own transaction and then shows it. An exception from either
     * step is printed and not rethrown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block, so the show event is logged whether or not showing threw.
        Analytics.logKeyValueEvent("list_page_video_unlock_category","show_video_unlock_dialog");
    }

}
