/*
 * Shows the user's pro status and bonus on a screen with a banner ad, and lets an inactive user
 * buy activation. onCreateView builds the request parameters from the stored user id, paints the
 * status cached under "isActive", then posts a detail request with code 17. Tapping the activation
 * card and confirming posts request code 16. handleResponse takes the JSON reply for either code,
 * rewrites the cached flag and repaints the icon, label and card, so the screen is first drawn
 * from cache and then corrected by the server reply.
 */
package app.example;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.money.bhai.earn.cash.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONObject;

public final class ProFragment extends Fragment {
    /**
     * Card the user taps to activate; it is hidden whenever the status is active, so activation
     * can only be started while inactive.
     */
    CardView cardActive;
    ImageView activeIcon;
    TextView coinText;
    TextView activeText;
    /**
     * Built once in onCreateView with only user_id, and reused for both the detail request and the
     * activation request.
     */
    RequestParams requestParams;
    Context context;
    String id;

    // 16: result of activating pro, 17: pro details
    public final void handleResponse(int requestType, String str) {
        // Code 16 matches the code this fragment gives ApiRequest for activation; it reads
        // top-level "status" and "msg". Only the string "1" counts as active, and any other value,
        // such as "0", paints the inactive state.
        if (requestType == 16) {
            new StringBuilder("ID_active_pro : ").append(str);
            try {
                JSONObject response = new JSONObject(str);
                str = response.getString("status");
                String message = response.getString("msg");
                if (str.equals("1")) {
                    // Storing "true" here means the next onCreateView draws the active state from
                    // cache before the detail reply arrives.
                    AppPrefs.putString(getActivity(), "isActive", "true");
                    this.activeIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.activate));
                    this.activeText.setText("Active");
                    this.cardActive.setVisibility(View.GONE);
                    Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
                    // Returning skips the inactive branch below; without it both states would be
                    // applied one after the other.
                    return;
                }
                AppPrefs.putString(getActivity(), "isActive", "false");
                this.activeIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.deactive));
                this.activeText.setText("Inactive");
                this.cardActive.setVisibility(View.VISIBLE);
                // The server message is shown on both success and refusal, so the user sees why
                // activation failed.
                Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure on code 16 shows a generic toast, while the same failure on code
                // 17 is only logged.
                Toast.makeText(this.context, "Something went wrong, please try again", Toast.LENGTH_LONG).show();
            }
        }
        // Code 17 matches the code requestProDetail sends; it reads "is_pro" and "bonus" from the
        // nested "data" object.
        if (requestType == 17) {
            new StringBuilder("ID_pro_detail : ").append(str);
            try {
                JSONObject response = new JSONObject(str);
                response.getString("status");
                JSONObject data = response.getJSONObject("data");
                str = data.getString("is_pro");
                String bonus = data.getString("bonus");
                // The bonus is set as the raw server string before the status check, so it updates
                // for both active and inactive users.
                this.coinText.setText(bonus);
                if (str.equals("1")) {
                    AppPrefs.putString(getActivity(), "isActive", "true");
                    this.activeIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.activate));
                    this.activeText.setText("Active");
                    this.cardActive.setVisibility(View.GONE);
                    return;
                }
                AppPrefs.putString(getActivity(), "isActive", "false");
                this.activeIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.deactive));
                this.activeText.setText("Inactive");
                this.cardActive.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                // On failure the cached state painted in onCreateView stays on screen unchanged.
                e.printStackTrace();
            }
        }
    }

    public final void onResume() {
        super.onResume();
    }

    public final void requestProDetail() {
        // Posts code 17 with the shared user_id parameters; the third argument is false here but
        // true for the activation request.
        new ApiRequest(17, this, false).postRequest(this.context, EncodedConstants.encodedPart18, this.requestParams);
    }

    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without a parent, so no container layout parameters are applied to the root
        // view.
        View inflate = layoutInflater.inflate(R.layout.pro_fragment_layout, null);
        this.context = getActivity();
        // When no id is stored, the fallback is an empty string, and user_id is still sent with
        // that empty value.
        this.id = this.context.getSharedPreferences("UserDetailes", Context.MODE_PRIVATE).getString("UserId", "");
        this.requestParams = new RequestParams();
        this.requestParams.put("user_id", this.id);
        ((AdView) inflate.findViewById(R.id.adview_banner)).loadAd(new AdRequest.Builder().build());
        this.cardActive = (CardView) inflate.findViewById(R.id.card_active_pro);
        this.activeIcon = (ImageView) inflate.findViewById(R.id.iv_is_active);
        this.coinText = (TextView) inflate.findViewById(R.id.txt_pro_coin);
        this.activeText = (TextView) inflate.findViewById(R.id.txt_is_active);
        // Painting from the cached flag first keeps the screen filled while the detail request
        // runs; only exactly "true" counts as active.
        if (AppPrefs.getString2(getActivity(), "isActive").equals("true")) {
            this.activeIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.activate));
            this.activeText.setText("Active");
            this.cardActive.setVisibility(View.GONE);
        } else {
            this.activeIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.deactive));
            this.activeText.setText("Inactive");
            this.cardActive.setVisibility(View.VISIBLE);
        }
        this.cardActive.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Asks for confirmation before coins are spent; only Yes sends the activation
                // request, and No just closes the dialog.
                new SweetAlertDialog(ProFragment.this.getActivity(), SweetAlertDialog.WARNING_TYPE).setConfirmText("Yes").setCancelText("No").setTitleText("").setContentText("It will charge you 834 Coins, Are you sure to active ?").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    public final void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        // The dialog is dismissed before posting, so it is already closed when the
                        // reply toast appears.
                        new ApiRequest(16, ProFragment.this, true).postRequest(ProFragment.this.context, EncodedConstants.encodedPart17, ProFragment.this.requestParams);
                    }
                }).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    public final void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                }).show();
            }
        });
        // Called last, after every view is bound, because the reply writes to coinText,
        // activeIcon, activeText and cardActive.
        requestProDetail();
        return inflate;
    }
}
