package app.example;

import android.os.Handler;
import android.widget.Toast;

/**
 * Fetches the next referral page when asked to load more. It appends a null loading row, waits
 * three seconds, removes that row and calls loadPage with the next page index.
 */
public final class ReferralLoadListener implements OnLoadListener {
    final ReferralHistoryFragment fragment;

    public ReferralLoadListener(ReferralHistoryFragment fragment) {
        this.fragment = fragment;
    }

    public final void onLoad() {
        // Does nothing when no pages remain or the list is empty, so the first page is never
        // requested from here.
        if (this.fragment.hasMore && this.fragment.referralList.size() != 0) {
            // null entry shows the loading row until the next page is requested
            this.fragment.referralList.add(null);
            this.fragment.adapter.notifyItemInserted(this.fragment.referralList.size() - 1);
            new Handler().postDelayed(new Runnable() {
                public final void run() {
                    try {
                        // Removes the last entry, which is the null row added above. With ten
                        // rows, the null sits at index 10, and removing it brings the size back to
                        // 10, the index passed to notifyItemRemoved.
                        ReferralLoadListener.this.fragment.referralList.remove(ReferralLoadListener.this.fragment.referralList.size() - 1);
                        ReferralLoadListener.this.fragment.adapter.notifyItemRemoved(ReferralLoadListener.this.fragment.referralList.size());
                        // Incremented before loadPage, so the request asks for the page after the
                        // last one shown.
                        ReferralLoadListener.this.fragment.pageIndex++;
                        ReferralLoadListener.this.fragment.loadPage(ReferralLoadListener.this.fragment.pageIndex);
                        ReferralLoadListener.this.fragment.pageLoaded = true;
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                        Toast.makeText(ReferralLoadListener.this.fragment.context, "ArrayIndexOutOfBoundsException" + e.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }, 3000);
        }
    }
}
