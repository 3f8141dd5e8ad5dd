package com.ralnerix.cheezfunvideos.support;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Reports the first visible position on every scroll, and asks for the next page once the last
 * rows come into view. After asking it waits until the list has grown past the count it had then
 * (the loading row a caller adds counts too) before it asks again; a list that shrinks, as on a
 * refresh, starts the wait over.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    /** How many rows before the end the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 2;
    private final LinearLayoutManager layoutManager;
    private int previousTotal = 0;
    private boolean loading = true;
    private int current_page = 1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        onFirstVisibleItem(layoutManager.findFirstVisibleItemPosition());

        int totalItemCount = layoutManager.getItemCount();
        if (totalItemCount < previousTotal) {
            previousTotal = 0;
            current_page = 1;
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false;
        }
        if (!loading && totalItemCount > 0
                && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount - 1) {
            current_page++;
            onLoadMore(current_page);
            loading = true;
            previousTotal = layoutManager.getItemCount();
        }
    }

    public abstract void onLoadMore(int current_page);

    public abstract void onFirstVisibleItem(int pos);
}
