/*
 * A swipe-to-refresh empties the list, stops the spinner, disables further swipes and nested
 * scrolling, resets paging to the first page and reloads it.
 */
package app.example;

import android.support.v4.widget.SwipeRefreshLayout;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final WalletCoinsFragment fragment;

    RefreshListener(WalletCoinsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        fragment.offers.clear();
        fragment.swipeRefreshLayout.setRefreshing(false);
        fragment.swipeRefreshLayout.setEnabled(false);
        fragment.recyclerView.setNestedScrollingEnabled(false);
        fragment.page = 0;
        fragment.pageLoaded = false;
        // Resetting this lets PaginationListener page again after a refresh.
        fragment.hasMore = true;
        fragment.loadPage(fragment.page);
    }
}
