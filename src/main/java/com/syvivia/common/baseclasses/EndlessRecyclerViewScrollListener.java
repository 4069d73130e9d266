package com.syvivia.common.baseclasses;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    public final LinearLayoutManager layoutManager;
    public int currentPage;
    /**
     * Starts true, so onLoadMore never fires until the subclass sets this false.
     */
    public boolean loading = true;

    /**
     * visibleThreshold is not stored; a load starts only once the last item itself is visible.
     */
    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager, int visibleThreshold, int startPage) {
        this.currentPage = startPage;
        this.layoutManager = layoutManager;
    }

    public int previousLastVisibleItem = -1;
    public int lastVisibleItem = 0;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        int totalItemCount = layoutManager.getItemCount();

        // Reports each newly reached position once, in order; scrolling back reports nothing. For
        // example, a previous value of 4 and a current value of 7 visits 5, 6 and 7.
        if (lastVisibleItem > previousLastVisibleItem) {
            for (int i = previousLastVisibleItem + 1; i <= lastVisibleItem; i++) {
                onVisitItem(recyclerView, i);
            }
        }

        if (!loading) {
            if (lastVisibleItem + 1 >= totalItemCount) {
                // Set before the call so a scroll event raised inside onLoadMore cannot start a
                // second load.
                loading = true;
                // The page is incremented first. A true return reopens loading; false keeps it
                // closed until the subclass resets loading.
                loading = !onLoadMore(recyclerView, ++currentPage, totalItemCount);
            }
        }

        previousLastVisibleItem = lastVisibleItem;
    }

    /**
     * This method will be execute for each item when visible in ReclyclerView
     */
    public abstract boolean onVisitItem(RecyclerView recyclerView, int position);

    /**
     * This method will be execute when scroll in ReclyclerView reaches the last item
     *
     * @param recyclerView   reference to calling view
     * @param page           the page to load
     * @param totalItemCount total item in the view
     * @return Boolean : true if further pages may be requested, false to stop loading
     */
    public abstract boolean onLoadMore(RecyclerView recyclerView, int page, int totalItemCount);
}
