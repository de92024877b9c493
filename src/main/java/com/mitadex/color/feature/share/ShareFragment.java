/*
 * Shows a finished work's picture for sharing or saving, with a watermark strip that can be
 * hidden. initView builds a SharePresenterImpl and asks it to load the work named by the work_id
 * argument. The presenter hands the picture back through showBitmap and reports saves through
 * onSaveFinished. Share and save clicks first show one reused WaitingDialogFragment. Share clicks
 * then wait on runWhenReady before launching a share, while save calls requestSave and lets
 * onSaveFinished close the dialog. The presenter is subscribed in onResume and unsubscribed in
 * onPause, so initView must have run before onResume.
 */
package com.mitadex.color.feature.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mitadex.color.R;
import com.mitadex.color.activity.ShareActivity;
import com.mitadex.color.analytics.Analytics;
import com.mitadex.color.base.BaseFragment;
import com.mitadex.color.config.AdManager;
import com.mitadex.color.utils.NetworkUtils;
import com.mitadex.color.utils.ShareUtils;

public class ShareFragment extends BaseFragment implements View.OnClickListener, ShareContract.ShareView {

    private static final String TAG = "c";

    private SharePresenterImpl sharePresenter;
    private Bitmap bitmap;
    private ImageView shareView;
    private String workId;
    private WaitingDialogFragment waitingDialog;

    private ImageView watermarkIv;
    private ImageView watermarkCloseIv;
    private FrameLayout watermarkContainer;

    /**
     * Stores the id with putSerializable; onCreate reads it back with getString under the same
     * key, which works because a String is Serializable.
     */
    public static ShareFragment newInstance(String param1) {
        ShareFragment fragment = new ShareFragment();
        Bundle args = new Bundle();
        args.putSerializable("work_id", param1);
        fragment.setArguments(args);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_share, container, false);
        // init views
        initView(view);
        return view;
    }

    private void initView(View view) {

        shareView = view.findViewById(R.id.share_view);

        View fbBtn = view.findViewById(R.id.fb_share);
        fbBtn.setOnClickListener(this);

        View saveBtn = view.findViewById(R.id.save_img);
        saveBtn.setOnClickListener(this);

        View shareBtn = view.findViewById(R.id.share);
        shareBtn.setOnClickListener(this);

        watermarkIv = view.findViewById(R.id.watermark_iv);
        watermarkIv.setOnClickListener(this);
        watermarkCloseIv = view.findViewById(R.id.watermark_close_iv);
        watermarkCloseIv.setOnClickListener(this);
        watermarkContainer = view.findViewById(R.id.watermark_container_ll);

        // Ad-free users never see the watermark strip; for everyone else it stays visible until
        // onResume finds the presenter unlocked.
        if(AdManager.getInstance().isAdFree()){
            watermarkContainer.setVisibility(View.GONE);
        }

        // Created from onCreateView rather than onCreate, so each rebuild of the view makes a new
        // presenter and starts a new image load.
        sharePresenter = new SharePresenterImpl(getContext(), this);
        sharePresenter.loadImage(workId);
    }

    @Override
    public void onResume() {
        super.onResume();
        sharePresenter.subscribe();
        // Checked on every resume, so an unlock that happened while the screen was paused hides
        // the strip when it returns.
        if(sharePresenter.isUnlocked()){
            hideWatermark();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        sharePresenter.unsubscribe();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void showBitmap(Bitmap bitmap) {
        if(bitmap != null){

            int screenHeight = NetworkUtils.getScreenHeight(getActivity());
            int originWidth = bitmap.getWidth();
            int originHeight = bitmap.getHeight();
            ViewGroup.LayoutParams params = shareView.getLayoutParams();
            // The preview is 55% of the screen height, and its width keeps the bitmap's aspect
            // ratio. On a 2000 px tall screen the height is 1100, and a 1000x800 bitmap gets a
            // width of 1000*1100/800 = 1375.
            int viewHeight = (int) (screenHeight * 0.55d);
            int viewWidth = (originWidth * viewHeight) / originHeight;
            params.height = viewHeight;
            params.width = viewWidth;
            Log.d(TAG, "glide onShareBitmapLoaded: origin size width:"+ bitmap.getWidth()+ " height:" + bitmap.getHeight());
            Log.d(TAG, "glide onShareBitmapLoaded: bitmap size width:"+ params.width+ " height:" + params.height);
            // SIZE_ORIGINAL keeps the original size
            RequestOptions options = new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).priority(Priority.HIGH).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(R.drawable.ic_img_loading).dontAnimate();
            // Memory and disk caches are both skipped, so each bitmap passed in is drawn as given
            // rather than served from an earlier cached load.
            Glide.with(getContext()).load(bitmap).apply(options).into(shareView);
            // Kept only when a non-null bitmap arrives; a null bitmap leaves both the previous
            // preview and this field unchanged.
            this.bitmap = bitmap;
        }
    }

    @Override
    public void close() {

        // When the fragment is detached, getActivity() returns null and the resulting exception is
        // swallowed, so close() then does nothing.
        try{
            getActivity().finish();
        }catch (Exception e){

        }
    }

    @Override
    public void onSaveFinished(boolean success) {
        // 2: saving done, 3: saving failed
        showSaveResult(success ? 2 : 3);
    }


    /**
     * Show the waiting dialog
     * @param type
     */
    public void showWaitingDialog(final int type) {

        // One dialog instance is reused across clicks, and its arguments are replaced on each call
        // so waiting_type reflects the latest action.
        if (waitingDialog == null) {
            waitingDialog = new WaitingDialogFragment();
        }

        Bundle args = new Bundle();
        args.putInt("waiting_type", type);
        waitingDialog.setArguments(args);

        // Showing waits for the fast ripple duration so the button's press effect can play first;
        // shareView serves only as the view to post on.
        shareView.postDelayed(new Runnable() {
            @Override
            public void run() {

                waitingDialog
                        .show(getActivity().getSupportFragmentManager(), WaitingDialogFragment.TAG);

            }
        },getResources().getInteger(R.integer.ripple_duration_fast));

    }

    /**
     * Does nothing if no waiting dialog was ever created. Only types 2 and 3 are handled.
     */
    public void showSaveResult(int type) {
        if (waitingDialog == null) {
            return;
        }

        // 2: saving done, 3: saving failed
        if (type == 2 || type == 3) {
            final int message = type == 2 ? R.string.saving_done : R.string.saving_failed;
            // A fast save can finish before the dialog, shown after the ripple, has been built.
            if (waitingDialog.getProgressDialog() != null) waitingDialog.getProgressDialog().setContent(message);
            // The result text stays visible for 500 ms before setMessage and dismiss run.
            shareView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitingDialog.setMessage(getString(message));
                    waitingDialog.dismiss();
                }
            },500);
        }
    }

    public void cancelShare() {
        sharePresenter.unlock();
    }

    public void hideWatermark() {
        watermarkContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fb_share:
                //analytics log
                Analytics.logKeyValueEvent("share_category", "fb_btn_click");
                // The Facebook share needs the com.facebook.katana package; when it is absent,
                // only a toast is shown and no waiting dialog opens.
                if (!NetworkUtils.isAppInstalled(getContext(), "com.facebook.katana")) {
                    Toast.makeText(getContext(), getString(R.string.app_not_installed), Toast.LENGTH_SHORT).show();

                    break;
                }

                // 1: sharing
                showWaitingDialog(1);
                // The share starts from the presenter's onReady callback rather than from the
                // click itself, and then waits a further 500 ms before dismissing and sharing.
                sharePresenter.runWhenReady(new SharePresenterImpl.Callback() {
                    @Override
                    public void onReady() {
                        Log.d(TAG, "onShareImgSaved: ");
                        if (waitingDialog != null) {
                            Log.d(TAG, "onShareImgSaved: try to dismiss dialog");
                            shareView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    waitingDialog.dismiss();
                                    // getSharePath receives the unlock state at the moment the
                                    // share runs, not at the time of the click.
                                    ShareUtils.share(getContext(), ShareUtils.getSharePath(getContext(),sharePresenter.isUnlocked()));
                                }
                            },500);
                        }
                    }
                });

                break;

            case R.id.share:
                //analytics log
                Analytics.logKeyValueEvent("share_category", "common_share_btn_click");

                // 1: sharing
                showWaitingDialog(1);
                // Same flow as the Facebook case, except that the path goes to startShareIntent
                // instead of share, and no app check is made first.
                sharePresenter.runWhenReady(new SharePresenterImpl.Callback() {
                    @Override
                    public void onReady() {
                        Log.d(TAG, "onShareImgSaved: ");
                        if (waitingDialog != null) {
                            shareView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    waitingDialog.dismiss();
                                    ShareUtils.startShareIntent(getContext(), ShareUtils.getSharePath(getContext(),sharePresenter.isUnlocked()));
                                }
                            },500);
                        }
                    }
                });

                break;

            case R.id.save_img:
                Analytics.logKeyValueEvent("share_category", "save_btn_click");

                // 2: saving
                showWaitingDialog(2);

                // No callback is passed here: the presenter reports the outcome through
                // onSaveFinished, which calls showSaveResult with 2 or 3.
                sharePresenter.requestSave();

                break;

            case R.id.watermark_close_iv:
                //analytics
                Analytics.logKeyValueEvent("remove_watermark_category", "click_remove_icon");
                ((ShareActivity) getActivity()).showRemoveWatermarkDialog(workId);

                break;

            case R.id.watermark_iv:

                //currently, click watermark_iv do nothing

                break;

        }

    }

}
