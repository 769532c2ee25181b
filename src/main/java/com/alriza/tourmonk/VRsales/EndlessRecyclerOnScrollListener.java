package com.alriza.tourmonk.VRsales;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once each time a downward scroll brings the end of the list into view. No other
 * call is made until the list's item count changes from what it was right after that call, so a
 * loading footer added by onLoadMore does not start a second load.
 */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private final LinearLayoutManager layoutManager;
    private boolean loading = false;
    private int previousTotal = 0;
    private int current_page = 1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int total = layoutManager.getItemCount();
        if (loading && total != previousTotal) {
            loading = false;
        }
        if (!loading && dy > 0 && layoutManager.findLastVisibleItemPosition() >= total - 1) {
            loading = true;
            current_page++;
            onLoadMore(current_page);
            previousTotal = layoutManager.getItemCount();
        }
    }

    public void onLoadMore(int current_page) {
    }
}
