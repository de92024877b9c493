/*
 * Shows one category's pictures in a two-column staggered grid, reloads them on pull-to-refresh
 * and fetches more pages as the user scrolls toward the end. onCreateView builds the presenter and
 * asks it for the first page. The presenter answers through showPics, appendPics, replacePics and
 * the error callbacks, and each of these edits the shared pics list that PicAdapter reads. A
 * footer wrapped around the adapter holds the paging state (Normal, Loading, NetWorkError,
 * TheEnd), and the scroll listener reads that state to decide whether to request a page. Tapping a
 * card either opens the coloring screen, starting a resource download first when one is needed, or
 * asks the host activity for a reward dialog when the picture is locked.
 */
package com.mitadex.color.feature.category;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.mitadex.color.AppEx;
import com.mitadex.color.R;
import com.mitadex.color.activity.HomeActivity;
import com.mitadex.color.analytics.Analytics;
import com.mitadex.color.base.BaseFragment;
import com.mitadex.color.config.AdManager;
import com.mitadex.color.download.ColorResourceManager;
import com.mitadex.color.feature.works.WorkRepository;
import com.mitadex.color.model.Category;
import com.mitadex.color.model.PageHelper;
import com.mitadex.color.model.Pic;
import com.mitadex.color.model.RawDao;
import com.mitadex.color.model.Work;
import com.mitadex.color.utils.NetworkUtils;
import com.mitadex.color.utils.PermissionUtils;
import com.mitadex.color.view.recycleviewex.EndlessScrollListener;
import com.mitadex.color.view.recycleviewex.ExStaggeredGridLayoutManager;
import com.mitadex.color.view.recycleviewex.FooterAdapter;
import com.mitadex.color.view.recycleviewex.FooterSpanSizeLookup;
import com.mitadex.color.view.recycleviewex.LoadingFooter;
import com.mitadex.color.view.recycleviewex.LoadingFooterHelper;
import com.mitadex.filler.ColorActivity;
import com.mitadex.filler.FillerDataManager;

import java.util.ArrayList;
import java.util.List;

public class TagPageFragment extends BaseFragment implements CategoryContract.ListView {
    private static final String LOG_TAG = "c";

    /**
     * Stores the category as a Serializable under "tag", the same key onCreate reads it back from.
     * Without these arguments category stays null, and onCreateView fails at category.getSlug().
     */
    public static TagPageFragment newInstance(Category category) {
        TagPageFragment fragment = new TagPageFragment();
        Bundle args = new Bundle();
        args.putSerializable("tag", category);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passed to LoadingFooterHelper each time the footer state is set; the presenter's requests do
     * not use it.
     */
    private static final int PAGE_SIZE = 20;
    private View rootView;
    private Category category;
    private TagPagePresenter presenter;
    /**
     * The one list PicAdapter holds by reference. Every view callback changes it in place and then
     * notifies the adapter, so reassigning the field would leave the adapter showing a stale list.
     */
    ArrayList<Pic> pics = new ArrayList<>();
    PicAdapter adapter;
    FooterAdapter wrapperAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    LinearLayout loadingContainer;
    RelativeLayout networkFailLayout;
    TextView errorText;
    Button retryButton;
    int orientation;
    boolean loadingMore = false;
    // position of the last clicked picture in the grid, -1 if none
    int clickedPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            category = (Category) getArguments().getSerializable("tag");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached and reused when the view is recreated. A view can only have
        // one parent, so the old parent is emptied before the view is returned again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tag_pagelist, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        loadingContainer = rootView.findViewById(R.id.loading_container_ll);

        // A new presenter is built each time the view is created, and it requests page 0 at once.
        // Its callbacks are delivered on the main thread through observeOn, so they run after this
        // method returns, when the adapter and recycler view below have been set.
        presenter = new TagPagePresenter(getContext(), this, category.getSlug());
        presenter.subscribe();
        presenter.loadData();

        networkFailLayout = rootView.findViewById(R.id.network_fail_layout);
        errorText = rootView.findViewById(R.id.error_text);
        retryButton = rootView.findViewById(R.id.net_retry_btn);
        // Retry goes through refresh rather than loadData, so cached responses are cleared first
        // and the answer arrives through replacePics or showRefreshError.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                networkFailLayout.setVisibility(View.GONE);
                loadingContainer.setVisibility(View.VISIBLE);
                presenter.refresh();
            }
        });

        orientation = getResources().getConfiguration().orientation;

        recyclerView = swipeRefreshLayout.findViewById(R.id.page_list_recycler_view);
        adapter = new PicAdapter(getContext(), pics);
        // FooterAdapter wraps PicAdapter so the loading footer can sit after the pictures. The
        // span lookup below is given this wrapper and the span count of 2.
        wrapperAdapter = new FooterAdapter(adapter);
        recyclerView.setAdapter(wrapperAdapter);

        ExStaggeredGridLayoutManager manager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        manager.setSpanSizeLookup(new FooterSpanSizeLookup((FooterAdapter)recyclerView.getAdapter(), manager.getSpanCount()));
        recyclerView.setLayoutManager(manager);

        // The footer starts as Normal, which lets the first scroll to the end request page data.
        LoadingFooterHelper.setFooterViewState(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.Normal, null);
        recyclerView.addOnScrollListener(mEndlessRecyclerOnScrollListener);
        setupSwipeRefresh();

        return rootView;
    }

    private void setupSwipeRefresh() {
        //列表下拉刷新
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Disabled while the request runs so a second pull cannot start another refresh.
                // replacePics and showRefreshError enable it again.
                swipeRefreshLayout.setEnabled(false);
                presenter.refresh();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.subscribe();
        if (clickedPosition != -1) {
            // Rebinds only the card that was tapped. After the user returns from the coloring
            // screen, bind then picks up an in-memory bitmap or a saved work for that picture if
            // one exists.
            adapter.notifyItemRangeChanged(clickedPosition, 1);
            clickedPosition = -1;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // adapter is null until the view has been created. Once it exists, the item width is
        // recomputed from the new screen width and every item is rebound so that heights follow
        // that width.
        if (adapter != null) {
            adapter.updateItemWidth();
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the disposables drops any request still in flight, so its callbacks cannot
        // reach the destroyed view. The composite stays usable for the presenter that the next
        // onCreateView builds.
        presenter.unsubscribe();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The event name uses the app-wide current tag, not this fragment's category. For example,
        // a current tag of "animals" logs "tag_page_visit_animals".
        if (isVisibleToUser) {
            Log.d(LOG_TAG, "setUserVisibleHint: " + AppEx.getInstance().getCurrentTag());
            Analytics.logEvent(String.format("%s_%s", "tag_page_visit", AppEx.getInstance().getCurrentTag()));
        }
    }

    @Override
    public void showLoadError(String errorMessage) {
        // When pictures are already shown, the error is ignored and the list stays. Otherwise the
        // loading indicator is replaced by the error layout, with the network message when offline
        // and the generic failure message otherwise. showRefreshError also ends up here.
        if (adapter != null && adapter.getItemCount() > 0) {
            return;
        } else if (!NetworkUtils.isNetworkAvailable(getContext())) {
            loadingContainer.setVisibility(View.GONE);
            networkFailLayout.setVisibility(View.VISIBLE);
            errorText.setText(R.string.network_error);
        } else {
            loadingContainer.setVisibility(View.GONE);
            errorText.setText(R.string.fail_to_load_data);
            networkFailLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void showPics(List<Pic> pics) {
        // Replaces whatever the list held with the first page and swaps the loading indicator for
        // the grid.
        loadingContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (this.pics.size() > 0) {
            this.pics.clear();
        }
        this.pics.addAll(pics);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void appendPics(List<Pic> pics) {
        Log.d(LOG_TAG, "loadMoreSuccess: tag:" + category.getSlug());
        Log.d(LOG_TAG, "change loading status to false");
        // Inside this method, pics is the new batch and this.pics is the shared list. The start
        // index is taken before adding. For example, with 20 pictures shown and 20 arriving, items
        // 20 through 39 are reported as inserted. Resetting the footer to Normal allows the next
        // scroll to request another page.
        int start = this.pics.size();
        this.pics.addAll(pics);
        adapter.notifyItemRangeInserted(start, pics.size());
        LoadingFooterHelper.updateFooterViewState(recyclerView, LoadingFooter.State.Normal);
    }

    @Override
    public void showLoadMoreError(String errorMsg) {
        Log.d(LOG_TAG, "loadMoreError: ");
        Log.d(LOG_TAG, "change loading status to false");
        loadingMore = false;
        LoadingFooterHelper.setFooterViewState(getActivity(), recyclerView, PAGE_SIZE,
                LoadingFooter.State.NetWorkError, mFooterClick);
    }

    @Override
    public void replacePics(List<Pic> pics) {
        // Refresh success puts the first page in place of everything shown, turns off the spinner
        // and enables swiping again. The footer is reset so paging can start over. Any exception
        // from showing the toast is swallowed, so the list update above stays in effect.
        Log.d(LOG_TAG, "refreshSuccess: ");
        this.pics.clear();
        this.pics.addAll(pics);
        adapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);
        loadingContainer.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        LoadingFooterHelper.updateFooterViewState(recyclerView, LoadingFooter.State.Normal);
        loadingMore = false;
        try {
            Toast.makeText(getContext(), R.string.refresh_success, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    @Override
    public void showRefreshError(String errorMsg) {
        // Stops the spinner and enables swiping again. It then falls through to showLoadError,
        // which keeps the current list when it is not empty. The offline toast is guarded because
        // the fragment may no longer have an activity.
        Log.d(LOG_TAG, "refreshError: ");
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(true);
        try {
            if (!NetworkUtils.isNetworkAvailable(getContext())) {
                Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadingMore = false;
        showLoadError(errorMsg);
    }

    public void refresh() {
        Log.d(LOG_TAG, "refresh: ");
        adapter.notifyDataSetChanged();
    }

    /**
     * Retry for a failed page, attached to the footer only in the NetWorkError state. It sets
     * Loading before requesting, so the scroll listener ignores further triggers while the request
     * runs.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
                LoadingFooterHelper.setFooterViewState(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
                presenter.loadMore();
        }
    };

    private EndlessScrollListener mEndlessRecyclerOnScrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadNextPage(View view) {

            // The Loading state is the guard against duplicate page requests while scrolling.
            // appendPics clears it with Normal, and showLoadMoreError with NetWorkError.
            LoadingFooter.State state = LoadingFooterHelper.getFooterViewState(recyclerView);
            if (state == LoadingFooter.State.Loading) {
                Log.d(LOG_TAG, "the state is Loading, just wait..");
                return;
            }

            // When the presenter reports no further pages, the footer shows TheEnd and no request
            // is made. hasMore is asked again on each later trigger.
            if (presenter.hasMore()) {
                Log.d(LOG_TAG, "onLoadNextPage: ");
                // loading more
                LoadingFooterHelper.setFooterViewState(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.Loading, null);
                presenter.loadMore();

            } else {
                // the end
                LoadingFooterHelper.setFooterViewState(getActivity(), recyclerView, PAGE_SIZE, LoadingFooter.State.TheEnd, null);
            }
        }
    };


    /**
     * Binds each picture to a card whose width is shared by both columns and whose height follows
     * the picture's aspect ratio, so the staggered grid keeps each image's shape.
     */
    class PicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<Pic> pics;
        Context context;
        int itemWidth;

        public PicAdapter(Context context, ArrayList<Pic> pics) {
            this.pics = pics;
            this.context = context;
            updateItemWidth();
        }

        public void updateItemWidth() {
            // Subtracts four card margins for the two columns and halves the rest. For example, a
            // screen 1080 px wide with an 8 px margin gives (1080 - 32) / 2 = 524.
            itemWidth = (NetworkUtils.getScreenWidth(getActivity()) - context.getResources().getDimensionPixelSize(R.dimen.card_margin) * 4) / 2;
        }

        private int calcItemHeight(Pic pic) {
            // Keeps the aspect ratio at the shared width. For example, a 600×900 picture at
            // itemWidth 524 gives 1.5 × 524 = 786. A zero width makes the float ratio infinite or
            // NaN, and the int cast turns that into Integer.MAX_VALUE or 0.
            return (int) (((float) pic.getHeight() / pic.getWidth()) * itemWidth);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType always returns 0, so every holder created here is a PicViewHolder.
            if (viewType == 0) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.layout_recycler_item_cardview,
                                parent, false);
                return new PicViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof PicViewHolder) {
                Pic pic = pics.get(position);
                PicViewHolder picViewHolder = (PicViewHolder) holder;

                ViewGroup.LayoutParams params = picViewHolder.thumbnail
                        .getLayoutParams();
                // Changes the height and width to the specified *pixels*
                params.width = itemWidth;
                // Sizing is set before bind, so the image request in bind sees the card's final
                // size.
                params.height = calcItemHeight(pic);
                picViewHolder.thumbnail.setLayoutParams(params);
                picViewHolder.bind(pic, position);
            }
        }

        @Override
        public int getItemCount() {
            return pics.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

    }


    /**
     * Holds one card. bind picks the thumbnail source and sets a click handler that captures the
     * item and its adapter position.
     */
    class PicViewHolder extends RecyclerView.ViewHolder {

        final String tag = PicViewHolder.class.getSimpleName();

        CardView card;

        ImageView thumbnail, blockIcon;
        Pic pic;

        public PicViewHolder(View v) {
            super(v);
            card = (CardView) v;
            thumbnail = v.findViewById(R.id.card_thumbnail);
            blockIcon = v.findViewById(R.id.ic_block);
        }

        public void bind(final Pic item, final int position) {
            pic = item;
            // The lock icon shows only when all three hold: the picture is locked, no rewarded ad
            // has been watched for its raw id, and the user is not ad-free. The click handler
            // tests the same three conditions.
            if (pic.isBlock() && !RawDao.getInstance(getContext()).hasWatchedRewardedAd(pic.getRawId())
                    && !AdManager.getInstance().isAdFree()) {
                blockIcon.setVisibility(View.VISIBLE);
            } else {
                blockIcon.setVisibility(View.GONE);
            }

            // Sources are tried in order: an in-memory bitmap, then the saved work's output file,
            // then the remote thumbnail. The signature built from lastModified changes whenever
            // the work is saved again, so Glide's cached copy of the old file is not reused.
            Work work = WorkRepository.getInstance().findWork(pic.getRawId());
            Bitmap bitmap = FillerDataManager.getInstance().getWorkBitmap(pic.getRawId());
            if (bitmap != null) {
                Log.d(tag, "update with memory cache");
                Glide.with(getContext())
                        .load(bitmap)
                        .apply(new RequestOptions().placeholder(R.drawable.ic_img_loading).error(R.drawable.ic_img_loading))
                        .into(thumbnail);
            } else if (work != null) {
                RequestOptions requestOptions = new RequestOptions()
                        .signature(new MediaStoreSignature("png",
                                work.getLastModified(), 1))
                        .placeholder(R.drawable.ic_img_loading)
                        .error(R.drawable.ic_img_loading);
                Glide.with(getContext())
                        .load(work.getOutputPicPath())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(requestOptions)
                        .into(thumbnail);
            } else {
                // RGB_565 takes two bytes per pixel instead of four, which halves the memory used
                // for remote thumbnails.
                Glide.with(getContext())
                        .load(PageHelper.BASE_URL + pic.getThumbnailUrl())
                        .apply(new RequestOptions()
                                .override(thumbnail.getWidth(), thumbnail.getHeight())
                                .format(DecodeFormat.PREFER_RGB_565)
                                .placeholder(R.drawable.ic_img_loading)
                                .error(R.drawable.ic_img_loading))
                        .into(thumbnail);
            }

            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is recorded before the permission check, so onResume rebinds
                    // this card even when the tap ends at the permission step.
                    clickedPosition = position;

                    boolean selfPermission = PermissionUtils.requestPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, 10);

                    // When the permission call returns false, nothing else happens and the user
                    // must tap again.
                    if (!selfPermission) {
                        return;
                    }
                    if (AdManager.getInstance().isAdFree() || !item.isBlock()
                            || RawDao.getInstance(getContext()).hasWatchedRewardedAd(item.getRawId())) {
                        ColorResourceManager resourceManager = ColorResourceManager.getInstance();
                        // A download starts only when the color resource is missing and no
                        // download task exists, so repeated taps do not queue duplicate downloads.
                        // The coloring screen opens in either case.
                        if (!resourceManager.isColorResourceExist(item.getRawId())) {
                            if (!resourceManager.hasDownloadTask(item.getRawId())) {
                                ColorResourceManager.getInstance().startDownload(item.getRawId());
                            }
                        }
                        // ripple of button
                        rootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ColorActivity.start(getContext(), item.getRawId(), "from_work_list");
                            }
                        }, getResources().getInteger(R.integer.ripple_duration_middle));
                    } else {
                        // A locked picture goes to the reward dialog instead, with the thumbnail's
                        // current on-screen size.
                        rootView.postDelayed(new Runnable() {
                                                 @Override
                                                 public void run() {

                                                     showRewardDialog(
                                                             item.getRawId(),
                                                             item.getThumbnailUrl(),
                                                             thumbnail.getWidth(),
                                                             thumbnail.getHeight()
                                                     );
                                                 }
                                             },
                                getResources().getInteger(R.integer.ripple_duration_middle));
                    }
                }
            });
        }
    }

    /**
     * Casts the host to HomeActivity, so this fragment has to be hosted there for a locked-picture
     * tap to work.
     */
    public void showRewardDialog(String rawId, String thumbnailUrl,
                                 int imgWidth,
                                 int imgHeight) {
        ((HomeActivity) getActivity()).showRewardDialog(rawId, thumbnailUrl,
                imgWidth, imgHeight);
    }
}
