/*
 * Shows a button that loads a full-screen interstitial ad. When the user closes the ad, it posts
 * the user id and device info to a reward address. The post's reply goes to a
 * ServerRequestCallback wrapping an ApiRequest with code 10. showServerMessage turns a reply body
 * into the on-screen text and a success or error alert. Each tap builds a fresh InterstitialAd, so
 * videoAd refers to the latest one only.
 */
package app.example;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.money.bhai.earn.cash.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Watch-video screen opened from the Home tab: plays a video ad, and once it is closed asks the
 * server for the video reward (ApiRequest code 10, answered through ServerRequestCallback).
 */
public final class WatchVideoFragment extends Fragment {
    TextView messageText;
    InterstitialAd videoAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.watch_video_fragment, container, false);
        messageText = (TextView) view.findViewById(R.id.txt_video_message);
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.btn_watch_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only onAdLoaded and onAdClosed are overridden, so a failed load shows nothing
                // and asks for no reward.
                videoAd = new InterstitialAd(getActivity());
                videoAd.setAdUnitId(getString(R.string.interstitial_random_full_screen));
                videoAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        videoAd.show();
                    }

                    @Override
                    public void onAdClosed() {
                        // The reward is asked only after the shown ad is closed.
                        requestReward();
                    }
                });
                videoAd.loadAd(new AdRequest.Builder().build());
            }
        });
        return view;
    }

    void requestReward() {
        // The ad can close after the fragment has left its activity. getActivity is then null, and
        // the request below would have no context.
        if (getActivity() == null) return;
        ApiRequest apiRequest = new ApiRequest(10, this);
        RequestParams params = new RequestParams();
        params.put("user_id", AppUtils.getUserId(getActivity()));
        params.put("device_info", AppUtils.getDeviceInfo(getActivity(), false));
        String url = "";
        try {
            // The reward address is decrypted with the package name as key. If the charset
            // exception is thrown, url stays "".
            url = AppUtils.decryptDes(getActivity().getPackageName(), new String(EncodedConstants.encodedPart8, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpPost post = new AsyncHttpPost();
        // 60000 ms is a one-minute timeout.
        post.setTimeout(60000);
        post.post(url, params, new ServerRequestCallback(apiRequest));
    }

    /** Shows the server's msg; response is null when the request failed. */
    public void showServerMessage(String response) {
        if (getActivity() == null) return;
        // These defaults stay when the body can't be parsed: new JSONObject throws on null or
        // non-JSON text, so a failed request shows this text as an error.
        String message = "Please check your internet connection";
        boolean ok = false;
        try {
            JSONObject json = new JSONObject(response);
            // ok is true only when status reads "1". Example: {"status":"1","msg":"Credited"}
            // shows Success with "Credited". {"status":"0"} shows Sorry... with the empty text
            // that optString gives for a missing msg.
            ok = json.getString("status").equals("1");
            message = json.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        messageText.setText(message);
        new SweetAlertDialog(getActivity(), ok ? SweetAlertDialog.SUCCESS_TYPE : SweetAlertDialog.ERROR_TYPE)
                .setTitleText(ok ? "Success" : "Sorry...")
                .setContentText(message)
                .show();
    }
}
