/*
 * Shows the user's saved works in a two-column staggered grid and keeps that grid in step with
 * WorkRepository, a WorkListPresenter and EventBus messages. Every source writes into the one
 * works list that the inner WorkAdapter reads, and each change is followed by
 * notifyDataSetChanged. Data arrives by several paths: the presenter callbacks showWorks and
 * showRefreshedWorks, repository change notices that run updateWorks, a MessageEvent that removes
 * one work by raw id, and an EmptyEvent that asks the presenter to load again. Tapping a card
 * records which work was opened, so the next repository update can keep the scroll position.
 */
package com.mitadex.color.feature.works;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.google.android.material.appbar.AppBarLayout;
import com.mitadex.color.R;
import com.mitadex.color.activity.HomeActivity;
import com.mitadex.color.activity.ShareActivity;
import com.mitadex.color.analytics.Analytics;
import com.mitadex.color.events.EmptyEvent;
import com.mitadex.color.events.MessageEvent;
import com.mitadex.color.model.Work;
import com.mitadex.color.utils.NetworkUtils;
import com.mitadex.color.utils.PermissionUtils;
import com.mitadex.filler.FillerData;
import com.mitadex.filler.FillerDataManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// this is the my works fragment
// to manage worked pictures
// show work list as 2 columns
public class MyWorksFragment extends Fragment implements
        View.OnAttachStateChangeListener,
        WorkContracts.WorkListView, WorkRepository.WorkChangeListener {
    private static final String TAG = "d";

    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    private HomeActivity homeActivity;
    /**
     * Shared by reference with WorkAdapter, so it is always cleared and refilled in place rather
     * than replaced; a new list here would leave the adapter showing the old one.
     */
    ArrayList<Work> works = new ArrayList<>();
    private WorkAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private WorkContracts.WorkListPresenter presenter;

    private StaggeredGridLayoutManager layoutManager;

    /**
     * Set when a card is tapped and cleared after the next non-empty updateWorks. While set, that
     * update keeps the scroll position unless the opened work is now first.
     */
    private String pendingWorkId = null;
    /**
     * Adapter position of the tapped card, or -1 when nothing is pending; updateWorks only
     * compares it with -1 and resets it there after each non-empty update.
     */
    private int pendingPosition = -1;
    /**
     * Set true by setUserVisibleHint when the page becomes visible and cleared by showWorks; while
     * it is true, onResume skips its own updateWorks call.
     */
    private boolean visibleLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The guard prevents a second registration, which EventBus rejects with an exception.
        // Registration lasts until onDestroy, so events arrive for the fragment's whole life, not
        // just while its view exists.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.d(TAG, "MyWorks onCreateView: ");

        // The inflated root is kept across view re-creations; on reuse its old parent is emptied
        // first, so the same view can be returned and attached to a new container without a
        // child-already-has-a-parent error.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.fragment_my_works, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }

        swipeRefresh = this.rootView.findViewById(R.id.swipe_refresh_layout);
        emptyView = this.rootView.findViewById(R.id.empty_view);
        recyclerView = this.rootView.findViewById(R.id.page_list_recycler_view);
        // A new layout manager and adapter are built on every onCreateView, even when rootView is
        // reused; both use the fragment's existing works list, so earlier items reappear at once.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new WorkAdapter(getContext(), works);
        recyclerView.setAdapter(adapter);
        setupRefresh();
        setupScrollListener();

        homeActivity = (HomeActivity) getActivity();

        // The presenter reports back to this fragment as its WorkListView; subscribe here is
        // paired with unsubscribe in onPause, and the repository listener set below is cleared in
        // onDestroy.
        presenter = new WorkListPresenter(getContext(), this);
        presenter.subscribe();
        WorkRepository.getInstance().setListener(this);
        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On attach this listener only logs; on detach it removes itself, so the reused root view
        // does not collect a new copy each time onViewCreated runs.
        view.addOnAttachStateChangeListener(this);
    }


    private void setupRefresh() {
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh stays disabled until showRefreshedWorks or showRefreshError
                // re-enables it, so a second pull cannot start another refresh while one is
                // running.
                swipeRefresh.setEnabled(false);
                presenter.refresh();
            }
        });
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Clears the grid's stored mapping of items to columns and requests a new layout
                // on each scroll step.
                layoutManager.invalidateSpanAssignments();
                int[] arr = new int[layoutManager.getSpanCount()];
                layoutManager.findFirstVisibleItemPositions(arr);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        Log.d(TAG, "onMessageEvent: WorkDelete:");
        if (works == null) return;

        Work workDelete = null;
        for (Work work : works) {
            if (work.getRawId().equals(messageEvent.getMessage())) {
                workDelete = work;
                break;
            }
        }
        if (workDelete != null) {
            Log.d(TAG, "delete item find");
            works.remove(workDelete);
            if (works.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EmptyEvent emptyEvent) {
        Log.d(TAG, "onMessageEvent: storage permission granted");

        if (presenter != null) {
            presenter.loadWorks();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while visibleLoaded is true, that is, after the page was reported visible and
        // before showWorks has delivered data.
        if (!visibleLoaded)
            updateWorks();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Column width depends on screen width, so it is recomputed before the redraw; adapter is
        // null only before the first onCreateView.
        if (adapter != null) {
            adapter.computeColumnWidth();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause: ");
        super.onPause();
        presenter.unsubscribe();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        super.onDestroy();
        // After this, repository changes no longer post updateWorks onto this fragment's recycler
        // view.
        WorkRepository.getInstance().setListener(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Copies the repository's current works into the shared list, but only when there is at least
     * one; an empty repository leaves the list, the empty view and the pending tap untouched.
     */
    private void updateWorks() {
        Log.d(TAG, "worksUpdate");
        List<Work> works = WorkRepository.getInstance().getWorks();
        if (works.size() > 0) {
            Log.d(TAG, "worksUpdate: size" + works.size());
            this.works.clear();
            this.works.addAll(works);

            // only scroll to the top when no other work was opened or the opened one is now first
            if (pendingPosition == -1 ||
                    TextUtils.isEmpty(pendingWorkId)
                    || pendingWorkId.equals(this.works.get(0).getRawId())) {
                Log.d(TAG, "worksUpdate: notify");
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(0);
            } else {
                // Keeps the current offset, so returning from an opened work leaves the user where
                // they were. Example: the card at position 5 for id X was tapped; if the refreshed
                // list now starts with id Y, this branch runs, while if it starts with X the grid
                // jumps to the top.
                adapter.notifyDataSetChanged();
            }

            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // Reset after every non-empty update, so a later update with no new tap scrolls to the
            // top again.
            pendingPosition = -1;
            pendingWorkId = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.d(TAG, "onHiddenChanged: " + hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the change to visible acts; becoming hidden only updates the base state. Request
        // code 11 goes to PermissionUtils along with the storage permission.
        if (isVisibleToUser) {
            Log.d(TAG, "setUserVisibleHint: myworks");
            updateToolbar();
            Analytics.logEvent("work_page_visit");

            PermissionUtils.requestPermission(
                    getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    11
            );
            // Lets the onResume that follows skip a duplicate updateWorks; showWorks clears the
            // flag again.
            visibleLoaded = true;
        }
    }

    private void updateToolbar() {
        // Fetched again here because this method can run from setUserVisibleHint before
        // onCreateView has set the field.
        homeActivity = (HomeActivity) getActivity();
        // Title, expansion and bar changes apply only while the view returned by
        // getToolbar sits directly inside an AppBarLayout.
        if (homeActivity.getToolbar().getParent() instanceof AppBarLayout) {
            homeActivity.getToolbar().setTitle(getString(R.string.myworks));
            ((AppBarLayout) homeActivity.getToolbar().getParent()).setExpanded(true, false);

            homeActivity.showToolbarElevation();

            // be sure the bottom bar is set
            homeActivity.showBottomBar();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        Log.d(TAG, "onViewAttachedToWindow: ");
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        // Removing itself on the first detach keeps the count of listeners on the reused root at
        // one.
        v.removeOnAttachStateChangeListener(this);
    }

    @Override
    public void showWorks(List<Work> models) {
        Log.d(TAG, "setData: ");
        if (visibleLoaded)
            visibleLoaded = false;

        if (models != null && models.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            works.clear();
            works.addAll(models);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showRefreshedWorks(List<Work> models) {
        Log.d(TAG, "refreshSuccess: ");
        Toast.makeText(getContext(), R.string.refresh_success, Toast.LENGTH_SHORT).show();
        works.clear();
        works.addAll(models);
        adapter.notifyDataSetChanged();
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(true);
        if (works.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showRefreshError(String errorMsg) {
        Log.d(TAG, "refreshError: ");
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(true);
    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void onWorksChanged() {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                updateWorks();
            }
        });
    }

    /**
     * The start of ShareActivity is delayed by the ripple_duration_middle resource so the card's
     * touch ripple can play first; the thumbnail view is handed to ShareActivity.start with the
     * id.
     */
    private void openShareDetail(String workId, View shareImageView) {
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ShareActivity.start(getActivity(), workId, shareImageView);
            }
        }, getContext().getResources().getInteger(R.integer.ripple_duration_middle));

    }

    /**
     * Reads the fragment's list directly and has a single view type; before binding, every card's
     * thumbnail gets an explicit size from columnWidth and the work's aspect ratio.
     */
    class WorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<Work> works;
        Context context;
        int columnWidth;

        public WorkAdapter(Context context, List<Work> works) {
            this.works = works;
            this.context = context;
            computeColumnWidth();
        }

        /**
         * Width of one column in pixels: screen width minus four card margins, halved with integer
         * division. Example: a 1080 px screen with a 16 px margin gives (1080 - 64) / 2 = 508.
         */
        private void computeColumnWidth() {
            int screenWidth = NetworkUtils.getScreenWidth(getActivity());
            int decorations =
                    (context.getResources().getDimensionPixelSize(R.dimen.card_margin)) * 4;
            int width = screenWidth - decorations;
            // card width - no margin
            columnWidth = width / 2;
        }

        /**
         * Scales the column width by height/width and truncates. Example: a 600 x 800 work in a
         * 508 px column gives 800 / 600 = 1.333, times 508 = 677 px. With width 0 the float
         * division yields Infinity, or NaN if height is also 0, which the cast turns into
         * Integer.MAX_VALUE or 0.
         */
        private int cardHeightFor(Work work) {
            int height = work.getHeight();
            int width = work.getWidth();
            float ratio = ((float) height / width);
            return (int) (ratio * (columnWidth));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                default:
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.layout_recycler_item_cardview, parent, false);
                    return new WorkViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof WorkViewHolder) {
                Work work = works.get(position);
                // A null entry leaves the recycled holder showing whatever it was bound to before.
                if (work == null) return;
                WorkViewHolder workViewHolder = (WorkViewHolder) holder;
                ViewGroup.LayoutParams layoutParams
                        = ((WorkViewHolder) holder).thumbnail.getLayoutParams();
                // Fixed sizes let the staggered grid place each card at its final height before
                // its image has loaded.
                layoutParams.width = columnWidth;
                layoutParams.height = cardHeightFor(work);
                workViewHolder.thumbnail.setLayoutParams(layoutParams);
                workViewHolder.bind(work, position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getItemCount() {
            return works.size();
        }
    }

    /**
     * The item layout's root is the CardView itself, so itemView is cast directly.
     */
    class WorkViewHolder extends RecyclerView.ViewHolder {
        CardView card;
        ImageView thumbnail;
        Work work;

        public WorkViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView;
            thumbnail = itemView.findViewById(R.id.card_thumbnail);
        }

        /**
         * Uses the in-memory bitmap cached by FillerDataManager under the raw id when there is
         * one; otherwise it loads the PNG at the work's output path. The MediaStoreSignature built
         * from getLastModified makes Glide treat the file as new whenever that time changes,
         * instead of serving an older cached image.
         */
        public void bind(Work work, int position) {
            this.work = work;
            FillerData data =
                    FillerDataManager.getInstance().getCached(work.getRawId());
            if (data != null && data.getWorkBitmap() != null) {
                Log.d(TAG, "memory cache exist");
                Glide.with(MyWorksFragment.this.getContext())
                        .load(data.getWorkBitmap())
                        .into(thumbnail);
            } else {
                RequestOptions options = new RequestOptions()
                        .priority(Priority.HIGH)
                        .placeholder(R.drawable.ic_img_loading)
                        .signature(new MediaStoreSignature("png", work.getLastModified(), 1));
                Glide.with(itemView.getContext())
                        .load(new File(this.work.getOutputPicPath()))
                        .apply(options)
                        .into(thumbnail);
            }

            // The listener captures this bind's position and id; they go into the pending fields
            // that the next non-empty updateWorks reads to decide whether to scroll to the top.
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingWorkId = work.getRawId();
                    pendingPosition = position;
                    openShareDetail(WorkViewHolder.this.work.getRawId(), thumbnail);
                }
            });
        }

    }


}
