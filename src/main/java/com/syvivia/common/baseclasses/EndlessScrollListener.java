/*
 * Infinite-scroll listener for list views that asks the subclass for another page once the last
 * visible row comes within visibleThreshold rows of the end.
 */
package com.syvivia.common.baseclasses;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
    public final int visibleThreshold;

    public int currentPage = 0;
    public final int startingPageIndex;
    public int previousTotalItemCount = 0;
    public boolean loading = true;

    public EndlessScrollListener() {
        visibleThreshold = 5;
        startingPageIndex = 0;
    }

    public EndlessScrollListener(int threshold) {
        this.visibleThreshold = threshold;
        startingPageIndex = 0;
    }

    public EndlessScrollListener(int threshold, int startPage) {
        this.visibleThreshold = threshold;
        this.startingPageIndex = startPage;
        this.currentPage = startPage;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A shrinking item count means the list was reset, so paging restarts from
        // startingPageIndex.
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }

        // Growth in the count ends a pending load and advances currentPage; with start page 0 the
        // first rows make it 1, so the first request asks for page 2.
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }

        // Example: first 10, visible 5, threshold 5 and total 20 give 20 >= 20, so a load starts.
        boolean needLoad = !loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount;

        if (needLoad) {
            // Returning true keeps loading set until the count grows; returning false allows
            // another request on the next scroll.
            loading = onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    public abstract boolean onLoadMore(int page, int totalItemCount);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
