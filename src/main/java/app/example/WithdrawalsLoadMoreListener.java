package app.example;

import android.os.Handler;
import android.widget.Toast;

public final class WithdrawalsLoadMoreListener implements OnLoadListener {
    final WalletWithdrawalsFragment offerListFragment;

    public WithdrawalsLoadMoreListener(WalletWithdrawalsFragment fragment) {

        offerListFragment = fragment;
    }

    @Override
    public final void onLoad() {
        if (this.offerListFragment.hasMore && this.offerListFragment.offerList.size() != 0) {
            this.offerListFragment.offerList.add(null);
            this.offerListFragment.offerAdapter.notifyItemInserted(this.offerListFragment.offerList.size() - 1);
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    try {
                        WithdrawalsLoadMoreListener.this.offerListFragment.offerList.remove(WithdrawalsLoadMoreListener.this.offerListFragment.offerList.size() - 1);
                        WithdrawalsLoadMoreListener.this.offerListFragment.offerAdapter.notifyItemRemoved(WithdrawalsLoadMoreListener.this.offerListFragment.offerList.size());
                        WithdrawalsLoadMoreListener.this.offerListFragment.page++;
                        WithdrawalsLoadMoreListener.this.offerListFragment.loadOffers(WithdrawalsLoadMoreListener.this.offerListFragment.page);
                        WithdrawalsLoadMoreListener.this.offerListFragment.loadedMore = true;
                    } catch (ArrayIndexOutOfBoundsException exception) {
                        exception.printStackTrace();
                        Toast.makeText(WithdrawalsLoadMoreListener.this.offerListFragment.context, "ArrayIndexOutOfBoundsException" + exception.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }, 3000);
        }
    }
}
