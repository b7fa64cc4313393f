/*
 * When the list asks for more rows, this shows a placeholder row at the end for three seconds,
 * then removes it and requests the next page. It only acts if the fragment still has pages and
 * already holds items. It reads and writes the fragment's shared offer list, adapter and page
 * counter.
 */
package app.example;

import android.os.Handler;
import android.widget.Toast;

public final class PaginationListener implements OnLoadListener {
    final WalletCoinsFragment fragment;

    public PaginationListener(WalletCoinsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLoad() {
        if (fragment.hasMore) {
            // An empty list is left alone, so no placeholder is added before the first page
            // arrives.
            if (fragment.offers.size() != 0) {
                // a null item stands for the loading row at the end of the list
                fragment.offers.add(null);
                // After the add, the placeholder sits at size minus one; with 10 items it becomes
                // position 10.
                fragment.adapter.notifyItemInserted(fragment.offers.size() - 1);
                // The Handler is bound to the calling thread's Looper, so run executes on that
                // thread after 3000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            fragment.offers.remove(fragment.offers.size() - 1);
                            // After the removal the size equals the placeholder's old position; 11
                            // becomes 10, so position 10 is reported removed.
                            fragment.adapter.notifyItemRemoved(fragment.offers.size());
                            // The counter is advanced before the request, so page 0 is followed by
                            // a request for page 1.
                            fragment.page = fragment.page + 1;
                            fragment.loadPage(fragment.page);
                            fragment.pageLoaded = true;
                        } catch (ArrayIndexOutOfBoundsException e) {

                            e.printStackTrace();

                            Toast.makeText(fragment.context, "ArrayIndexOutOfBoundsException" + e.toString(), Toast.LENGTH_LONG).show();
                        }
                    }

                }, 3000L);
            }
        }
    }
}
