/*
 * Shows a paged list of rows, each binding a title, a coin amount and a created date taken from a
 * JSON reply. onCreateView reads the stored user id and asks for page 0 through requestCoins.
 * onCoinsLoaded takes a reply body, parses its "data" array, and either builds a new adapter or
 * appends to the current one. The adapter asks for the next page when the last row is bound. The
 * shared page counter and loading flag keep that to one request at a time, and stop it once a
 * later page comes back empty.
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

public final class CoinListFragment extends Fragment {
    /**
     * Built anew by onCoinsLoaded for each page-0 reply and reused for later pages; null until the
     * first reply is parsed.
     */
    CoinAdapter adapter;
    /**
     * Handed to the adapter by reference, so appending through adapter.items also grows this list
     * and what getCount reports.
     */
    ArrayList<CoinItem> coins = new ArrayList<>();
    ListView coinList;
    RelativeLayout loadingView;
    TextView noMoreDataText;
    /**
     * page is the last page number asked for, starting at its default 0; it becomes -1 once a
     * later page returns no rows, and that value stops getView from asking again.
     */
    int lastPage, page;
    /** True while a page request waits for its reply, so binding the last row again asks for nothing more. */
    boolean loading;
    SwipeRefreshLayout swipeRefresh;
    String userId;
    SharedPreferences prefs;
    LinearLayout backButton;

    final class CoinAdapter extends ArrayAdapter<CoinItem> {
        LayoutInflater inflater;
        ArrayList<CoinItem> items;

        public CoinAdapter(Context context, ArrayList<CoinItem> list) {
            // Resource ids of 0 are passed because getView inflates its own row layout. The list
            // given here is also kept in items, so both refer to the same rows.
            super(context, 0, 0, list);
            inflater = LayoutInflater.from(context);
            items = list;
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            CoinViewHolder holder = new CoinViewHolder();
            // Any bind means rows are on screen, so the initial loading view is hidden here as
            // well as in onCoinsLoaded.
            loadingView.setVisibility(View.GONE);
            // Request the next page once the last row is shown
            if (i == this.items.size() - 1 && page != -1 && !loading) {
                page++;
                RequestParams params = new RequestParams();
                params.put("user_id", "" + userId);
                params.put("page", "" + String.valueOf(page));
                requestCoins(params);
            }
            // Row lookups run only when a new row is inflated; a recycled row already carries its
            // holder as a tag.
            if (view == null) {
                view = inflater.inflate(R.layout.all_coins_list_design, null);
                holder.typeText = (TextView) view.findViewById(R.id.all_coin_list_type_tv);
                holder.amountText = (TextView) view.findViewById(R.id.all_coin_list_amount_tv);
                holder.date = (TextView) view.findViewById(R.id.all_coin_list_date_tv);
                view.setTag(holder);
            } else {
                holder = (CoinViewHolder) view.getTag();
            }
            // An exception while filling one row is caught here, and the row is returned with
            // whatever text its views held before.
            try {
                CoinItem item = getItem(i);
                holder.typeText.setText(item.title);
                holder.amountText.setText(item.coins);
                holder.date.setText(item.createdDate);
                int last = lastPage;
            } catch (Exception ignored) {
            }
            return view;
        }
    }

    final class CoinItem {
        String title,coins, createdDate;
    }

    final class CoinViewHolder {
        TextView typeText, amountText, date;
    }

    /**
     * Reply body for the page number currently in page; the caller passes the raw JSON text.
     */
    public final void onCoinsLoaded(String s) {
        // Cleared before parsing so a failed reply does not block the adapter from asking again.
        loading = false;
        try {
            int i = 0;
            coinList.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);

            // A page-0 reply, from the first load or a swipe refresh, drops the old adapter and
            // rows so the list is rebuilt rather than appended to.
            if (page == 0) {
                adapter = null;
                coins.clear();
            }
            JSONObject jsonObject = new JSONObject(s);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            ArrayList<CoinItem> arrayList = new ArrayList<>();

            // Each entry must have title, coins and created_date. A missing key throws into the
            // catch before arrayList is merged, so no row from this reply is kept.
            while (i < jsonArray.length()) {
                JSONObject coinJson = jsonArray.getJSONObject(i);
                CoinItem item = new CoinItem();
                item.title = coinJson.getString("title");
                item.coins = coinJson.getString("coins");
                item.createdDate = coinJson.getString("created_date");
                arrayList.add(item);
                i++;
            }
            // First reply: the rows go into coins and a new adapter is attached. An empty first
            // page leaves page at 0, but with no rows getView never binds a last row to ask for
            // more.
            if (adapter == null) {
                coins.addAll(arrayList);
                adapter = new CoinAdapter(getActivity(), coins);
                coinList.setAdapter(adapter);
            } else if (arrayList.size() > 0) {
                adapter.items.addAll(arrayList);
                adapter.notifyDataSetChanged();
            } else {
                page = -1;
            }

            // The empty text shows only when no rows are held at all, not when a later page simply
            // comes back empty.
            if (coins.size() > 0) {
                noMoreDataText.setVisibility(View.GONE);
            } else {
                noMoreDataText.setVisibility(View.VISIBLE);
            }

            swipeRefresh.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
            // The failed page is asked for again the next time the last row shows.
            if (page > 0) page--;
            swipeRefresh.setRefreshing(false);
            noMoreDataText.setVisibility(coins.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    public final void requestCoins(RequestParams params) {
        // Marks a request as in flight until onCoinsLoaded clears the flag.
        loading = true;
        new ApiRequest(3, this, false).postRequest(getActivity(), EncodedConstants.encodedPart3, params);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.all_coins_list_fragment2, null);
        coinList = (ListView) view.findViewById(R.id.all_coin_list_fragment_list);
        loadingView = (RelativeLayout) view.findViewById(R.id.loding_view);
        backButton = (LinearLayout) view.findViewById(R.id.top_paying_ofer_back_btn2);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swip_coin_list_id);
        noMoreDataText = (TextView) view.findViewById(R.id.no_more_data_tv);

        // Stops the list from passing its scrolling to an enclosing nested-scrolling parent.
        coinList.setNestedScrollingEnabled(false);

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary, R.color.color_light_gray);


        // An unset user id is read as an empty string and sent as is.
        prefs = getActivity().getSharedPreferences("UserDetailes", Context.MODE_PRIVATE);
        userId = prefs.getString("UserId", "");

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.getActiveNetworkInfo();

        // page still holds its default 0 here, so this request asks for page 0 and its reply
        // builds the adapter.
        this.loadingView.setVisibility(View.VISIBLE);
        RequestParams params = new RequestParams();
        params.put("user_id", "" + userId);
        params.put("page", "" + String.valueOf(page));
        requestCoins(params);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting page back to 0 also lifts a -1 end marker, and makes onCoinsLoaded
                // replace the adapter. The list stays hidden behind the loading view until that
                // reply arrives.
                page = 0;
                coinList.setVisibility(View.GONE);
                noMoreDataText.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                coins.clear();

                RequestParams params = new RequestParams();
                params.put("user_id", "" + userId);
                params.put("page", "" + String.valueOf(page));
                requestCoins(params);
            }
        });
        return view;
    }
}
