package app.example;

import android.os.Handler;
import android.widget.Toast;

public final class OfferLoadMoreListener implements OnLoadListener {
    final OfferListFragment offerListFragment;

    public OfferLoadMoreListener(OfferListFragment fragment) {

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
                        OfferLoadMoreListener.this.offerListFragment.offerList.remove(OfferLoadMoreListener.this.offerListFragment.offerList.size() - 1);
                        OfferLoadMoreListener.this.offerListFragment.offerAdapter.notifyItemRemoved(OfferLoadMoreListener.this.offerListFragment.offerList.size());
                        OfferLoadMoreListener.this.offerListFragment.page++;
                        OfferLoadMoreListener.this.offerListFragment.loadOffers(OfferLoadMoreListener.this.offerListFragment.page);
                        OfferLoadMoreListener.this.offerListFragment.loadedMore = true;
                    } catch (ArrayIndexOutOfBoundsException exception) {
                        exception.printStackTrace();
                        Toast.makeText(OfferLoadMoreListener.this.offerListFragment.context, "ArrayIndexOutOfBoundsException" + exception.toString(), 1).show();
                    }
                }
            }, 3000);
        }
    }
}
