/*
 * Page counter without networking: getNextPage only peeks at the next index, and the caller must
 * call currentPageIncreaseByOne after a page loads and setTotalPage once the total is known.
 * Example: with a total of 2, after two increases the counter is 1, so hasMore is false.
 */
package com.mitadex.color.model;

public class PagingHelper {
    private static final String TAG = PageHelper.class.getSimpleName();
    private String mName;
    private int mCurrentPage = -1;
    private int mTotalPages = -1;
    public PagingHelper(String name) {
        this.mName = name;
    }

    public int getNextPage() {
        return mCurrentPage + 1;
    }

    public void currentPageIncreaseByOne() {
        mCurrentPage++;
    }

    public void setTotalPage(int totalPage) {
        this.mTotalPages = totalPage;
    }

    public boolean hasMore() {
        if (mTotalPages == -1) {
            return true;
        }
        return mCurrentPage < mTotalPages - 1;
    }

    public void refresh() {
        mCurrentPage = -1;
    }
}
