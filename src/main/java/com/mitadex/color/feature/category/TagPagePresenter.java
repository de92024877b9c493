/*
 * Fetches a category's pictures page by page from the API on an IO thread and reports them to the
 * view on the main thread. loadData requests page 0, and loadMore requests the page that paging
 * names next. refresh first deletes cached HTTP responses for the category, then requests page 0
 * again and resets paging. Each request's disposable joins one CompositeDisposable that
 * unsubscribe clears. A response with a nonzero error code goes to the same view callback as a
 * thrown error.
 */
package com.mitadex.color.feature.category;

import android.content.Context;
import android.util.Log;

import com.mitadex.color.model.PageHelper;
import com.mitadex.color.model.PagingHelper;
import com.mitadex.color.model.TagPicList;
import com.mitadex.color.network.ApiClient;
import com.mitadex.color.utils.PreferenceUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;

public class TagPagePresenter implements CategoryContract.CategoryView {

    private static final String LOG_TAG = "d";

    private Context context;
    private CategoryContract.ListView view;
    private CompositeDisposable disposables;
    private String category;

    /**
     * Tracks the current page and the total count. Each successful response advances it by one and
     * stores totalPages, and hasMore reads it.
     */
    private PagingHelper paging;

    public TagPagePresenter(Context context, CategoryContract.ListView view, String category) {
        this.context = context;
        this.view = view;

        this.category = category;
        disposables = new CompositeDisposable();
        paging = new PagingHelper(category);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // clear rather than dispose, so requests made after this are still tracked.
        if (disposables != null) {
            disposables.clear();
        }
    }

    public void loadData() {
        Log.d(LOG_TAG, "loadData: ");
        ApiClient.getService()
                .getTagPictures(category, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TagPicList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(TagPicList result) {
                        handleResult(result);
                    }

                    public void handleResult(TagPicList result) {
                        // error 0 means success. Paging is advanced only then, so a failed first
                        // load leaves paging where it was.
                        if (result.error == 0) {
                            paging.currentPageIncreaseByOne();
                            paging.setTotalPage(result.totalPages);
                            view.showPics(result.list);
                            // Only the "latest" category records its overall total in preferences.
                            if ("latest".equals(category)) {
                                PreferenceUtils.setLastFetchPicsTotal(context.getApplicationContext(), result.total);
                            }
                        } else {
                            view.showLoadError(result.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showLoadError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Results are appended to the view. Failures go to showLoadMoreError, which shows the retry
     * footer.
     */
    public void loadMore() {
        Log.d(LOG_TAG, "loadMore: ");
        ApiClient.getService()
                .getTagPictures(category, paging.getNextPage())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TagPicList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(TagPicList result) {
                        handleResult(result);
                    }

                    public void handleResult(TagPicList result) {
                        if (result.error == 0) {
                            paging.currentPageIncreaseByOne();
                            paging.setTotalPage(result.totalPages);
                            view.appendPics(result.list);
                        } else {
                            view.showLoadMoreError(result.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showLoadMoreError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void refresh() {
        // clear the remote cache
        clearRemoteCache(category);

        ApiClient.getService()
                .getTagPictures(category, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TagPicList>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(TagPicList result) {
                        handleResult(result);
                    }

                    public void handleResult(TagPicList result) {
                        if (result.error == 0) {
                            // refresh the paging helper
                            paging.refresh();
                            paging.currentPageIncreaseByOne();
                            paging.setTotalPage(result.totalPages);
                            view.replacePics(result.list);
                        } else {
                            view.showRefreshError(result.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showRefreshError(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds the URL prefix for the category, using the promotes path for "hot" and the pages path
     * otherwise. It removes every cached response whose URL starts with that prefix, so the
     * following request cannot be answered from the cache. Exceptions are printed and swallowed,
     * so the refresh request still goes out.
     */
    private void clearRemoteCache(String category) {
        String url;
        if ("hot".equals(category)) {
            url = PageHelper.BASE_URL + "/api/promotes/" + category;
        } else {
            url = PageHelper.BASE_URL + "/api/pages/" + category;
        }
        try {
            Iterator<String> iterator = ApiClient.getCache().urls();
            while (iterator.hasNext()) {
                String next = iterator.next();
                if (next.startsWith(url)) {
                    Log.d(LOG_TAG, "need remote cache url:" + next);
                    iterator.remove();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasMore() {
        // With no paging object, the answer is true.
        if (paging == null) {
            return true;
        }
        return paging.hasMore();
    }
}
