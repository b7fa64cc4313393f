package app.example;

import android.support.v4.widget.SwipeRefreshLayout;

final class WithdrawalsRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final WalletWithdrawalsFragment offerListFragment;

    WithdrawalsRefreshListener(WalletWithdrawalsFragment fragment) {
        offerListFragment = fragment;
    }

    @Override
    public final void onRefresh() {
        offerListFragment.offerList.clear();
        offerListFragment.swipeRefresh.setRefreshing(false);
        offerListFragment.swipeRefresh.setEnabled(false);
        offerListFragment.offerRecycler.setNestedScrollingEnabled(false);
        offerListFragment.page = 0;
        offerListFragment.loadedMore = false;
        offerListFragment.hasMore = true;
        offerListFragment.loadOffers(offerListFragment.page);
    }
}
