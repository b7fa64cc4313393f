/*
 * Asks a fragment for its next page after a short delay, showing a null placeholder row meanwhile.
 * onLoad acts only when hasMore is set and rows already exist. It appends the placeholder, and
 * three seconds later removes it, raises page and calls loadOffers with the new value.
 */
package app.example;

import android.os.Handler;
import android.widget.Toast;

public final class OfferLoadMoreListener implements OnLoadListener {
    final OfferListFragment fragment;

    public OfferLoadMoreListener(OfferListFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public final void onLoad() {
        // With no rows yet, or with hasMore cleared, the call does nothing.
        if (this.fragment.hasMore && this.fragment.offerList.size() != 0) {
            this.fragment.offerList.add(null);
            this.fragment.offerAdapter.notifyItemInserted(this.fragment.offerList.size() - 1);
            new Handler().postDelayed(new Runnable() {
                @Override
                public final void run() {
                    try {
                        // After 3000 ms the last entry is taken to be the placeholder and removed.
                        // Example: with 10 rows the null sits at index 10 and size is 11; after
                        // removal, size 10 is also the index passed to notifyItemRemoved.
                        OfferLoadMoreListener.this.fragment.offerList.remove(OfferLoadMoreListener.this.fragment.offerList.size() - 1);
                        OfferLoadMoreListener.this.fragment.offerAdapter.notifyItemRemoved(OfferLoadMoreListener.this.fragment.offerList.size());
                        OfferLoadMoreListener.this.fragment.page++;
                        OfferLoadMoreListener.this.fragment.loadOffers(OfferLoadMoreListener.this.fragment.page);
                        OfferLoadMoreListener.this.fragment.loadedMore = true;
                    } catch (ArrayIndexOutOfBoundsException exception) {
                        exception.printStackTrace();
                        Toast.makeText(OfferLoadMoreListener.this.fragment.context, "ArrayIndexOutOfBoundsException" + exception.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }, 3000);
        }
    }
}
