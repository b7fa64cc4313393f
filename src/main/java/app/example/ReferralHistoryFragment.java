/*
 * Lists the user's referral history page by page in a RecyclerView with pull-to-refresh.
 * onCreateView binds the views, creates the adapter over referralList and requests page 0.
 * loadPage posts the user id and page number with request code 11, or offers a retry dialog when
 * there is no connection. The swipe handler clears the list and resets pageIndex, pageLoaded and
 * hasMore before reloading page 0, and ReferralLoadListener reads and advances the same fields to
 * fetch later pages.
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

public final class ReferralHistoryFragment extends Fragment {
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public ReferralsAdapter adapter;
    public TextView loadingText;
    public TextView emptyText;
    public LinearLayout listLayout;
    public Context context;
    /**
     * Read by ReferralLoadListener; while false, no further page is fetched. A refresh sets it
     * back to true.
     */
    public boolean hasMore = true;
    private RequestParams requestParams = new RequestParams();
    /**
     * Zero-based page number; a refresh resets it to 0, and ReferralLoadListener increments it
     * before each later load.
     */
    int pageIndex = 0;
    boolean pageLoaded = false;
    public List<ReferralItem> referralItems = new ArrayList();
    /**
     * Shared with the adapter, so clearing or adding entries here must be followed by an adapter
     * notify call; ReferralLoadListener also puts a null loading row in it.
     */
    public ArrayList<ReferralItem> referralList = new ArrayList();
    int count = 1;
    /**
     * Overwritten in onCreateView with AppUtils.getUserId before the first request is made.
     */
    String userId = "123";

    /**
     * Page 0 replaces the list with the full-screen loading text, while later pages keep the list
     * visible so loaded rows stay on screen. A connection type of 0 counts as offline and opens a
     * dialog whose Retry calls loadPage again with the same page, which repeats for as long as the
     * device stays offline.
     */
    public final void loadPage(int i) {
        if (NetworkUtils.getConnectionType(getActivity()) != 0) {
            this.loadingText.setText("Loading...");
            this.emptyText.setVisibility(View.GONE);
            if (i == 0) {
                this.loadingText.setVisibility(View.VISIBLE);
                this.listLayout.setVisibility(View.GONE);
            } else {
                this.loadingText.setVisibility(View.GONE);
                this.listLayout.setVisibility(View.VISIBLE);
            }
            // A new parameter set is built on every call, so no value carries over from earlier
            // pages; both values are sent as strings, for example page 2 as "2".
            RequestParams requestParams = new RequestParams();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(this.userId);
            requestParams.put("user_id", stringBuilder.toString());
            stringBuilder = new StringBuilder();
            stringBuilder.append(String.valueOf(i));
            requestParams.put("page", stringBuilder.toString());
            new ApiRequest(11, this, false).postRequest(getActivity(), EncodedConstants.encodedPart12, requestParams);
            return;
        }
        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setConfirmText("Retry").setTitleText("No Internet Connection").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            public final void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
                loadPage(i);
            }
        }).setContentText("please check your internet connection.").show();
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_refaral_history_list, viewGroup, false);
        this.context = getActivity();
        this.userId = AppUtils.getUserId(getActivity());
        // Cleared because fragment fields outlive a destroyed view, and a recreated view must not
        // show rows left from before.
        this.referralList.clear();
        this.swipeRefresh = (SwipeRefreshLayout) inflate.findViewById(R.id.swipe_refresh_offer);
        this.listLayout = (LinearLayout) inflate.findViewById(R.id.ll_offer_list);
        this.loadingText = (TextView) inflate.findViewById(R.id.txt_offer_api_loading);
        this.emptyText = (TextView) inflate.findViewById(R.id.txt_list_data_not_found);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.rec_offer);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.adapter = new ReferralsAdapter(this.context, this.referralList, this.recyclerView);
        this.recyclerView.setAdapter(this.adapter);
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public final void onRefresh() {
                ReferralHistoryFragment.this.referralList.clear();
                ReferralHistoryFragment.this.adapter.notifyDataSetChanged();
                // Hides the spinner at once and turns off further swipes, so repeated refreshes
                // can't start while page 0 loads.
                ReferralHistoryFragment.this.swipeRefresh.setRefreshing(false);
                ReferralHistoryFragment.this.swipeRefresh.setEnabled(false);
                ReferralHistoryFragment.this.recyclerView.setNestedScrollingEnabled(false);
                ReferralHistoryFragment.this.pageIndex = 0;
                ReferralHistoryFragment.this.pageLoaded = false;
                ReferralHistoryFragment.this.hasMore = true;
                ReferralHistoryFragment.this.loadPage(ReferralHistoryFragment.this.pageIndex);
            }
        });
        this.pageIndex = 0;
        loadPage(this.pageIndex);
        return inflate;
    }
}
