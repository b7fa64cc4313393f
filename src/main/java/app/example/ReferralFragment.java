/*
 * Shows the user's referral code and lets the user copy it or share an invite. Both the code and
 * the invite link come from the stored UserId: the link is this package's Play Store listing with
 * the id as the referrer parameter. The share button uses a short link cached in AppPrefs under
 * "shortenUrl". When none is cached, it starts ShortenUrlTask, which posts the long link to the
 * URL shortener, caches the returned id and opens the share chooser itself. The copy button puts
 * the code shown on screen onto the clipboard.
 */
package app.example;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.app.money.bhai.earn.cash.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.json.JSONObject;

public final class ReferralFragment extends Fragment {
    private String shareUrl;
    TextView copyButton, inviteCodeText;
    Button inviteLinkButton;
    SharedPreferences prefs;
    /**
     * emptyText is the value compared against the shown code and the cached short link to mean
     * that nothing is stored.
     */
    String code, emptyText = "";
    View rootView;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.invite_layout_new, null);
        this.inviteLinkButton = (Button) rootView.findViewById(R.id.invite_btn_link);
        this.inviteCodeText = (TextView) rootView.findViewById(R.id.invite_user_id);
        this.copyButton = (TextView) rootView.findViewById(R.id.img_copy_refferal_code);
        this.prefs = getActivity().getSharedPreferences("UserDetailes", Context.MODE_PRIVATE);
        String UserId = this.prefs.getString("UserId", "");
        this.shareUrl = Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName()).buildUpon().appendQueryParameter("referrer", this.prefs.getString("UserId", "")).build().toString();
        // With no stored id, the view keeps whatever text the layout gives it.
        if (!UserId.equals(emptyText)) {
            this.inviteCodeText.setText(UserId);
        }

        AdView mAdView = rootView.findViewById(R.id.adview_banner);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        this.copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The visible text is checked, not the preference, so exactly what the user sees
                // is what gets copied.
                if (inviteCodeText.getText().toString().equals(emptyText)) {
                    Toast.makeText(getActivity(), "you have no Referral Code", Toast.LENGTH_SHORT).show();
                    return;
                }
                code = inviteCodeText.getText().toString();
                // Below API 11 only android.text.ClipboardManager with setText exists; from API 11
                // on, the content ClipboardManager takes a ClipData. Both paths show the same
                // toast.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    ((ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setText(code);
                    Toast.makeText(getActivity(), "Referral code copied Successfully", Toast.LENGTH_SHORT).show();
                    return;
                }
                ((android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Copied Text", code));
                Toast.makeText(getActivity(), "Referral code copied Successfully", Toast.LENGTH_SHORT).show();
            }
        });

        try {
            Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                Enumeration inetAddresses = ((NetworkInterface) networkInterfaces.nextElement()).getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = (InetAddress) inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception e) {
        }
        this.inviteLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    // A cached short link skips the network entirely; otherwise the task is
                    // started and this handler returns, leaving the task to open the chooser once
                    // it has a link.
                    if (AppPrefs.getString2(getActivity(), "shortenUrl").equals(emptyText) || AppPrefs.getString2(getActivity(), "shortenUrl") == null) {
                        new ShortenUrlTask().execute();
                        return;
                    }
                    String str = AppPrefs.getString2(getActivity(), "shortenUrl");
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.app_name));
                    // The message joins the stored code with the link; Html.fromHtml turns the
                    // link into a Spanned, decoding any HTML entities in it.
                    intent.putExtra(Intent.EXTRA_TEXT, "Money Bhai - Earn Money helps me to Make Money Sitting at home. Use my code " + prefs.getString("UserId", "") + " & we both earn 5000 Insta Money Coins. Download app \n\n" + Html.fromHtml(str));
                    startActivity(Intent.createChooser(intent, "Choose one"));
                } catch (Exception e) {
                }
            }
        });
        return rootView;
    }

    /**
     * Does all its work in doInBackground, including caching and starting the chooser, and returns
     * null because onPostExecute is not overridden.
     */
    final class ShortenUrlTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected final Void doInBackground(Void... voidArr) {
            String str = "{\"longUrl\": \"" + shareUrl + "\"}";
            OkHttpClient httpClient = new OkHttpClient();
            RequestBody create = RequestBody.create(MediaType.parse("application/json"), str);
            // The system property app.server (AsyncHttpPost.SERVER_PROPERTY) points this call at
            // another server: it replaces the scheme, host and port.
            String url = "https://www.googleapis.com/urlshortener/v1/url?key=YOUR_API_KEY";
            String server = System.getProperty(AsyncHttpPost.SERVER_PROPERTY);
            if (server != null && !server.isEmpty()) url = server + url.substring(url.indexOf('/', 8));
            Request build = new Request.Builder().url(url).method("POST", create).addHeader("content-type", "application/json").addHeader("cache-control", "no-cache").addHeader("postman-token", "0b120074-6866-6fc6-cd4d-1b7ed4edbd5b").build();
            try {
                Response execute = httpClient.newCall(build).execute();
                try {
                    String responseString = execute.body().string();
                    // The short link is read from the response's "id" field. A missing field makes
                    // getString throw JSONException, which the catch below prints, so no chooser
                    // opens.
                    String message = new JSONObject(responseString).getString("id");
                    if (message == null) {
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public final void run() {
                                new ShortenUrlTask().execute();
                                handler.postDelayed(this, 500);
                            }
                        }, 500);
                    } else {
                        // Cached so that later taps on the share button reuse this link without
                        // another request.
                        AppPrefs.putString(getActivity(), "shortenUrl", message);
                        try {
                            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_SUBJECT, getActivity().getResources().getString(R.string.app_name));
                            intent.putExtra(Intent.EXTRA_TEXT, "Money Bhai - Earn Money helps me to Make Money Sitting at home. Use my code " + prefs.getString("UserId", "") + " & we both earn 5000 Insta Money Coins. Download app \n\n" + Html.fromHtml(message));
                            startActivity(Intent.createChooser(intent, "Choose one"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            } catch (IOException e3) {
                // A network failure only prints the trace; nothing is cached, so the next tap on
                // the share button tries the request again.
                e3.printStackTrace();
            }
            return null;
        }
    }

}
