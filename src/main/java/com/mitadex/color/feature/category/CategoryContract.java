package com.mitadex.color.feature.category;

import com.mitadex.color.base.Callback;
import com.mitadex.color.model.Pic;

import java.util.List;

/**
 * Contracts for the category screens. ListView receives the first page, the next pages and a
 * refreshed list, or the error of each.
 */
public interface CategoryContract {

  interface ListView {

    void showLoadError(String msg);

    void showPics(List<Pic> pics);

    void showLoadMoreError(String msg);

    void appendPics(List<Pic> pics);

    void showRefreshError(String message);

    void replacePics(List<Pic> pics);
  }

  interface CategoryView extends Callback {
  }
}
