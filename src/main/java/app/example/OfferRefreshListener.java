/*
 * On a swipe refresh, clears the fragment's rows, stops and disables the spinner, resets page,
 * loadedMore and hasMore, then reloads page 0.
 */
package app.example;

import android.support.v4.widget.SwipeRefreshLayout;

final class OfferRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final OfferListFragment fragment;

    OfferRefreshListener(OfferListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        fragment.offerList.clear();
        fragment.swipeRefresh.setRefreshing(false);
        fragment.swipeRefresh.setEnabled(false);
        fragment.offerRecycler.setNestedScrollingEnabled(false);
        fragment.page = 0;
        fragment.loadedMore = false;
        fragment.hasMore = true;
        fragment.loadOffers(fragment.page);
    }
}
