/*
 * Shows a survey's intro before its questions. start puts the question list and the intro object
 * into extras, and onCreate reads both back and fills four text views. Start passes the same list
 * on to QuestionsActivity with an empty offer id and closes the intro.
 */
package com.offertoro.sdk.ui.activity.surveys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.money.bhai.earn.cash.R;

import java.util.ArrayList;

import app.example.Credentials;
import app.example.SurveyQuestion;

/**
 * The intro screen that a survey shows before its next questions (entry title, text, body and
 * footer); Start opens the questions.
 */
public class NotificationActivity extends Activity {
    private static final String EXTRA_QUESTIONS = "questions";
    private static final String EXTRA_INTRO = "intro";

    public static void start(Activity activity, ArrayList<SurveyQuestion> questions, Credentials intro) {
        activity.startActivity(new Intent(activity, NotificationActivity.class)
                .putExtra(EXTRA_QUESTIONS, questions).putExtra(EXTRA_INTRO, intro));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ot_activity_notification);
        // The cast relies on start having stored an ArrayList under this key.
        final ArrayList<SurveyQuestion> questions = (ArrayList<SurveyQuestion>) getIntent().getSerializableExtra(EXTRA_QUESTIONS);
        // start must have been given a non-null intro, because each field is read without a check.
        Credentials intro = (Credentials) getIntent().getSerializableExtra(EXTRA_INTRO);
        ((TextView) findViewById(R.id.ot_intro_text)).setText(intro.text);
        ((TextView) findViewById(R.id.ot_intro_title)).setText(intro.title);
        ((TextView) findViewById(R.id.ot_intro_body)).setText(intro.body);
        ((TextView) findViewById(R.id.ot_intro_footer)).setText(intro.footer);
        findViewById(R.id.ot_intro_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intro carries no offer id: the server keeps the survey in progress.
                QuestionsActivity.start(NotificationActivity.this, questions, "");
                // Finishing the intro means Back from the questions skips it.
                finish();
            }
        });
    }
}
