/*
 * Shows a charity screen made of a banner ad, a list backed by CharityAdapter over the items list,
 * and several summary text views, then posts the stored user id to a server endpoint through
 * ApiRequest once the view is built. Tapping the charity task card sets refreshOnResume and opens
 * CharityTaskActivity. When the user comes back, onResume sees the flag, clears it and calls
 * refresh, which writes the current time into the date view and posts the same request again. The
 * items, adapter, text views and icon are public fields, so code outside this class can fill them.
 */
package app.example;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.insta.money.activity.CharityTaskActivity;
import com.app.money.bhai.earn.cash.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class CharityFragment extends Fragment {

    /**
     * Set from getActivity in onCreateView and used for the layout manager and the preference
     * lookup there.
     */
    private Context context;
    public List<CharityEntry> items;
    public CharityAdapter adapter;
    private RecyclerView recyclerView;
    public CardView cardCharityTask;
    public TextView totalCoins, perUser, totalUsers, doneText;
    TextView displayDate;
    public ImageView doneIcon;
    RequestParams params;
    ApiRequest apiTask;
    /**
     * Set only by the task card click, so a resume for any other reason, such as the screen
     * turning back on, does not post the request again.
     */
    boolean refreshOnResume;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.charity_fragment, null);
        this.context = getActivity();
        ((AdView) inflate.findViewById(R.id.adview_banner)).loadAd(new AdRequest.Builder().build());
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.rl_charity_list);
        this.totalCoins = (TextView) inflate.findViewById(R.id.tv_totalCoins);
        this.perUser = (TextView) inflate.findViewById(R.id.tv_per_user);
        this.totalUsers = (TextView) inflate.findViewById(R.id.tv_totaluser);
        this.displayDate = (TextView) inflate.findViewById(R.id.tv_display_date);
        this.doneIcon = (ImageView) inflate.findViewById(R.id.iv_done);
        this.doneText = (TextView) inflate.findViewById(R.id.tv_done);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        this.cardCharityTask = (CardView) inflate.findViewById(R.id.card_charity_task);
        this.items = new ArrayList();
        this.adapter = new CharityAdapter(getActivity(), this.items);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this.recyclerView.getContext(), new LinearLayoutManager(this.context).getOrientation()));
        this.recyclerView.setHasFixedSize(false);
        this.recyclerView.setNestedScrollingEnabled(false);
        this.recyclerView.setAdapter(adapter);
        // Falls back to an empty string when no id has been saved, and that value is still posted
        // as user_id.
        String userId = context.getSharedPreferences("UserDetailes", Context.MODE_PRIVATE).getString("UserId", "");
        // Kept in fields so that refresh can post the identical request without building new
        // parameters or a new ApiRequest.
        this.params = new RequestParams();
        this.params.put("user_id", userId);
        this.apiTask = new ApiRequest(13, this, false);
        this.apiTask.postRequest(getActivity(), EncodedConstants.encodedPart14, this.params);

        this.cardCharityTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Set before startActivity so that the onResume that follows the user's return
                // from the task activity reloads the data.
                refreshOnResume = true;
                startActivity(new Intent(getActivity(), CharityTaskActivity.class));
            }
        });
        return inflate;
    }

    @Override
    public final void onResume() {
        if (refreshOnResume) {
            // Cleared before refreshing, so each trip to the task screen causes exactly one extra
            // request.
            refreshOnResume = false;
            refresh(getActivity());
        }
        super.onResume();
    }

    public final void refresh(Context context) {
        // For example, 5 March at 14:07 is formatted as "Mar 05 , 14:07", with the month name
        // taken from the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd , HH:mm");
        Date resultdate = new Date();
        resultdate.setTime(System.currentTimeMillis());
        // refresh is public and can be called before onCreateView has set these fields; the null
        // checks make it skip the work instead of failing.
        if (this.displayDate != null) {
            this.displayDate.setText(sdf.format(resultdate));
        }
        if (this.apiTask != null) {
            this.apiTask.postRequest(context, EncodedConstants.encodedPart14, this.params);
        }
    }
}
