/*
 * Asks a page of survey questions one at a time. onCreate reads the list and offer id, clears the
 * shared AnswerCache, and shows the first question. showQuestion picks a fragment class from the
 * question type and records index and fragment. next reads the answer from that fragment, refuses
 * unanswered ones, appends the rest to AnswerCache, and either moves on or, after the last
 * question, calls sendAnswers with the offer id.
 */
package com.offertoro.sdk.ui.activity.surveys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.app.money.bhai.earn.cash.R;

import java.util.ArrayList;

import app.example.AnswerCache;
import app.example.MultiSelectFragment;
import app.example.Question;
import app.example.QuestionFragment;
import app.example.SurveyQuestion;
import app.example.SwitchFragment;
import app.example.TextQuestionFragment;
import app.example.WallLauncher;

/**
 * One page of a survey's questions, asked one at a time; the last answer sends the page with
 * WallLauncher.sendAnswers, whose reply leads on.
 */
public class QuestionsActivity extends Activity {
    private static final String EXTRA_QUESTIONS = "questions";
    private static final String EXTRA_OFFER_ID = "offer_id";

    private ArrayList<SurveyQuestion> questions;
    private String offerId;
    /**
     * Position of the question on screen; next uses it to choose between advancing and sending.
     */
    private int index;
    private QuestionFragment fragment;

    public static void start(Activity activity, ArrayList<SurveyQuestion> questions, String offerId) {
        activity.startActivity(new Intent(activity, QuestionsActivity.class)
                .putExtra(EXTRA_QUESTIONS, questions).putExtra(EXTRA_OFFER_ID, offerId));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ot_activity_questions);
        questions = (ArrayList<SurveyQuestion>) getIntent().getSerializableExtra(EXTRA_QUESTIONS);
        offerId = getIntent().getStringExtra(EXTRA_OFFER_ID);
        // A missing offer id becomes "", so sendAnswers is never passed null.
        if (offerId == null) offerId = "";
        // The answers of earlier pages were sent with them.
        AnswerCache.getInstance().answers.clear();
        // With no questions there is nothing to ask, so the activity closes before wiring any
        // view.
        if (questions == null || questions.isEmpty()) {
            finish();
            return;
        }
        findViewById(R.id.ot_question_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
        showQuestion(0);
    }

    private void showQuestion(int position) {
        index = position;
        SurveyQuestion question = questions.get(position);
        // NUMERIC and TEXT share TextQuestionFragment, with true for numeric input; MULTI_PUNCH
        // gets a multi-select; every other type falls to SwitchFragment.
        switch (question.type) {
            case NUMERIC:
                fragment = TextQuestionFragment.newInstance(question, true);
                break;
            case TEXT:
                fragment = TextQuestionFragment.newInstance(question, false);
                break;
            case MULTI_PUNCH:
                fragment = MultiSelectFragment.newInstance(question);
                break;
            default:
                fragment = SwitchFragment.newInstance(question);
        }
        getFragmentManager().beginTransaction().replace(R.id.ot_question_container, fragment).commit();
        // Runs the commit at once, so the new fragment is attached before a Next tap calls
        // getAnswer on it.
        getFragmentManager().executePendingTransactions();
        ((TextView) findViewById(R.id.ot_question_progress))
                .setText(getString(R.string.ot_question_progress, position + 1, questions.size()));
    }

    private void next() {
        Question answer = fragment.getAnswer();
        // An unanswered question neither advances nor adds to the cache.
        if (!answer.answered) {
            Toast.makeText(this, R.string.ot_answer_required, Toast.LENGTH_SHORT).show();
            return;
        }
        AnswerCache.getInstance().answers.add(answer);
        // With 3 questions, at index 2 the test 3 < 3 fails, so the page is sent instead of
        // showing a fourth question.
        if (index + 1 < questions.size()) showQuestion(index + 1);
        else WallLauncher.getInstance().sendAnswers(this, true, offerId);
    }
}
