/*
 * Shows the inner adapter's items at the same positions and, once a footer view is set, one extra
 * row at position innerAdapter.getItemCount(). The forwarded changes keep their positions because
 * the footer sits after every item. Under an ExStaggeredGridLayoutManager, each row's full-span
 * flag comes from that manager's span lookup, such as FooterSpanSizeLookup.
 */
package com.mitadex.color.view.recycleviewex;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Wraps a list adapter and adds one footer row after its items. Changes of the wrapped adapter are
 * passed on.
 */
public class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The footer's view type must differ from every type the inner adapter returns, or footer and
     * item holders would be mixed up.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> innerAdapter;
    private View footerView;
    /**
     * Set in onAttachedToRecyclerView and read in onBindViewHolder to reach the layout manager.
     */
    private RecyclerView recyclerView;

    @SuppressWarnings("unchecked")
    public FooterAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }
        });
    }

    public View getFooterView() {
        return footerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        // The footer takes the position just past the last item; with 10 items it is inserted at
        // 10, and getItemCount becomes 11.
        notifyItemInserted(innerAdapter.getItemCount());
    }

    public boolean isFooter(int position) {
        return footerView != null && position == innerAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return innerAdapter.getItemCount() + (footerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        return isFooter(position) ? TYPE_FOOTER : innerAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // A view can have only one parent, so the footer is detached from any earlier parent
            // before the new holder wraps it.
            if (footerView.getParent() instanceof ViewGroup) {
                ((ViewGroup) footerView.getParent()).removeView(footerView);
            }
            return new RecyclerView.ViewHolder(footerView) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    /**
     * A row the layout manager's span lookup gives every span to is laid out across the full width.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (recyclerView.getLayoutManager() instanceof ExStaggeredGridLayoutManager) {
            ExStaggeredGridLayoutManager manager = (ExStaggeredGridLayoutManager) recyclerView.getLayoutManager();
            ViewGroup.LayoutParams given = holder.itemView.getLayoutParams();
            // Params that are not staggered-grid params are converted so the full-span flag can be
            // set.
            StaggeredGridLayoutManager.LayoutParams params = given instanceof StaggeredGridLayoutManager.LayoutParams
                    ? (StaggeredGridLayoutManager.LayoutParams) given : new StaggeredGridLayoutManager.LayoutParams(given);
            // With FooterSpanSizeLookup and 2 spans, the footer gets 2, which equals the span
            // count, so it spans the width; other rows get 1. The flag is set on every bind
            // because holders are reused across rows.
            params.setFullSpan(manager.getSpanSizeLookup() != null
                    && manager.getSpanSizeLookup().getSpanSize(position) == manager.getSpanCount());
            holder.itemView.setLayoutParams(params);
        }
        // The footer holder was not made by the inner adapter, so it is never passed to the inner
        // adapter's bind.
        if (!isFooter(position)) {
            innerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }
}
