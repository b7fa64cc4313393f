/*
 * Shows a paged list of the signed-in user's withdrawal records, read from a JSON reply.
 * onCreateView asks for page 0. requestHistory raises the loading flag and posts the user id and
 * page through ApiRequest. onHistoryLoaded parses a reply into WithdrawItem rows and either builds
 * a new adapter or appends to the current one. The adapter's getView asks for the next page
 * whenever the last row is bound. State shared across these calls is the page counter, where -1
 * means stop asking, the loading flag, and one items list owned by both the fragment and the
 * adapter. Swipe-to-refresh starts again from page 0.
 */
package app.example;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.money.bhai.earn.cash.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WithdrawHistoryFragment extends Fragment {
    /**
     * Null means the next reply builds a fresh adapter; a page-0 reply sets it back to null first.
     */
    HistoryAdapter adapter;
    LinearLayout backButtonLayout;
    ListView listView;
    RelativeLayout loadingView;
    TextView noMoreDataView;
    SharedPreferences prefs;
    SwipeRefreshLayout swipeRefresh;

    int selectedType;
    String userId;
    /**
     * The adapter is built on this same list instance, so appending through adapter.items or
     * clearing here changes both.
     */
    ArrayList<WithdrawItem> items = new ArrayList<>();


    /**
     * Number of the last page asked for; -1 once a later page came back empty.
     */
    int page = 0;
    /** True while a page request waits for its reply, so binding the last row again asks for nothing more. */
    boolean loading;

    final class HistoryAdapter extends ArrayAdapter<WithdrawItem> {
        ArrayList<WithdrawItem> items;
        LayoutInflater inflater;

        public HistoryAdapter(Context context, ArrayList<WithdrawItem> list) {
            // No layout resource is given because getView inflates its own row layout.
            super(context, 0, 0, list);
            this.items = list;
            this.inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This holder is thrown away when a recycled row already carries one in its tag.
            ViewHolder holder = new ViewHolder();
            loadingView.setVisibility(View.GONE);
            // Request the next page once the last row is shown
            if (position == items.size() - 1 && page != -1 && !loading) {
                page = page + 1;
                RequestParams params = new RequestParams();
                params.put("user_id", "" + userId);
                params.put("page", "" + String.valueOf(page));
                requestHistory(params);
            }
            if (convertView == null) {
                // Each newly inflated row stores its holder in its tag, so recycled rows skip the
                // findViewById lookups.
                convertView = inflater.inflate(R.layout.withdraw_history_adapter_layout, null);
                holder.typeText = (TextView) convertView.findViewById(R.id.all_coin_list_type_tv);
                holder.amountText = (TextView) convertView.findViewById(R.id.all_coin_list_amount_tv);
                holder.date = (TextView) convertView.findViewById(R.id.all_coin_list_date_tv);
                holder.emailText = (TextView) convertView.findViewById(R.id.txt_email);
                holder.statusText = (TextView) convertView.findViewById(R.id.txt_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                WithdrawItem selectedItem = getItem(position);
                holder.typeText.setText(selectedItem.method);
                holder.amountText.setText(selectedItem.coins);
                holder.date.setText(selectedItem.updatedDate);
                holder.emailText.setText(selectedItem.email);
                holder.statusText.setText(selectedItem.status);
                switch (selectedType) {

                }

            } catch (Exception e) {
            }
            return convertView;
        }
    }

    final class ViewHolder {
        TextView amountText;
        TextView date;
        TextView emailText;
        TextView statusText;
        TextView typeText;
    }

    final class WithdrawItem {
        String coins;
        String email;
        String method;
        String status;
        String updatedDate;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_coins_list_fragment2, null);
        listView = (ListView) view.findViewById(R.id.all_coin_list_fragment_list);
        loadingView = (RelativeLayout) view.findViewById(R.id.loding_view);
        backButtonLayout = (LinearLayout) view.findViewById(R.id.top_paying_ofer_back_btn2);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swip_coin_list_id);
        noMoreDataView = (TextView) view.findViewById(R.id.no_more_data_tv);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary, R.color.color_light_gray);

        // With no stored id, the default empty string is sent as user_id.
        prefs = getActivity().getSharedPreferences("UserDetailes", Context.MODE_PRIVATE);
        userId = prefs.getString("UserId", "");

        ((ConnectivityManager) getActivity().getSystemService("connectivity")).getActiveNetworkInfo();


        // The first request uses page 0, the field's starting value.
        loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("user_id", "" + userId);
        params.put("page", "" + String.valueOf(page));
        requestHistory(params);
        backButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Clearing items also empties the current adapter's list. The page-0 reply then
                // drops that adapter and builds a new one.
                page = 0;
                listView.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                items.clear();
                RequestParams params = new RequestParams();
                params.put("user_id", "" + userId);
                params.put("page", "" + String.valueOf(page));
                requestHistory(params);
            }
        });
        return view;
    }

    public void requestHistory(RequestParams params) {
        // The flag is raised before posting, so getView cannot start a second request while this
        // one is pending.
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        noMoreDataView.setVisibility(View.GONE);
        ApiRequest request = new ApiRequest(4, this, false);
        byte[] part5 = EncodedConstants.encodedPart5;
        request.postRequest(getActivity(), part5, params);
    }

    /**
     * Expects {"data":[{method, coins, updated_date, status, email}, ...]}. A missing key throws,
     * and the whole page is dropped, to be asked for again.
     */
    public void onHistoryLoaded(String response) {
        // Clearing the flag before parsing means a failed reply still lets the next last-row bind
        // ask again.
        loading = false;
        try {
            listView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            // A page-0 reply replaces the list rather than appending to it.
            if (page == 0) {
                adapter = null;
                items.clear();
            }
            JSONArray array = new JSONObject(response).getJSONArray("data");
            ArrayList<WithdrawItem> tmp = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject dataObj = array.getJSONObject(i);
                WithdrawItem item = new WithdrawItem();
                // getString also turns non-string values into text; a number 50 becomes "50".
                item.method = dataObj.getString("method");
                item.coins = dataObj.getString("coins");
                item.updatedDate = dataObj.getString("updated_date");
                item.status = dataObj.getString("status");
                item.email = dataObj.getString("email");
                tmp.add(item);
            }
            // This branch takes every page-0 reply, even an empty one. An empty first page
            // therefore builds an adapter with no rows, and it never sets page to -1.
            if (adapter == null) {
                listView.setVisibility(View.VISIBLE);
                items.addAll(tmp);
                adapter = new HistoryAdapter(getActivity(), items);
                listView.setAdapter(adapter);
            } else if (tmp.size() > 0) {
                // adapter.items is the fragment's items list, so the size check below sees the new
                // rows.
                adapter.items.addAll(tmp);
                adapter.notifyDataSetChanged();
            } else {
                // An empty later page stops paging, because getView's guard skips page -1.
                page = -1;
            }
            loadingView.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            // The empty-state text shows only when there are no rows at all, not when a later page
            // is empty.
            if (items.size() > 0) {
                noMoreDataView.setVisibility(View.GONE);
            } else {
                noMoreDataView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The failed page is asked for again the next time the last row shows.
            if (page > 0) page--;
            swipeRefresh.setRefreshing(false);
            noMoreDataView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
