/*
 * Sends form-style POST requests to a server whose URL arrives as DES-encrypted Base64 bytes, and
 * routes each reply to the screen that created the request. Each constructor stores one screen
 * reference and a numeric request type. postRequest decrypts the URL using packageName as the key,
 * adds a device_info string built by getDeviceInfo, and posts with a 60-second timeout. The
 * anonymous callback shows the progress dialog on start when showProgress is set. In onSuccess it
 * switches on requestType to either hand the raw text to the screen or parse the JSON and update
 * that screen's views, preferences and lists itself, and a finally block dismisses the dialog
 * after both success and failure.
 */
package app.example;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.insta.money.activity.CharityTaskActivity;
import com.app.insta.money.activity.LoginActivity;
import com.app.insta.money.activity.MainActivity;
import com.app.insta.money.activity.PermissionActivity;
import com.app.insta.money.activity.ReferrActivity;
import com.app.insta.money.activity.SignUpActivity;
import com.app.money.bhai.earn.cash.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import android.support.v7.app.AlertDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiRequest {
    ProFragment proFragment;
    ProgressDialog2 progressDialog;
    /**
     * Selects which case of the onSuccess switch handles the reply. Most constructors set a fixed
     * value and ignore their argument; only the ProFragment and LoginActivity constructors copy
     * the caller's value.
     */
    int requestType;
    /**
     * Holds the last reply body. onFailure passes this field for type 1, so it holds null unless
     * an earlier success on the same instance filled it.
     */
    String response;
    /**
     * Defaults to true. Every constructor except the WatchVideoFragment one overwrites it, and
     * most overwrite it with a fixed value rather than the argument.
     */
    boolean showProgress = true;
    /**
     * getDeviceInfo overwrites this with the telephony device id, or resets it to this same
     * constant when that lookup throws.
     */
    private String deviceImei = "3481156846581195";
    /**
     * Besides naming the package, this text is the DES key that postRequest passes to decrypt.
     */
    public String packageName = "com.app.money.bhai.earn.cash";

    // Screens that receive the response
    LoginActivity loginActivityRef;
    SignUpActivity signUpActivityRef;
    MainActivity mainActivityRef;
    CoinListFragment coinListFragment;
    WithdrawHistoryFragment withdrawHistoryFragment;
    WalletCoinsFragment walletCoinsFragment;
    ProfileFragment profileFragment;
    /**
     * Declared as an OfferListFragment; type 8 replies are parsed as WithdrawListResponse into its
     * offers and offerList fields.
     */
    OfferListFragment walletWithdrawalsFragment;
    ReferralHistoryFragment referralHistoryFragment;
    PermissionActivity permissionActivityRef;
    WatchVideoFragment watchVideoFragment;
    CharityTaskActivity charityTaskActivity;
    CharityFragment charityFragment;
    OfferWallFragment offerWallFragment;
    WalletFragment walletFragment;
    WithdrawFragment withdrawFragment;

    // Type 13: Charity Fragment
    public ApiRequest(int requestType, final CharityFragment context, boolean showProgress) {
        // Both the requestType and showProgress arguments are ignored here. The dialog is still
        // built so the finally blocks in the callback have something to dismiss.
        this.requestType = 13;
        this.charityFragment = context;
        this.showProgress = false;
        // The fragment must be attached when the request is created so getActivity() gives the
        // dialog a context.
        this.progressDialog = new ProgressDialog2(context.getActivity());
    }

    // Type 15: Offer Wall Fragment
    public ApiRequest(int requestType, final OfferWallFragment context, boolean showProgress) {
        // Forces type 15 with no dialog on start; the type 15 handler also closes the fragment's
        // own progressDialog, which is separate from this one.
        this.requestType = 15;
        this.offerWallFragment = context;
        this.showProgress = false;
        this.progressDialog = new ProgressDialog2(context.getActivity());
    }

    // Type 18: Wallet Fragment (Active Pro)
    public ApiRequest(int requestType, final WalletFragment context, boolean showProgress) {
        // Forces type 18 and always shows the dialog, whatever the caller passes.
        this.requestType = 18;
        this.walletFragment = context;
        this.showProgress = true;
        this.progressDialog = new ProgressDialog2(context.getActivity());
    }

    // Type 16, 17: Pro Fragment
    public ApiRequest(int requestType, final ProFragment context, boolean showProgress) {
        // Keeps the caller's requestType and showProgress, so the caller decides between 16 and
        // 17. Both types are handed to the fragment's handleResponse unchanged.
        this.requestType = requestType;
        this.proFragment = context;
        this.showProgress = showProgress;
        this.progressDialog = new ProgressDialog2(context.getActivity());
    }

    // Type 11: Referral History
    public ApiRequest(int requestType, final ReferralHistoryFragment context, boolean showProgress) {
        // Forces type 11 without a start dialog; replies are paged into referralList.
        this.requestType = 11;
        this.referralHistoryFragment = context;
        this.showProgress = false;
        this.progressDialog = new ProgressDialog2(context.getActivity());
    }

    // Type 10: Watch Video
    public ApiRequest(int requestType, final WatchVideoFragment context) {
        // Sets neither showProgress nor progressDialog, so onStart finds a null dialog and shows
        // nothing. The switch in postRequest has no case 10; ServerRequestCallback is the callback
        // that handles type 10.
        this.requestType = 10;
        this.watchVideoFragment = context;
    }

    // Type 19: Withdraw Fragment
    public ApiRequest(int requestType, final WithdrawFragment context, boolean showProgress) {
        // Forces type 19 and always shows the dialog.
        this.requestType = 19;
        this.withdrawFragment = context;
        this.showProgress = true;
        this.progressDialog = new ProgressDialog2(context.getActivity());
    }

    // Type 8: Wallet withdrawals
    public ApiRequest(int requestType, final OfferListFragment context, boolean showProgress) {
        // Forces type 8 without a start dialog.
        this.requestType = 8;
        this.walletWithdrawalsFragment = context;
        this.showProgress = false;
        this.progressDialog = new ProgressDialog2(context.getActivity());
    }

    // Type 3: Coin List
    public ApiRequest(int requestType, final CoinListFragment context, boolean showProgress) {
        // Forces type 3; the reply text goes straight to onCoinsLoaded.
        this.requestType = 3;
        this.coinListFragment = context;
        this.showProgress = false;
        this.progressDialog = new ProgressDialog2(context.getActivity());
    }

    // Type 7: Wallet coins
    public ApiRequest(int requestType, final WalletCoinsFragment context, boolean showProgress) {
        // Forces type 7; replies are paged into the fragment's offers list.
        this.requestType = 7;
        this.walletCoinsFragment = context;
        this.showProgress = false;
        this.progressDialog = new ProgressDialog2(context.getActivity());
    }

    // Type 6: Profile
    public ApiRequest(int requestType, final ProfileFragment context, boolean showProgress) {
        // Forces type 6 and always shows the dialog while the update is sent.
        this.requestType = 6;
        this.profileFragment = context;
        this.showProgress = true;
        this.progressDialog = new ProgressDialog2(context.getActivity());
    }

    // Type 4: Withdraw History
    public ApiRequest(int requestType, final WithdrawHistoryFragment context, boolean showProgress) {
        // Forces type 4; the reply text goes straight to onHistoryLoaded.
        this.requestType = 4;
        this.withdrawHistoryFragment = context;
        this.showProgress = false;
        this.progressDialog = new ProgressDialog2(context.getActivity());
    }

    // Type 14: Charity Task Activity
    public ApiRequest(int requestType, final CharityTaskActivity context, boolean showProgress) {
        // The activity itself is the dialog context here, so no attachment check is involved.
        this.requestType = 14;
        this.charityTaskActivity = context;
        this.showProgress = true;
        this.progressDialog = new ProgressDialog2(context);
    }

    // Type 1, 9: Login Activity
    public ApiRequest(int requestType, final LoginActivity context, boolean showProgress) {
        // The caller chooses 1 or 9. Both go to handleResponse on success, but only type 1 is
        // reported on failure. The dialog is always shown.
        this.requestType = requestType;
        this.loginActivityRef = context;
        this.showProgress = true;
        this.progressDialog = new ProgressDialog2(context);
    }

    // Type 5: Main Activity
    public ApiRequest(int requestType, final MainActivity context, boolean showProgress) {
        // Forces type 5 with no start dialog, which suits a background balance refresh.
        this.requestType = 5;
        this.mainActivityRef = context;
        this.showProgress = false;
        this.progressDialog = new ProgressDialog2(context);
    }

    // Type 12: Permission Activity
    public ApiRequest(int requestType, final PermissionActivity context, boolean showProgress) {
        // Forces type 12; the reply is only passed to PermissionActivity.logResponse.
        this.requestType = 12;
        this.permissionActivityRef = context;
        this.showProgress = false;
        this.progressDialog = new ProgressDialog2(context);
    }

    // Type 2: Sign Up Activity
    public ApiRequest(int requestType, final SignUpActivity context, boolean showProgress) {
        // Forces type 2 and always shows the dialog during sign-up.
        this.requestType = 2;
        this.signUpActivityRef = context;
        this.showProgress = true;
        this.progressDialog = new ProgressDialog2(context);
    }

    // Returns the input unchanged when decryption fails
    public static String decrypt(String str, String str2) {
        // The key is the UTF-8 bytes of str. DESKeySpec uses the first 8 bytes and throws when
        // there are fewer, in which case str2 comes back unchanged.
        try {
            DESKeySpec dESKeySpec = new DESKeySpec(str.getBytes("UTF8"));
            SecretKey generateSecret = SecretKeyFactory.getInstance("DES").generateSecret(dESKeySpec);
            // Flag 0 is Base64.DEFAULT, so str2 must be standard Base64 of the ciphertext.
            byte[] decode = Base64.decode(str2, 0);
            // A bare "DES" transformation uses the provider's default mode and padding, so the
            // sender must encrypt with the same defaults.
            Cipher instance = Cipher.getInstance("DES");
            // Mode 2 is Cipher.DECRYPT_MODE.
            instance.init(2, generateSecret);
            // The plaintext is decoded with the platform default charset. Any failure along the
            // way (bad key, bad Base64, bad padding) skips this assignment, so the caller gets the
            // ciphertext text back.
            str2 = new String(instance.doFinal(decode));
        } catch (Exception e) {
        }
        return str2;
    }

    /**
     * bArr must hold the UTF-8 bytes of the Base64 ciphertext of the URL. requestParams is changed
     * in place by having device_info added.
     */
    public final void postRequest(final Context context, byte[] bArr, RequestParams requestParams) {
        String url = null;
        // Added before the URL is resolved, so each request built here carries the device
        // description.
        requestParams.put("device_info", getDeviceInfo(context, false));
        try {
            // When decryption fails, url is the Base64 text itself and the post goes to that
            // string.
            url = decrypt(this.packageName, new String(bArr, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpPost httpClient = new AsyncHttpPost();
        // Only spaces are percent-encoded; every other character is passed to the client
        // unchanged.
        String escapedUrl = url.replace(" ", "%20");
        // 60000 ms gives each request up to 60 seconds.
        httpClient.setTimeout(60000);
        new StringBuilder().append(url).append(" **** ").append(requestParams.toString());
        httpClient.post(escapedUrl, requestParams, new ResponseCallback() {
            @Override
            final public void onStart() {
                super.onStart();
                // Both checks are needed: showProgress stays true for the WatchVideoFragment
                // constructor, which builds no dialog.
                if (ApiRequest.this.showProgress && ApiRequest.this.progressDialog != null) {
                    ApiRequest.this.progressDialog.show();
                }
            }

            @Override
            final public void onSuccess(byte[] bArr) {
                // Decoded with the platform default charset and kept in the shared response field,
                // which each case reads.
                ApiRequest.this.response = new String(bArr);
                try {
                    // A type with no case here, such as 10, has its reply stored and the dialog
                    // dismissed, and nothing else.
                    switch (ApiRequest.this.requestType) {
                        case 1:
                            ApiRequest.this.loginActivityRef.handleResponse(ApiRequest.this.requestType, ApiRequest.this.response);
                            break;
                        case 2:
                            SignUpActivity signUpActivity = ApiRequest.this.signUpActivityRef;
                            String signUpResponse = ApiRequest.this.response;
                            if (ApiRequest.this.requestType == 2) {
                                try {
                                    // The reply must look like
                                    // {"status":"1","data":{user_id,name,email,phone_number,login_id}}.
                                    // All five fields are read before the editor opens, so a
                                    // missing one throws into the catch and nothing is saved or
                                    // navigated.
                                    JSONObject json = new JSONObject(signUpResponse);
                                    if (json.getString("status").equals("1")) {
                                        JSONObject data = json.getJSONObject("data");
                                        String userId = data.getString("user_id");
                                        String name = data.getString("name");
                                        String email = data.getString("email");
                                        String phone = data.getString("phone_number");
                                        String loginId = data.getString("login_id");
                                        // Assigned to the activity's prefs field so the activity
                                        // shares the same preferences object afterwards.
                                        signUpActivity.prefs = signUpActivity.getSharedPreferences("UserDetailes", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = signUpActivity.prefs.edit();
                                        editor.putString("UserId", userId + "");
                                        editor.putString("Email", email + "");
                                        editor.putString("Name", name + "");
                                        editor.putString("PhoneNumber", phone + "");
                                        editor.putString("login_id", loginId + "");
                                        // commit writes to disk synchronously before the activity
                                        // switch, unlike the apply calls used elsewhere in this
                                        // class.
                                        editor.commit();
                                        Intent intent = new Intent(signUpActivity, ReferrActivity.class);
                                        intent.putExtra("isFromSignup", true);
                                        // NEW_TASK together with CLEAR_TASK empties the back
                                        // stack, so Back from ReferrActivity cannot return to
                                        // sign-up.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        signUpActivity.startActivity(intent);
                                        signUpActivity.finish();
                                    } else {
                                        // optString yields an empty string when msg is absent, so
                                        // the toast may be blank.
                                        Toast.makeText(signUpActivity.getApplicationContext(), json.optString("msg") + "", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 3:
                            ApiRequest.this.coinListFragment.onCoinsLoaded(ApiRequest.this.response);
                            break;
                        case 4:
                            ApiRequest.this.withdrawHistoryFragment.onHistoryLoaded(ApiRequest.this.response);
                            break;
                        case 5:
                            MainActivity mainActivity = ApiRequest.this.mainActivityRef;
                            String balanceResponse = ApiRequest.this.response;
                            try {
                                int balance;
                                new StringBuilder("setCoin : ").append(balanceResponse);
                                // The reply needs status plus integer balance and kiip; org.json's
                                // getInt also accepts numeric strings. If kiip is missing, the
                                // throw happens before any view or preference changes.
                                JSONObject json = new JSONObject(balanceResponse);
                                if (json.getString("status").equals("1")) {
                                    balance = json.getInt("balance");
                                    // magicBoxState is set before showMagicBoxState runs at the
                                    // end of this block.
                                    mainActivity.offerwallFragment.magicBoxState = json.getInt("kiip");
                                    mainActivity.totalCoinText.setText(String.valueOf(balance));
                                    mainActivity.coinPrefs = mainActivity.getSharedPreferences("TotelCoinStore", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = mainActivity.coinPrefs.edit();
                                    // Stored as text, so a balance of 1250 is saved as "1250".
                                    editor.putString("TotelCoinStore_value", balance + "");
                                    editor.apply();
                                    mainActivity.drawerAdapter.notifyDataSetChanged();
                                    mainActivity.offerwallFragment.showMagicBoxState();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 6:
                            ProfileFragment profileFragment = ApiRequest.this.profileFragment;
                            String profileResponse = ApiRequest.this.response;
                            try {
                                JSONObject json = new JSONObject(profileResponse);
                                // The reply supplies only status and msg; the values saved come
                                // from the fragment's own userName, userEmail and userPhone
                                // fields.
                                if (json.getString("status").equals("1")) {
                                    SharedPreferences.Editor editor = profileFragment.getActivity().getSharedPreferences("UserDetailes", Context.MODE_PRIVATE).edit();
                                    editor.putString("Name", profileFragment.userName + "");
                                    editor.putString("Email", profileFragment.userEmail + "");
                                    editor.putString("PhoneNumber", profileFragment.userPhone + "");
                                    editor.apply();
                                    // apply updates the in-memory preferences at once, so this
                                    // reload already sees the new values even before the disk
                                    // write finishes.
                                    profileFragment.loadProfileFromPrefs();
                                    new SweetAlertDialog(profileFragment.getActivity(), SweetAlertDialog.SUCCESS_TYPE).setTitleText("Profile Updated").setContentText("Your profile sucessfully updated.").setConfirmClickListener(new SweetDismissListener(profileFragment)).show();
                                    break;
                                } else {
                                    // json.get throws when msg is absent; the catch then skips the
                                    // dialog.
                                    new SweetAlertDialog(profileFragment.getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText("Error").setContentText(String.valueOf(json.get("msg"))).setConfirmClickListener(new ProfileErrorListener(profileFragment)).show();
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                break;
                            }
                        case 7:
                            WalletCoinsFragment coinsFragment = ApiRequest.this.walletCoinsFragment;
                            String coinsResponse = ApiRequest.this.response;
                            try {
                                // items holds only the latest page, while offers accumulates every
                                // page loaded so far.
                                coinsFragment.items.clear();
                                JSONObject json = new JSONObject(coinsResponse);
                                if (json.getString("status").equals("1")) {
                                    GsonBuilder gsonBuilder = new GsonBuilder();
                                    gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                                    gsonBuilder.serializeNulls();
                                    // Gson maps the whole reply onto CoinListResponse, and its
                                    // data field becomes the new page.
                                    CoinListResponse coinListResponse = gsonBuilder.create().fromJson(coinsResponse, CoinListResponse.class);
                                    coinsFragment.items = new ArrayList<>();
                                    coinsFragment.items = coinListResponse.data;
                                    // The new page is appended to the running list that the
                                    // adapter shows.
                                    coinsFragment.offers.addAll(coinsFragment.items);
                                    // Example: an empty page after 20 rows are loaded gives the
                                    // "No more" toast and hasMore false. An empty first page gives
                                    // no toast, and the empty text is shown below.
                                    if (coinsFragment.items.size() == 0) {
                                        if (coinsFragment.offers.size() != 0) {
                                            Toast.makeText(coinsFragment.context, "No more Data Avilable", Toast.LENGTH_LONG).show();
                                        }
                                        coinsFragment.hasMore = false;
                                    } else {
                                        coinsFragment.hasMore = true;
                                    }
                                    if (coinsFragment.offers.size() == 0) {
                                        coinsFragment.emptyText.setVisibility(View.VISIBLE);
                                    }
                                    if (coinsFragment.hasMore) {
                                        // The load-more listener is attached only while more pages
                                        // may exist.
                                        coinsFragment.adapter.loadListener = new PaginationListener(coinsFragment);
                                    }
                                    coinsFragment.adapter.notifyDataSetChanged();
                                    // Clearing loading lets the adapter ask for the next page.
                                    coinsFragment.adapter.loading = false;
                                    coinsFragment.swipeRefreshLayout.setEnabled(true);
                                    coinsFragment.recyclerView.setNestedScrollingEnabled(true);
                                    coinsFragment.listLayout.setVisibility(View.VISIBLE);
                                    coinsFragment.loadingText.setVisibility(View.GONE);
                                } else {
                                    // With a non-1 status the list is hidden. getString throws if
                                    // msg is missing, and the catch then skips the toast.
                                    coinsFragment.listLayout.setVisibility(View.GONE);
                                    coinsFragment.loadingText.setVisibility(View.GONE);
                                    coinsFragment.emptyText.setVisibility(View.VISIBLE);
                                    json.getString("msg");
                                    Toast.makeText(coinsFragment.context, "Getting Something Wrong", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 8:
                            OfferListFragment offerListFragment = ApiRequest.this.walletWithdrawalsFragment;
                            String withdrawalsResponse = ApiRequest.this.response;
                            try {
                                // Same paging scheme as type 7, with offers as the latest page and
                                // offerList as the accumulated list.
                                offerListFragment.offers.clear();
                                JSONObject json = new JSONObject(withdrawalsResponse);
                                if (json.getString("status").equals("1")) {
                                    GsonBuilder gsonBuilder = new GsonBuilder();
                                    gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                                    gsonBuilder.serializeNulls();
                                    WithdrawListResponse withdrawListResponse = gsonBuilder.create().fromJson(withdrawalsResponse, WithdrawListResponse.class);
                                    offerListFragment.offers = new ArrayList<>();
                                    offerListFragment.offers = withdrawListResponse.data;
                                    offerListFragment.offerList.addAll(offerListFragment.offers);
                                    if (offerListFragment.offers.size() == 0) {
                                        if (offerListFragment.offerList.size() != 0) {
                                            Toast.makeText(offerListFragment.context, "No more Data Avilable", Toast.LENGTH_LONG).show();
                                        }
                                        offerListFragment.hasMore = false;
                                    } else {
                                        offerListFragment.hasMore = true;
                                    }
                                    if (offerListFragment.offerList.size() == 0) {
                                        offerListFragment.emptyText.setVisibility(View.VISIBLE);
                                    }
                                    if (offerListFragment.hasMore) {
                                        // The load-more listener is attached only while hasMore is
                                        // true.
                                        offerListFragment.offerAdapter.loadListener = new OfferLoadMoreListener(offerListFragment);
                                    }
                                    offerListFragment.offerAdapter.notifyDataSetChanged();
                                    offerListFragment.offerAdapter.loading = false;
                                    offerListFragment.swipeRefresh.setEnabled(true);
                                    offerListFragment.offerRecycler.setNestedScrollingEnabled(true);
                                    offerListFragment.offerListLayout.setVisibility(View.VISIBLE);
                                    offerListFragment.loadingText.setVisibility(View.GONE);
                                } else {
                                    // getString on msg below throws when the key is absent, so in
                                    // that case no toast appears.
                                    offerListFragment.offerListLayout.setVisibility(View.GONE);
                                    offerListFragment.loadingText.setVisibility(View.GONE);
                                    offerListFragment.emptyText.setVisibility(View.VISIBLE);
                                    json.getString("msg");
                                    Toast.makeText(offerListFragment.context, "Getting Something Wrong", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 9:
                            ApiRequest.this.loginActivityRef.handleResponse(ApiRequest.this.requestType, ApiRequest.this.response);
                            break;
                        case 11:
                            ReferralHistoryFragment referralHistoryFragment = ApiRequest.this.referralHistoryFragment;
                            String referralsResponse = ApiRequest.this.response;
                            new StringBuilder("onSuccess() ResponseData: ").append(referralsResponse);
                            try {
                                // Same paging scheme as type 7: referralItems holds the page and
                                // referralList accumulates all pages.
                                referralHistoryFragment.referralItems.clear();
                                JSONObject json = new JSONObject(referralsResponse);
                                if (json.getString("status").equals("1")) {
                                    GsonBuilder gsonBuilder = new GsonBuilder();
                                    gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                                    gsonBuilder.serializeNulls();
                                    ReferralListResponse referralListResponse = gsonBuilder.create().fromJson(referralsResponse, ReferralListResponse.class);
                                    referralHistoryFragment.referralItems = new ArrayList<>();
                                    referralHistoryFragment.referralItems = referralListResponse.data;
                                    referralHistoryFragment.referralList.addAll(referralHistoryFragment.referralItems);
                                    if (referralHistoryFragment.referralItems.size() == 0) {
                                        if (referralHistoryFragment.referralList.size() != 0) {
                                            Toast.makeText(referralHistoryFragment.context, "No more Data Avilable", Toast.LENGTH_LONG).show();
                                        }
                                        referralHistoryFragment.hasMore = false;
                                    } else {
                                        referralHistoryFragment.hasMore = true;
                                    }
                                    if (referralHistoryFragment.referralList.size() == 0) {
                                        referralHistoryFragment.emptyText.setVisibility(View.VISIBLE);
                                    }
                                    if (referralHistoryFragment.hasMore) {
                                        // Attached only when the last page was non-empty.
                                        referralHistoryFragment.adapter.loadListener = new ReferralLoadListener(referralHistoryFragment);
                                    }
                                    referralHistoryFragment.adapter.notifyDataSetChanged();
                                    referralHistoryFragment.adapter.loading = false;
                                    referralHistoryFragment.swipeRefresh.setEnabled(true);
                                    referralHistoryFragment.recyclerView.setNestedScrollingEnabled(true);
                                    referralHistoryFragment.listLayout.setVisibility(View.VISIBLE);
                                    referralHistoryFragment.loadingText.setVisibility(View.GONE);
                                } else {
                                    // The list is hidden and the empty text shown whenever status
                                    // is not "1".
                                    referralHistoryFragment.listLayout.setVisibility(View.GONE);
                                    referralHistoryFragment.loadingText.setVisibility(View.GONE);
                                    referralHistoryFragment.emptyText.setVisibility(View.VISIBLE);
                                    json.getString("msg");
                                    Toast.makeText(referralHistoryFragment.context, "Getting Something Wrong", Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 12:
                            PermissionActivity.logResponse(ApiRequest.this.response);
                            break;
                        case 13:
                            CharityFragment charityFragment = ApiRequest.this.charityFragment;
                            String fundResponseText = ApiRequest.this.response;
                            new StringBuilder("Response : ").append(fundResponseText);
                            // Parsed outside the inner try, so a malformed reply or a null status
                            // throws to the outer catch and the history list is left untouched.
                            FundResponse fundResponse = new Gson().fromJson(fundResponseText, FundResponse.class);
                            if (fundResponse.status.equals("1")) {
                                try {
                                    charityFragment.totalUsers.setText(fundResponse.data.activeUser);
                                    charityFragment.totalCoins.setText(fundResponse.data.totalFund);
                                    // When the server date differs from the stored taskdate, the
                                    // new date is saved and the ad, video, visit and share flags
                                    // are removed.
                                    if (!AppPrefs.getString2(charityFragment.getActivity(), "taskdate").equals(fundResponse.data.date)) {
                                        AppPrefs.putString(charityFragment.getActivity(), "taskdate", fundResponse.data.date);
                                        AppPrefs.remove(charityFragment.getActivity(), "ad");
                                        AppPrefs.remove(charityFragment.getActivity(), "video");
                                        AppPrefs.remove(charityFragment.getActivity(), "visit");
                                        AppPrefs.remove(charityFragment.getActivity(), "share");
                                    }
                                    // An isDidTask of 0 enables the card; any other value disables
                                    // it and shows the done text.
                                    if (fundResponse.data.isDidTask.intValue() == 0) {
                                        charityFragment.cardCharityTask.setEnabled(true);
                                        charityFragment.doneText.setVisibility(View.GONE);
                                        charityFragment.doneIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        charityFragment.cardCharityTask.setEnabled(false);
                                        charityFragment.doneText.setVisibility(View.VISIBLE);
                                        charityFragment.doneIcon.setVisibility(View.GONE);
                                    }
                                    // Integer division gives the per-user share; for example,
                                    // totalFund "1000" and activeUser "3" show "333". The "0"
                                    // check skips division by zero, and non-numeric text throws
                                    // NumberFormatException into the catch.
                                    if (!fundResponse.data.activeUser.equals("0")) {
                                        charityFragment.perUser.setText("" + (Integer.parseInt(fundResponse.data.totalFund) / Integer.parseInt(fundResponse.data.activeUser)));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs after the inner catch, so the history list is refreshed
                                // even when the view updates above threw.
                                if (!charityFragment.items.isEmpty()) {
                                    charityFragment.items.clear();
                                }
                                charityFragment.items.addAll(fundResponse.data.charityHistory);
                                charityFragment.adapter.notifyDataSetChanged();
                                break;
                            }
                            break;
                        case 14:
                            CharityTaskActivity charityTaskActivity = ApiRequest.this.charityTaskActivity;
                            String taskResponse = ApiRequest.this.response;
                            new StringBuilder("Response : ").append(taskResponse);
                            try {
                                // Only the status field is read; the two listeners decide what
                                // happens after the dialog is confirmed.
                                if (new JSONObject(taskResponse).getString("status").equals("1")) {
                                    new SweetAlertDialog(charityTaskActivity, SweetAlertDialog.SUCCESS_TYPE).setTitleText("Success").setContentText("Task Completed!!").setConfirmClickListener(new CharityTaskActivity.TaskDoneListener(charityTaskActivity)).show();
                                    break;
                                } else {
                                    new SweetAlertDialog(charityTaskActivity, SweetAlertDialog.ERROR_TYPE).setTitleText("Opps...").setContentText("Something went wrong, please try after sometime!!").setConfirmClickListener(new CharityTaskActivity.TaskFailedListener(charityTaskActivity)).show();
                                    break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                break;
                            }
                        case 15:
                            OfferWallFragment offerWallFragment = ApiRequest.this.offerWallFragment;
                            String offerWallResponse = ApiRequest.this.response;
                            new StringBuilder("onSuccess() ResponseData: ").append(offerWallResponse);
                            try {
                                // This dialog belongs to the fragment and is separate from this
                                // class's progressDialog, which the finally block dismisses.
                                if (offerWallFragment.progressDialog != null && offerWallFragment.progressDialog.isShowing()) {
                                    offerWallFragment.progressDialog.dismiss();
                                }
                                JSONObject json = new JSONObject(offerWallResponse);
                                if (json.getString("status").equals("1")) {
                                    // optString returns an empty string when msg is absent, so the
                                    // dialog body may be empty.
                                    String message = json.optString("msg");
                                    new SweetAlertDialog(offerWallFragment.getActivity(), SweetAlertDialog.SUCCESS_TYPE).setTitleText("Success").setContentText(message).show();
                                    break;
                                }
                                String message = json.optString("msg");
                                new SweetAlertDialog(offerWallFragment.getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText("Sorry...").setContentText(message).setConfirmClickListener(new DismissSweetListener(offerWallFragment)).show();
                                break;
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        case 16:
                            // Types 16 and 17 both pass the raw text and the type, so the fragment
                            // tells them apart.
                            ApiRequest.this.proFragment.handleResponse(ApiRequest.this.requestType, ApiRequest.this.response);
                            break;
                        case 17:
                            ApiRequest.this.proFragment.handleResponse(ApiRequest.this.requestType, ApiRequest.this.response);
                            break;
                        case 18:
                            WalletFragment walletFragment = ApiRequest.this.walletFragment;
                            String proResponse = ApiRequest.this.response;
                            if (ApiRequest.this.requestType == 18) {
                                new StringBuilder("ID_payment_active_pro : ").append(proResponse);
                                try {
                                    JSONObject json = new JSONObject(proResponse);
                                    // Both status and msg are required; if either is missing, the
                                    // catch leaves the isActive preference as it was.
                                    String status = json.getString("status");
                                    String message = json.getString("msg");
                                    if (status.equals("1")) {
                                        // The flag is stored as the string "true" or "false", not
                                        // as a boolean.
                                        AppPrefs.putString(walletFragment.getActivity(), "isActive", "true");
                                        Toast.makeText(walletFragment.context, message, Toast.LENGTH_LONG).show();
                                    } else {
                                        AppPrefs.putString(walletFragment.getActivity(), "isActive", "false");
                                        Toast.makeText(walletFragment.context, message, Toast.LENGTH_LONG).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case 19:
                            WithdrawFragment withdrawFragment = ApiRequest.this.withdrawFragment;
                            String proStatusResponse = ApiRequest.this.response;
                            if (ApiRequest.this.requestType == 19) {
                                try {
                                    JSONObject json = new JSONObject(proStatusResponse);
                                    json.getString("status");
                                    JSONObject data = json.getJSONObject("data");
                                    // An is_pro of "1" shows both 5000 layouts and any other value
                                    // hides them. A missing data or is_pro field throws and leaves
                                    // the layouts unchanged.
                                    String isPro = data.getString("is_pro");
                                    data.getString("bonus");
                                    if (isPro.equals("1")) {
                                        withdrawFragment.paypal5000Layout.setVisibility(View.VISIBLE);
                                        withdrawFragment.paytm5000Layout.setVisibility(View.VISIBLE);
                                    } else {
                                        withdrawFragment.paypal5000Layout.setVisibility(View.GONE);
                                        withdrawFragment.paytm5000Layout.setVisibility(View.GONE);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs after every case, including ones whose handling threw, so a shown
                    // dialog does not stay open.
                    if (ApiRequest.this.progressDialog != null) {
                        ApiRequest.this.progressDialog.dismiss();
                    }
                }
            }

            @Override
            final public void onFailure() {
                try {
                    switch (ApiRequest.this.requestType) {
                        case 1:
                            // Only type 1 is told about failures, and it receives the stored
                            // response field, which this failure did not update.
                            ApiRequest.this.loginActivityRef.handleResponse(ApiRequest.this.requestType, ApiRequest.this.response);
                            return;
                        default:
                            return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (ApiRequest.this.progressDialog != null) {
                        ApiRequest.this.progressDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Builds key=value pairs joined by "||", for example
     * device_type=android||device_name=unknown||device_model=unknown||imei=…||serial_number=unknown||app_version=unknown||udid=….
     */
    public final String getDeviceInfo(Context context, boolean isProduction) {
        // The android_id is cached in DeviceIds.androidId and is read from Settings only while
        // that field is empty.
        if (DeviceIds.androidId.equals("")) {
            DeviceIds.androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        }
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String serial = Build.SERIAL;
        try {
            // getDeviceId can throw a SecurityException without phone-state permission; any
            // exception resets deviceImei to the fixed fallback.
            this.deviceImei = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
        } catch (Exception e) {
            e.getMessage();
            this.deviceImei = "3481156846581195";
        }
        // This literal is the fallback used only when the package lookup throws.
        String appVersion = "2.4.4";
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        // Replace null or empty values with "unknown"
        if (manufacturer == null || manufacturer.equals("")) manufacturer = "unknown";
        if (model == null || model.equals("")) model = "unknown";
        if (appVersion == null || appVersion.equals("")) appVersion = "unknown";
        if (serial == null || serial.equals("")) serial = "unknown";
        
        // Values are appended as they are, so a "||" or "=" inside a value would be
        // indistinguishable from a separator.
        return new StringBuilder().append("device_type=android||device_name=").append(manufacturer).append("||device_model=").append(model).append("||imei=").append(this.deviceImei).append("||serial_number=").append(serial).append("||app_version=").append(appVersion).append("||udid=").append(DeviceIds.androidId).toString();
    }

    /**
     * An inner class, so each instance needs an enclosing ApiRequest; the constructors supply
     * this.
     */
    public final class ProgressDialog2 extends AlertDialog {
        protected ProgressDialog2(Context context) {
            super(context);
            try {
                // A transparent window background lets only the custom layout show; a failure here
                // keeps the default background.
                getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch (Exception ignored) {
            }
        }

        @Override
        public final void show() {
            super.show();
            // AlertDialog installs its own content when it is first created during show, so the
            // custom layout is set afterwards to replace it.
            setContentView(R.layout.dialog_progress);
        }
    }
}
