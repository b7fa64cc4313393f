/*
 * Shows rows in a RecyclerView and fetches them page by page. loadOffers checks the connection
 * through NetworkUtils. With a connection, it swaps the list area for a loading text and posts the
 * user id and page number. Without one, it shows an error dialog whose Retry button calls
 * loadOffers again with the same page. onCreateView wires the views, builds the adapter on
 * offerList and asks for page 0. The refresh and load-more listeners work through the public
 * fields below, resetting or advancing page before calling loadOffers.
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

public final class OfferListFragment extends Fragment {
    private RequestParams requestParams = new RequestParams();
    boolean loadedMore = false;
    /**
     * hasMore gates the load-more listener; the refresh listener sets it back to true, and both
     * listeners write page and loadedMore.
     */
    public boolean hasMore = true;
    int page = 0, count = 1;
    String userId = "123";
    public List<WithdrawItem> offers = new ArrayList<>();
    /**
     * The adapter is built on this list, so listeners change rows by editing it and notifying the
     * adapter; the load-more listener briefly appends a null entry to it.
     */
    public ArrayList<WithdrawItem> offerList = new ArrayList<>();
    public SwipeRefreshLayout swipeRefresh;
    public LinearLayout offerListLayout;
    public RecyclerView offerRecycler;
    public WithdrawHistoryAdapter offerAdapter;
    public TextView loadingText, emptyText;
    public Context context;

    public final void loadOffers(int which) {
        // A connection type of 0 is treated as offline; any other value sends the request.
        if (NetworkUtils.getConnectionType(getActivity()) != 0) {
            this.loadingText.setText("Loading...");
            // The list area is hidden and the loading text shown before the request goes out.
            this.offerListLayout.setVisibility(View.GONE);
            this.loadingText.setVisibility(View.VISIBLE);
            this.emptyText.setVisibility(View.GONE);
            RequestParams params = new RequestParams();
            params.put("user_id", "" + this.userId);
            params.put("page", "" + String.valueOf(which));
            new ApiRequest(8, this, false).postRequest(getActivity(), EncodedConstants.encodedPart5, params);
            return;
        }
        // Retry runs loadOffers again with the same page, so the connection check repeats and this
        // dialog can appear again.
        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setConfirmText("Retry").setTitleText("No Internet Connection").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public final void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                loadOffers(which);
            }
        }).setContentText("please check your internet connection.").show();
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_point_history_list, viewGroup, false);
        this.context = getActivity();
        this.userId = AppUtils.getUserId(getActivity());
        // Cleared before the adapter is built on it, so a recreated view starts with no rows.
        this.offerList.clear();
        this.swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_offer);
        this.offerListLayout = (LinearLayout) view.findViewById(R.id.ll_offer_list);
        this.loadingText = (TextView) view.findViewById(R.id.txt_offer_api_loading);
        this.emptyText = (TextView) view.findViewById(R.id.txt_list_data_not_found);
        this.offerRecycler = (RecyclerView) view.findViewById(R.id.rec_offer);
        this.offerRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.offerAdapter = new WithdrawHistoryAdapter(this.context, this.offerList, this.offerRecycler);
        this.offerRecycler.setAdapter(this.offerAdapter);
        this.swipeRefresh.setOnRefreshListener(new OfferRefreshListener(this));
        // Reset so a recreated view always starts again from page 0.
        this.page = 0;
        loadOffers(this.page);
        return view;
    }
}
