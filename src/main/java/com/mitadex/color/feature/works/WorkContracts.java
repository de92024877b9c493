/*
 * Declares the two sides of the works list: a presenter that loads or refreshes works, and a view
 * that shows their results or errors.
 */
package com.mitadex.color.feature.works;

import com.mitadex.color.base.Callback;
import com.mitadex.color.model.Work;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface WorkContracts {
    interface WorkListView {
        void showWorks(List<Work> list);
        void showError(String errorMsg);

        void showRefreshedWorks(List<Work> list);
        void showRefreshError(String errorMsg);
    }

    interface WorkListPresenter extends Callback {
        void loadWorks();
        void refresh();
    }
}
