/*
 * Binds referral rows to a RecyclerView, each with name, email, earning and a letter avatar, and
 * asks for more rows when scrolling nears the end. Null entries in the list are drawn as a
 * progress footer. The scroll listener sets the public loading flag, and the owner must reset it
 * to false after appending a page, otherwise no further onLoad call happens.
 */
package app.example;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.money.bhai.earn.cash.R;

import java.util.ArrayList;

public final class ReferralsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int TYPE_ITEM = 1;
    private final int TYPE_LOADING = 0;
    public boolean loading;
    public OnLoadListener loadListener;
    Context context;
    /**
     * This is the caller's list itself, not a copy. The owner adds pages and the null footer to it
     * and then notifies the adapter.
     */
    ArrayList<ReferralItem> items;
    int totalItemCount, visibleItemCount, firstVisibleItem;
    /**
     * Number of rows that may remain past the visible window before the end check below fires.
     */
    private int visibleThreshold = 1;

    public ReferralsAdapter(Context context, ArrayList<ReferralItem> items, RecyclerView recyclerView) {
        this.items = new ArrayList<>();
        this.context = context;
        this.items = items;
        // The RecyclerView must already use a LinearLayoutManager; any other type makes this cast
        // throw.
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
                        // Called only with a listener set and 30 or more items. With fewer items,
                        // loading is still set to true, so this list asks for nothing more until
                        // the flag is reset.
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
        // A null item means a footer slot, so adding null to items shows the spinner and removing
        // it hides it.
        return items.get(position) != null ? TYPE_ITEM : TYPE_LOADING;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders read nothing from items, so a null entry is never dereferenced on this
        // path.
        if (holder instanceof LoadMoreViewHolder) {
            ((LoadMoreViewHolder) holder).progressBar.setIndeterminate(true);
        } else {
            // Any holder that is not a footer came from TYPE_ITEM, which matches
            // onCreateViewHolder.
            ReferralViewHolder itemHolder = (ReferralViewHolder) holder;
            itemHolder.nameText.setText(items.get(position).name);
            itemHolder.emailText.setText(items.get(position).email);
            itemHolder.earningText.setText(items.get(position).earning);

            // Avatar drawn from the first letter of the name
            int color = ColorPalette.DEFAULT.getColor();
            // The name must be non-null and non-empty, because substring(0, 1) takes its first
            // character. For example, "abc" becomes "A", which is drawn in the colour taken from
            // ColorPalette.DEFAULT.
            String initialname = items.get(position).name.substring(0, 1).toUpperCase();
            TextShapeDrawable textShapeDrawable = TextShapeDrawable.newBuilder().create(initialname, color, 350);
            itemHolder.avatarImage.setImageDrawable(textShapeDrawable);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_adapter_referrals, parent, false);
            return new ReferralViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_layout, parent, false);
            return new LoadMoreViewHolder(v);
        }
    }

    //The item view holders
    public final class ReferralViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, emailText, earningText;
        ImageView avatarImage;

        public ReferralViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.textView_person_name);
            // The email is written into the view whose id is textView_person_number.
            emailText = (TextView) itemView.findViewById(R.id.textView_person_number);
            earningText = (TextView) itemView.findViewById(R.id.amount_tv);
            avatarImage = (ImageView) itemView.findViewById(R.id.imageView_person);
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
