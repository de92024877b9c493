package com.mitadex.color.feature.category;

import com.mitadex.color.base.Callback;
import com.mitadex.color.model.Pic;

import java.util.List;

/**
 * Contracts for the category screens. ListView receives pictures through the start, show, append,
 * replace and finish or fail loading steps.
 */
public interface CategoryContract {

  interface ListView {

    void startLoading(String msg);

    void showPics(List<Pic> pics);

    void finishLoading(String msg);

    void appendPics(List<Pic> pics);

    void failLoading(String message);

    void replacePics(List<Pic> pics);
  }

  interface CategoryView extends Callback {
  }
}
