package com.mitadex.color.view.recycleviewex;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Sets and reads the state of the LoadingFooter of a list whose adapter is a FooterAdapter.
 */
public class LoadingFooterHelper {

    /**
     * Adds the footer on first use. A NetWorkError footer runs errorListener when tapped; the
     * list scrolls to the footer so that the state shows.
     */
    public static void setFooterViewState(Activity activity, RecyclerView recyclerView, int pageSize,
                                          LoadingFooter.State state, View.OnClickListener errorListener) {
        if (activity == null || activity.isFinishing() || !(recyclerView.getAdapter() instanceof FooterAdapter)) {
            return;
        }
        FooterAdapter adapter = (FooterAdapter) recyclerView.getAdapter();
        LoadingFooter footer = (LoadingFooter) adapter.getFooterView();
        if (footer == null) {
            footer = new LoadingFooter(activity);
            adapter.setFooterView(footer);
        }
        footer.setState(state);
        if (state == LoadingFooter.State.NetWorkError) {
            footer.setOnClickListener(errorListener);
        }
        if (state != LoadingFooter.State.Normal) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    public static void updateFooterViewState(RecyclerView recyclerView, LoadingFooter.State state) {
        LoadingFooter footer = getFooter(recyclerView);
        if (footer != null) {
            footer.setState(state);
        }
    }

    /**
     * The footer's state, or Normal when the list has no footer.
     */
    public static LoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
        LoadingFooter footer = getFooter(recyclerView);
        return footer == null ? LoadingFooter.State.Normal : footer.getState();
    }

    private static LoadingFooter getFooter(RecyclerView recyclerView) {
        if (recyclerView.getAdapter() instanceof FooterAdapter) {
            return (LoadingFooter) ((FooterAdapter) recyclerView.getAdapter()).getFooterView();
        }
        return null;
    }
}
