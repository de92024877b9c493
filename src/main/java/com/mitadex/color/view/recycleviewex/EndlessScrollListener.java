package com.mitadex.color.view.recycleviewex;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Asks for the next page when a downward scroll, or a layout that changes the rows shown (dy 0),
 * shows the list's last row; a list holding its footer row alone asks for none.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    public abstract void onLoadNextPage(View view);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy < 0) {
            return;
        }
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int lastVisible = RecyclerView.NO_POSITION;
        if (manager instanceof StaggeredGridLayoutManager) {
            for (int position : ((StaggeredGridLayoutManager) manager).findLastVisibleItemPositions(null)) {
                lastVisible = Math.max(lastVisible, position);
            }
        }
        if (manager != null && lastVisible > 0 && lastVisible >= manager.getItemCount() - 1) {
            onLoadNextPage(recyclerView);
        }
    }
}
