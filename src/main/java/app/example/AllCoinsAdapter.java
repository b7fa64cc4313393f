/*
 * Binds coin history rows to a RecyclerView and asks for the next page when scrolling nears the
 * end. A null entry in the list is drawn as a progress footer, and every other entry as a coin row
 * with title, coins and date. The scroll listener sets the public loading flag. The owner must
 * reset it to false after appending a page, or no further onLoad call happens.
 */
package app.example;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.money.bhai.earn.cash.R;

import java.util.ArrayList;

public final class AllCoinsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int TYPE_ITEM = 1;
    private final int TYPE_LOADING = 0;
    public boolean loading;
    public OnLoadListener loadListener;
    Context context;
    /**
     * This is the caller's list itself, not a copy. The owner adds pages or a null footer to it
     * and then notifies the adapter.
     */
    ArrayList<CoinListItem> items;
    int totalItemCount, visibleItemCount, firstVisibleItem;
    /**
     * Number of rows that may remain past the visible window before the end check below fires.
     */
    private int visibleThreshold = 1;

    public AllCoinsAdapter(Context context, ArrayList<CoinListItem> items, RecyclerView recyclerView) {
        this.items = new ArrayList<>();
        this.context = context;
        this.items = items;
        // The RecyclerView must already use a LinearLayoutManager; any other layout manager makes
        // this cast throw.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // End test: the rows beyond the visible window must be at most visibleThreshold.
                // For example, with 30 items, 5 visible and the first visible at 24, 30 - 5 = 25
                // <= 24 + 1, so it fires.
                if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                    // End has been reached
                    if (loadListener != null && items.size() >= 30) {
                        // Called only when a listener is set and at least 30 items are held. With
                        // fewer items, loading is still set to true below, so later scrolls ask
                        // nothing until the flag is reset.
                        loadListener.onLoad();
                    }
                    loading = true;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null item selects the footer type, so appending null shows the spinner and removing it
        // hides it again.
        return items.get(position) != null ? TYPE_ITEM : TYPE_LOADING;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders only get their progress bar set to indeterminate. They read nothing from
        // items, so a null entry is never dereferenced.
        if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).progressBar.setIndeterminate(true);
        } else {
            // Any holder that is not a footer was built for TYPE_ITEM in onCreateViewHolder, so
            // this cast matches.
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            itemHolder.typeText.setText(items.get(position).title);
            // The coins value is a String, so it is shown as text and not looked up as a resource
            // id.
            itemHolder.amountText.setText(items.get(position).coins);
            itemHolder.date.setText(items.get(position).createdDate);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.all_coins_list_design, parent, false);
            return new ItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_layout, parent, false);
            return new LoadMoreViewHolder(v);
        }
    }

    //The item view holders
    public final class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView typeText, amountText, date;

        public ItemViewHolder(View itemView) {
            super(itemView);
            typeText = (TextView) itemView.findViewById(R.id.all_coin_list_type_tv);
            amountText = (TextView) itemView.findViewById(R.id.all_coin_list_amount_tv);
            date = (TextView) itemView.findViewById(R.id.all_coin_list_date_tv);
        }
    }

    //The view holder for showing the progress at the bottom.
    public final class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar_load_more);
        }
    }
}
