/*
 * Shows the offer wall with three tabs. The wall type from the intent chooses which config
 * singleton supplies appId, secretKey and userId for every request. The offers tab builds the
 * offers URL and loads it through OfferListTask. The history tab loads the user's transactions
 * through UserInfoReport. Each tab click sets a new adapter and sends a new request. The message
 * view is shared between loading, empty and error states. Tapping an offer logs a click event and
 * opens the offer URL.
 */
package com.offertoro.sdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.money.bhai.earn.cash.R;

import java.util.ArrayList;

import app.example.ActivityUtils;
import app.example.ApiException;
import app.example.ClickHistoryAdapter;
import app.example.CurrencyOfferAdapter;
import app.example.EventLogger;
import app.example.FilterableListAdapter;
import app.example.ImpressionTracker;
import app.example.NonIncentWallConfig;
import app.example.Offer;
import app.example.OfferAdapter;
import app.example.OfferListReport;
import app.example.OfferRequest;
import app.example.OfferWallConfig;
import app.example.SdkConfig;
import app.example.SurveysConfig;
import app.example.Transaction;
import app.example.UserInfoReport;
import app.example.WallType;
import com.offertoro.sdk.ui.activity.surveys.SurveyWallActivity;

/**
 * The offer wall: the offers of the wall's type (incentivised rows with the currency, or the
 * non-incent rows), the user's click history with its missing-offer links, and the surveys wall.
 */
public class OfferToroWallActivity extends Activity implements CurrencyOfferAdapter.OnOfferClickListener, OfferAdapter.OnOfferClickListener {
    /**
     * Extra key used by both start and onCreate.
     */
    private static final String EXTRA_TYPE = "wall_type";

    private WallType type;
    private TextView message;
    private ListView list;
    /**
     * These report objects stay in fields, so the same instances are reused on every tab switch.
     */
    private final OfferListReport offerListReport = new OfferListReport();
    private final UserInfoReport userInfoReport = new UserInfoReport();

    public static void start(Activity activity, WallType type) {
        activity.startActivity(new Intent(activity, OfferToroWallActivity.class).putExtra(EXTRA_TYPE, type));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ot_activity_wall);
        type = (WallType) getIntent().getSerializableExtra(EXTRA_TYPE);
        // Started without the extra, the activity behaves as the incentivised offer wall.
        if (type == null) type = WallType.OFFER_WALL;
        message = (TextView) findViewById(R.id.ot_message);
        list = (ListView) findViewById(R.id.ot_list);
        findViewById(R.id.ot_tab_offers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOffers();
            }
        });
        findViewById(R.id.ot_tab_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClickHistory();
            }
        });
        View surveys = findViewById(R.id.ot_tab_surveys);
        SurveysConfig surveysConfig = SurveysConfig.getInstance();
        // The tab is made visible only when all three survey settings are present; the click
        // listener below is attached either way.
        if (surveysConfig.appId != null && surveysConfig.secretKey != null && surveysConfig.userId != null) {
            surveys.setVisibility(View.VISIBLE);
        }
        surveys.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SurveyWallActivity.start(OfferToroWallActivity.this, null);
            }
        });
        showOffers();
    }

    /** appId, secretKey and userId of this wall's config. */
    private String[] credentials() {
        // Array order is appId, secretKey, userId, so credentials[1] is always the secret key.
        if (type == WallType.NON_INCENT_WALL) {
            NonIncentWallConfig config = NonIncentWallConfig.getInstance();
            return new String[]{config.appId, config.secretKey, config.userId};
        }
        OfferWallConfig config = OfferWallConfig.getInstance();
        return new String[]{config.appId, config.secretKey, config.userId};
    }

    private void showMessage(int textId, boolean show) {
        showMessage(getString(textId), show);
    }

    private void showMessage(String text, boolean show) {
        message.setText(text);
        // Passing false hides the view but still replaces its text.
        message.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void showOffers() {
        // The non-incent wall uses OfferAdapter; every other type uses CurrencyOfferAdapter, which
        // also needs the currency name from the reply.
        final FilterableListAdapter<Offer> adapter = type == WallType.NON_INCENT_WALL
                ? new OfferAdapter(this, this) : new CurrencyOfferAdapter(this, this);
        // The empty adapter is set first, so the list clears at once while the loading text shows.
        list.setAdapter(adapter);
        showMessage(R.string.ot_loading, true);
        String[] credentials = credentials();
        try {
            // validateConfig takes secretKey, appId, userId, which is not the array order; a
            // failure shows its message and sends no request.
            SdkConfig.validateConfig(credentials[1], credentials[0], credentials[2]);
        } catch (ApiException e) {
            showMessage(e.getMessage(), true);
            return;
        }
        Uri.Builder builder = new Uri.Builder();
        // Uri.Builder encodes each query value, so keys containing reserved characters still form
        // a valid URL.
        builder.scheme("https").authority("www.sdk-backend.example").appendPath("api").appendPath("offers")
                .appendQueryParameter("secretkey", credentials[1]).appendQueryParameter("USER_ID", credentials[2])
                .appendQueryParameter("appid", credentials[0]).appendQueryParameter("platform", "mobile")
                .appendQueryParameter("show_html_tags", "1").appendQueryParameter("v", "3.1.0")
                .appendQueryParameter("device", "android").appendQueryParameter("country", "unknown");
        // placement lives on the shared report object, so it is set again before every load.
        offerListReport.placement = type;
        offerListReport.new OfferListTask(new OfferListReport.OfferListListener() {
            @Override
            public void onOffers(String currencyName, ArrayList<Offer> offers) {
                if (adapter instanceof CurrencyOfferAdapter) ((CurrencyOfferAdapter) adapter).currencyName = currencyName;
                adapter.replaceAll(offers);
                // The no-offers text shows only for an empty list; a non-empty list hides the
                // message view.
                showMessage(R.string.ot_no_offers, offers.isEmpty());
                // An impression is registered after each successful load, including an empty one.
                new ImpressionTracker().registerImpression(null, type);
            }

            @Override
            public void onError(ApiException e) {
                showMessage(e.getMessage(), true);
            }
        }).execute(builder.build().toString());
    }

    private void showClickHistory() {
        final ClickHistoryAdapter adapter = new ClickHistoryAdapter(this, type);
        list.setAdapter(adapter);
        showMessage(R.string.ot_loading, true);
        String[] credentials = credentials();
        // requestUserInfo can fail either by throwing at once or later through onError; both paths
        // show the message.
        try {
            userInfoReport.requestUserInfo(new UserInfoReport.UserInfoListener() {
                @Override
                public void onUserInfo(String currencyName, ArrayList<Transaction> transactions) {
                    adapter.currencyName = currencyName;
                    adapter.replaceAll(transactions);
                    showMessage(R.string.ot_no_clicks, transactions.isEmpty());
                }

                @Override
                public void onError(ApiException e) {
                    showMessage(e.getMessage(), true);
                }
            }, credentials[0], credentials[1], credentials[2], type);
        } catch (ApiException e) {
            showMessage(e.getMessage(), true);
        }
    }

    /** Logs the click and opens the offer in the browser. */
    @Override
    public void onOfferClick(Offer offer) {
        String[] credentials = credentials();
        // The click event carries appId and userId but not the secret key; the listener overrides
        // nothing, so the outcome is ignored.
        new EventLogger().new LogEventTask(new EventLogger.EventListener() {
        }).execute(new OfferRequest(offer.id, credentials[0], credentials[2], "click"));
        // An offer without a URL is still logged but opens nothing.
        if (!TextUtils.isEmpty(offer.url)) ActivityUtils.openUrl(this, Uri.parse(offer.url));
    }
}
