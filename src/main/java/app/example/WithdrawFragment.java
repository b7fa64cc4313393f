/*
 * Offers fixed coin payouts through two methods and sends a withdraw request for one the user can
 * afford. onCreateView gives the back button and eight payout buttons one click handler, loads a
 * banner ad and posts the stored user id. Each payout click rereads the stored coin total through
 * loadTotalCoins and compares it with that button's threshold. It then opens either
 * showPaymentDialog or an error dialog. The dialog checks an email (type 1) or a phone number (any
 * other type), posts the request with a 60-second timeout, and WithdrawResponseHandler shows the
 * result.
 */
package app.example;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.money.bhai.earn.cash.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public final class WithdrawFragment extends Fragment implements View.OnClickListener {

    /**
     * Matches a local part of 1 to 256 characters, an @, a first domain label of up to 65
     * characters, then one or more dot-led labels of up to 26 characters each.
     */
    public static final Pattern EMAIL_PATTERN = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");
    private Context context;
    private ImageView backButton;
    private LinearLayout paypal10Layout, paypal20Layout, paypal30Layout;
    public LinearLayout paypal5000Layout;
    private LinearLayout paytm10Layout, paytm20Layout, paytm30Layout;
    public LinearLayout paytm5000Layout;
    SharedPreferences prefs;
    /**
     * Last total read from preferences. It keeps its previous value, 0 at first, when nothing is
     * stored.
     */
    long totalCoins;

    private static void showNoCoinsDialog(Context context) {
        new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                .setTitleText("Opps..")
                .setContentText("No More Coins!!")
                .show();
    }

    /**
     * paymentType 1 asks for an email address and any other value asks for a phone number; coins
     * is sent unchanged as the amount.
     */
    private void showPaymentDialog(final int paymentType, final String coins) {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.payment_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView paymentType_txt = (TextView) dialog.findViewById(R.id.txt_payment_type);
        final TextView method_txt = (TextView) dialog.findViewById(R.id.txt_method);
        final EditText input_etxt = (EditText) dialog.findViewById(R.id.edt_input_data);

        if (paymentType == 1) {
            paymentType_txt.setText("Paypal Payout");
            method_txt.setText("Enter Email Address");
            input_etxt.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            input_etxt.setHint("adc@mail.com");
        } else {
            paymentType_txt.setText("Paytm Payout");
            method_txt.setText("Enter Phone Number");
            input_etxt.setHint("+91 99########");
            input_etxt.setInputType(InputType.TYPE_CLASS_PHONE);
        }
        final Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        Button btnCancle = (Button) dialog.findViewById(R.id.btn_cancle);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String payment = paymentType == 1 ? "paypal" : "paytm";
                boolean valid = true;
                if (paymentType == 1) {
                    // The input is trimmed before checking, so surrounding spaces neither fail the
                    // match nor reach the request.
                    if (!Patterns.EMAIL_ADDRESS.matcher(input_etxt.getText().toString().trim()).matches() || input_etxt.getText().toString().trim().length() == 0) {
                        input_etxt.setError("Enter Valid Email Address");
                        input_etxt.requestFocus();
                        valid = false;
                    }
                } else {
                    // The phone check tests length only: any 10 or more characters left after
                    // trimming pass.
                    if (input_etxt.getText().toString().trim().length() < 10) {
                        input_etxt.setError("Enter Valid Phone Number");
                        input_etxt.requestFocus();
                        valid = false;
                    }
                }
                if (valid) {
                    // The dialog closes before the request is sent, so the outcome is shown only
                    // through the handler's own dialogs.
                    dialog.dismiss();
                    SharedPreferences prefs = context.getSharedPreferences("UserDetailes", Context.MODE_PRIVATE);
                    final String userId = prefs.getString("UserId", "");

                    String parturl = "";
                    try {
                        // The request URL comes from AppUtils.decryptDes, given the package name
                        // and a stored byte constant read as UTF-8.
                        parturl = AppUtils.decryptDes(getActivity().getPackageName(), new String(EncodedConstants.encodedPart10, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    RequestParams params = new RequestParams();
                    params.put("user_id", userId);
                    params.put("method", payment);
                    // The trimmed input goes under the email key for both methods, phone numbers
                    // included.
                    params.put("email", input_etxt.getText().toString().trim());
                    params.put("coins", coins);
                    params.put("device_info", AppUtils.getDeviceInfo(context, false));

                    AsyncHttpPost client = new AsyncHttpPost();
                    // 60000 ms, so a reply has up to 60 seconds to arrive.
                    client.setTimeout(60000);

                    client.post(parturl, params, new WithdrawResponseHandler(WithdrawFragment.this));

                }
            }
        });

        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Reads the stored total as a string. An empty or missing value leaves totalCoins as it was,
     * and a non-numeric value makes Integer.parseInt throw.
     */
    private void loadTotalCoins() {
        prefs = getActivity().getSharedPreferences("TotelCoinStore", Context.MODE_PRIVATE);
        String totalCoinsStr = prefs.getString("TotelCoinStore_value", "");
        if (!totalCoinsStr.equals(""))
            totalCoins = Integer.parseInt(prefs.getString("TotelCoinStore_value", ""));
    }

    @Override
    public void onClick(View view) {

        // Each id is tested in turn without else, but a view has one id, so at most one branch
        // runs per click.
        if (view.getId() == R.id.iv_back)
            getActivity().getSupportFragmentManager().popBackStack();

        // Each payout button pairs a method with a threshold that is also the amount sent.
        // Example: a total of 12000 passes the 10000 check and opens the dialog with "10000", but
        // fails the 20000 and 30000 checks.
        if (view.getId() == R.id.payout_paypal_5000) {
            loadTotalCoins();
            if (totalCoins >= 5000)
                showPaymentDialog(1, "5000");
            else
                showNoCoinsDialog(getActivity());
        }

        if (view.getId() == R.id.payout_paytm_5000) {
            loadTotalCoins();
            if (totalCoins >= 5000)
                showPaymentDialog(0, "5000");
            else
                showNoCoinsDialog(getActivity());
        }


        // Ids ending in 10, 20 and 30 stand for 10000, 20000 and 30000 coins; the total is
        // reloaded before each comparison so it reflects the latest stored value.
        if (view.getId() == R.id.payout_paypal_10) {
            loadTotalCoins();
            if (totalCoins >= 10000)
                showPaymentDialog(1, "10000");
            else
                showNoCoinsDialog(getActivity());
        }
        if (view.getId() == R.id.payout_paypal_20) {
            loadTotalCoins();
            if (totalCoins >= 20000)
                showPaymentDialog(1, "20000");
            else
                showNoCoinsDialog(getActivity());
        }
        if (view.getId() == R.id.payout_paypal_30) {
            loadTotalCoins();
            if (totalCoins >= 30000)
                showPaymentDialog(1, "30000");
            else
                showNoCoinsDialog(getActivity());
        }

        if (view.getId() == R.id.payout_paytm_10) {
            loadTotalCoins();
            if (totalCoins >= 10000)
                showPaymentDialog(0, "10000");
            else
                showNoCoinsDialog(getActivity());
        }
        if (view.getId() == R.id.payout_paytm_20) {
            loadTotalCoins();
            if (totalCoins >= 20000)
                showPaymentDialog(0, "20000");
            else
                showNoCoinsDialog(getActivity());
        }
        if (view.getId() == R.id.payout_paytm_30) {
            loadTotalCoins();
            if (totalCoins >= 30000)
                showPaymentDialog(0, "30000");
            else
                showNoCoinsDialog(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.withdraw_fragment_layout, null);

        this.context = getActivity();

        backButton = (ImageView) view.findViewById(R.id.iv_back);

        paypal10Layout = (LinearLayout) view.findViewById(R.id.payout_paypal_10);
        paypal5000Layout = (LinearLayout) view.findViewById(R.id.payout_paypal_5000);
        paypal20Layout = (LinearLayout) view.findViewById(R.id.payout_paypal_20);
        paypal30Layout = (LinearLayout) view.findViewById(R.id.payout_paypal_30);

        paytm10Layout = (LinearLayout) view.findViewById(R.id.payout_paytm_10);
        paytm5000Layout = (LinearLayout) view.findViewById(R.id.payout_paytm_5000);
        paytm20Layout = (LinearLayout) view.findViewById(R.id.payout_paytm_20);
        paytm30Layout = (LinearLayout) view.findViewById(R.id.payout_paytm_30);

        // Create an ad request.
        AdView adView = (AdView) view.findViewById(R.id.adview_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The fragment itself handles every click and tells them apart by view id in onClick.
        backButton.setOnClickListener(this);

        paypal5000Layout.setOnClickListener(this);
        paytm5000Layout.setOnClickListener(this);

        paypal10Layout.setOnClickListener(this);
        paypal20Layout.setOnClickListener(this);
        paypal30Layout.setOnClickListener(this);

        paytm10Layout.setOnClickListener(this);
        paytm20Layout.setOnClickListener(this);
        paytm30Layout.setOnClickListener(this);

        // Send the user id to the server
        SharedPreferences prefs = context.getSharedPreferences("UserDetailes", Context.MODE_PRIVATE);
        final String userId = prefs.getString("UserId", "");

        RequestParams params = new RequestParams();
        params.put("user_id", userId);

        // Request code 19 with this fragment as receiver, posted once each time the view is
        // created.
        ApiRequest apiRequest = new ApiRequest(19, WithdrawFragment.this, true);
        apiRequest.postRequest(context, EncodedConstants.encodedPart18, params);

        return view;
    }
}
