/*
 * Menu page for one saved work: it shows the work's picture and offers continue, recolor, share,
 * delete and close. The work id comes from the arguments, and onCreate looks up the Work in
 * WorkRepository. The picture comes from an in-memory bitmap in FillerDataManager when one exists,
 * otherwise from the work's output file. Actions that leave the page wait for a ripple duration
 * and then check isAdded before using the activity, since it may be gone by then.
 */
package com.mitadex.color.feature.works;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.mitadex.color.R;
import com.mitadex.color.activity.ShareActivity;
import com.mitadex.color.analytics.Analytics;
import com.mitadex.color.analytics.EventLogger;
import com.mitadex.color.base.BaseFragment;
import com.mitadex.color.events.MessageEvent;
import com.mitadex.color.model.Work;
import com.mitadex.filler.ColorActivity;
import com.mitadex.filler.FillerDataManager;

import org.greenrobot.eventbus.EventBus;

public class WorkEditMenuFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "b";

    private ImageView workImage;
    private Work work;
    private String workId;

    public static WorkEditMenuFragment newInstance(String workId) {
        WorkEditMenuFragment fragment = new WorkEditMenuFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("work_id", workId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            workId = getArguments().getString("work_id");
            // Null when the repository has no such id; initViews then loads no picture unless a
            // cached bitmap exists.
            work = WorkRepository.getInstance().findWork(workId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_work_edit_menu, container, false);

        initViews(view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Analytics.logEvent("work_edit_page_visit");
        }
    }

    private void initViews(View view) {
        workImage = view.findViewById(R.id.workImg);
        // Gives the image the shared-element transition name shareView, so a transition can match
        // it with a view carrying the same name.
        ViewCompat.setTransitionName(workImage, "shareView");

        // A cached bitmap is used first; it is already in memory, so no file signature is needed.
        Bitmap workBitmap = FillerDataManager.getInstance().getWorkBitmap(workId);
        if (workBitmap != null) {
            Glide.with(getContext())
                    .load(workBitmap)
                    .apply(new RequestOptions().priority(Priority.HIGH))
                    .into(workImage);
        } else if (work != null) {
            // Any exception while building or starting the request is printed, and the image is
            // left empty.
            try {
                RequestOptions options = new RequestOptions()
                        .priority(Priority.HIGH)
                        .signature(new MediaStoreSignature(
                                "png",
                                work.getLastModified(),
                                1
                        ));

                Glide.with(getContext())
                        .load(work.getOutputPicPath())
                        .apply(options)
                        .into(workImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        view.findViewById(R.id.action_continue).setOnClickListener(this);
        view.findViewById(R.id.action_recolor).setOnClickListener(this);
        view.findViewById(R.id.action_share).setOnClickListener(this);
        view.findViewById(R.id.action_delete).setOnClickListener(this);
        view.findViewById(R.id.closeBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_continue:
                Analytics.logKeyValueEvent("work_edit_category", "continue_btn_click");
                // Opens ColorActivity for the same work once the ripple has played, then finishes
                // this activity; the saved work is kept.
                workImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        ColorActivity.start(getContext(), workId, "from_work_list");
                        getActivity().finish();
                    }
                }, getResources().getInteger(R.integer.ripple_duration_middle));
                EventLogger.INSTANCE.logEvent("continue_btn_click");
                break;
            case R.id.action_recolor:
                Analytics.logKeyValueEvent("work_edit_category", "recolor_btn_click");
                // Unlike continue, the saved work is deleted, its cached filler data evicted and a
                // MessageEvent posted at once, before the delay; only the start of ColorActivity
                // with the same id waits for the ripple.
                WorkRepository.getInstance().deleteWork(workId);
                FillerDataManager.getInstance().evict(workId);
                EventBus.getDefault().post(new MessageEvent(workId));
                workImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        ColorActivity.start(getContext(), workId, "from_work_list");
                        getActivity().finish();
                    }
                }, getResources().getInteger(R.integer.ripple_duration_middle));
                break;
            case R.id.action_share:
                Analytics.logKeyValueEvent("work_edit_category", "share_btn_click");
                workImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The host activity must be a ShareActivity for this cast; share uses the
                        // shorter ripple_duration_fast delay.
                        if (!isAdded()) return;
                        ((ShareActivity) getActivity()).shareWork();
                    }
                }, getResources().getInteger(R.integer.ripple_duration_fast));
                break;
            case R.id.action_delete:
                Analytics.logKeyValueEvent("work_edit_category", "delete_btn_click");
                // The deletion itself happens in the dialog, which finishes the activity only when
                // removal succeeds.
                WorkDeleteDialog.show(getActivity(), workId);
                break;
            case R.id.closeBtn:
                Analytics.logKeyValueEvent("work_edit_category", "close_btn_click");
                // Close behaves like the back button.
                getActivity().onBackPressed();
                break;
        }
    }
}
