/*
 * Shows a list of CharityEntry items in a RecyclerView, one row per entry. onCreateViewHolder
 * inflates a row and wraps it in RowViewHolder, which looks up its three text views once.
 * onBindViewHolder then fills those views from the entry at the given position.
 */
package app.example;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.money.bhai.earn.cash.R;

import java.util.List;

public final class CharityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<CharityEntry> list;
    Context context;

    public CharityAdapter(Context context, List<CharityEntry> l) {
        // The list is kept by reference, so getItemCount and binding read whatever it holds at
        // call time.
        this.list = l;
        this.context = context;
    }

    @Override
    public final int getItemCount() {
        return list.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates only RowViewHolder, whatever the view
        // type.
        RowViewHolder rowViewHolder = (RowViewHolder) holder;
        CharityEntry listItem = list.get(position);
        rowViewHolder.coinValueView.setText(listItem.amount);
        rowViewHolder.nameView.setText(listItem.detail);
        rowViewHolder.dateView.setText(listItem.createdDate);
    }


    /***
     * Inflates a charity row.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // attachToRoot false lets the RecyclerView add the row itself, while parent still supplies
        // the layout params.
        View rowView = layoutInflater.inflate(R.layout.charity_adapter_row, parent, false);
        return new RowViewHolder(rowView);
    }

    final class RowViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView dateView;
        TextView coinValueView;

        public RowViewHolder(View rowView) {
            super(rowView);
            nameView = (TextView) rowView.findViewById(R.id.tv_name);
            dateView = (TextView) rowView.findViewById(R.id.tv_date);
            coinValueView = (TextView) rowView.findViewById(R.id.tv_coinvalue);
        }
    }
}
