package com.mitadex.color.view.recycleviewex;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The footer row takes every span; each other row takes one.
 */
public class FooterSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private final FooterAdapter adapter;
    private final int spanCount;

    public FooterSpanSizeLookup(FooterAdapter adapter, int spanCount) {
        this.adapter = adapter;
        this.spanCount = spanCount;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isFooter(position) ? spanCount : 1;
    }
}
