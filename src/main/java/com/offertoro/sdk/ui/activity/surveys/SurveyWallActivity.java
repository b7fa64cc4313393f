/*
 * Shows a list of surveys in a ListView, from an OfferBalance passed in the start intent or,
 * failing that, from a network request. A single TextView serves as the loading notice, the error
 * display and the empty-list notice. The static current field lets code outside the activity reach
 * the wall on screen, for example to call showError or to set leftForBrowser. onResume checks
 * leftForBrowser to decide whether to reload. A tap hands the offer to the shared WallLauncher's
 * SurveyFetcher.
 */
package com.offertoro.sdk.ui.activity.surveys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.app.money.bhai.earn.cash.R;

import app.example.ApiException;
import app.example.OfferRecord;
import app.example.QuestionFetcher;
import app.example.SdkConfig;
import app.example.SimpleOfferAdapter;
import app.example.SurveyData;
import app.example.SurveyFetcher;
import app.example.OfferBalance;
import app.example.SurveyRequestCallback;
import app.example.WallLauncher;

/**
 * The surveys wall: the given surveys, or those fetched from get_surveys. A tap
 * opens the survey (its questions or its page in the browser); back from the browser, the list is
 * fetched again.
 */
public class SurveyWallActivity extends Activity implements SimpleOfferAdapter.OnOfferClickListener {
    /**
     * Intent extra key for the serialized OfferBalance; start writes it and onCreate reads it, so
     * both must keep using this one constant.
     */
    private static final String EXTRA_SURVEYS = "balance";
    /**
     * Set in onCreate and onResume, and cleared in onDestroy only while it still points at that
     * instance, so destroying an older wall never unsets a newer one.
     */
    private static SurveyWallActivity current;

    /** Set before leaving for a survey in the browser. */
    public boolean leftForBrowser;
    private SimpleOfferAdapter adapter;
    private TextView message;

    public static void start(Activity activity, OfferBalance surveys) {
        // FLAG_ACTIVITY_CLEAR_TOP closes any screens above an existing wall in the task instead of
        // stacking a second wall on them.
        activity.startActivity(new Intent(activity, SurveyWallActivity.class).putExtra(EXTRA_SURVEYS, surveys)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /** The surveys wall on screen, or null. */
    public static SurveyWallActivity current() {
        return current;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any request starts, so callbacks that arrive during loading can already find
        // this wall.
        current = this;
        setContentView(R.layout.ot_activity_survey_wall);
        message = (TextView) findViewById(R.id.ot_message);
        adapter = new SimpleOfferAdapter(this, this);
        ((ListView) findViewById(R.id.ot_list)).setAdapter(adapter);
        // Surveys passed in are shown without any request; only a start without them goes to the
        // network.
        OfferBalance surveys = (OfferBalance) getIntent().getSerializableExtra(EXTRA_SURVEYS);
        if (surveys != null) show(surveys);
        else load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
        if (leftForBrowser) {
            // Cleared before load so a later resume without a new browser trip does not fetch
            // again.
            leftForBrowser = false;
            load();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (current == this) current = null;
    }

    private void load() {
        // Stays visible until show or showError replaces it; a successful result whose surveys
        // field is null leaves it showing.
        message.setText(R.string.ot_loading);
        message.setVisibility(View.VISIBLE);
        try {
            new QuestionFetcher().new QuestionTask(new QuestionFetcher.QuestionCallback() {
                @Override
                public void onSuccess(SurveyData result) {
                    if (result.surveys != null) show(result.surveys);
                }

                @Override
                public void onError(ApiException exception) {
                    showError(exception.getMessage());
                }
            }).execute(SdkConfig.buildSurveysUrl("key_empty"));
        } catch (ApiException e) {
            showError(e.getMessage());
        }
    }

    private void show(OfferBalance surveys) {
        adapter.currencyName = surveys.currency;
        adapter.replaceAll(surveys.offers);
        // The text is always set, but it is visible only for an empty list; with offers this also
        // hides the loading notice.
        message.setText(R.string.ot_no_surveys);
        message.setVisibility(surveys.offers.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void showError(String text) {
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    @Override
    public void onOfferClick(OfferRecord offer) {
        WallLauncher launcher = WallLauncher.getInstance();
        // The fetcher is created once and reused, and offerId is overwritten on each tap, so it
        // holds the last tapped offer.
        if (launcher.surveyTask == null) launcher.surveyTask = new SurveyFetcher();
        launcher.surveyTask.offerId = offer.offerId;
        try {
            launcher.surveyTask.new SurveyTask(new SurveyRequestCallback(launcher, this, offer.offerId))
                    .execute(SdkConfig.buildSurveysUrl(offer.offerId));
        } catch (ApiException e) {
            showError(e.getMessage());
        }
    }
}
