package app.example;

import android.os.Handler;
import android.widget.Toast;

public final class WithdrawalsLoadMoreListener implements OnLoadListener {
    final WalletWithdrawalsFragment fragment;

    public WithdrawalsLoadMoreListener(WalletWithdrawalsFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onLoad() {
        if (this.fragment.hasMore && this.fragment.offerList.size() != 0) {
            this.fragment.offerList.add(null);
            this.fragment.offerAdapter.notifyItemInserted(this.fragment.offerList.size() - 1);
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    try {
                        WithdrawalsLoadMoreListener.this.fragment.offerList.remove(WithdrawalsLoadMoreListener.this.fragment.offerList.size() - 1);
                        WithdrawalsLoadMoreListener.this.fragment.offerAdapter.notifyItemRemoved(WithdrawalsLoadMoreListener.this.fragment.offerList.size());
                        WithdrawalsLoadMoreListener.this.fragment.page++;
                        WithdrawalsLoadMoreListener.this.fragment.loadOffers(WithdrawalsLoadMoreListener.this.fragment.page);
                        WithdrawalsLoadMoreListener.this.fragment.loadedMore = true;
                    } catch (ArrayIndexOutOfBoundsException exception) {
                        exception.printStackTrace();
                        Toast.makeText(WithdrawalsLoadMoreListener.this.fragment.context, "ArrayIndexOutOfBoundsException" + exception.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }, 3000);
        }
    }
}
