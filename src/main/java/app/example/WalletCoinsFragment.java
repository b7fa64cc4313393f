/*
 * A fragment that shows a user's coin list in a RecyclerView and fetches it page by page from a
 * server. onCreateView binds the views, hands the shared offers list to the adapter and loads page
 * 0. PaginationListener and RefreshListener change the public fields directly and call loadPage
 * again. loadPage sends a request when a connection is reported and otherwise shows a retry
 * dialog.
 */
package app.example;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.money.bhai.earn.cash.R;

import java.util.ArrayList;
import java.util.List;

public final class WalletCoinsFragment extends Fragment {
    public AllCoinsAdapter adapter;
    public Context context;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefreshLayout;
    public TextView loadingText, emptyText;
    public LinearLayout listLayout;
    /**
     * Pagination in PaginationListener only runs while this is true.
     */
    public boolean hasMore = true;
    private RequestParams params = new RequestParams();
    int page = 0;
    boolean pageLoaded = false;
    public List<CoinListItem> items = new ArrayList<>();
    /**
     * The adapter is built on this same list, so adds and removes made by the listeners change
     * what it shows.
     */
    public ArrayList<CoinListItem> offers = new ArrayList<>();
    int count = 1;
    /**
     * Replaced in onCreateView by the stored user id, before any page is requested.
     */
    String userId = "123";

    /**
     * Hides the list and empty text and shows the loading text, then posts the user id and page
     * number.
     */
    public final void loadPage(final int param) {
        // Any value other than 0 is taken as connected.
        if (NetworkUtils.getConnectionType(getActivity()) != 0) {
            loadingText.setText("Loading...");
            listLayout.setVisibility(View.GONE);
            loadingText.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            RequestParams params = new RequestParams();
            params.put("user_id", "" + userId);
            // The page goes as a decimal string, so page 2 becomes "2".
            params.put("page", "" + String.valueOf(param));
            new ApiRequest(7, this, false).postRequest(getActivity(), EncodedConstants.encodedPart3, params);
        } else {
            // When offline, no request is made and the views stay as they were.
            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                    .setConfirmText("Retry")
                    .setTitleText("No Internet Connection")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // Confirm closes the alert and tries the same page again.
                            sDialog.dismiss();
                            loadPage(param);
                        }
                    })
                    .setContentText("please check your internet connection.")
                    .show();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup view, Bundle bundle) {
        // The view is not attached here because the fragment returns it for the framework to
        // attach.
        View view2 = layoutInflater.inflate(R.layout.fragment_point_history_list, view, false);
        // Kept so PaginationListener can show a Toast from its delayed task.
        context = getActivity();
        userId = AppUtils.getUserId(getActivity());
        // Clearing before the adapter is built keeps a recreated view from showing old items.
        offers.clear();
        swipeRefreshLayout = (SwipeRefreshLayout) view2.findViewById(R.id.swipe_refresh_offer);
        listLayout = (LinearLayout) view2.findViewById(R.id.ll_offer_list);
        loadingText = (TextView) view2.findViewById(R.id.txt_offer_api_loading);
        emptyText = (TextView) view2.findViewById(R.id.txt_list_data_not_found);
        recyclerView = (RecyclerView) view2.findViewById(R.id.rec_offer);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new AllCoinsAdapter(context, offers, recyclerView);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));
        // This must come after the views are looked up, because loadPage changes loadingText,
        // listLayout and emptyText.
        page = 0;
        loadPage(page);
        return view2;
    }

}
