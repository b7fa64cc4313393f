/*
 * Shows four task buttons and a submit button. Each tap starts its step and then stores "1" under
 * that step's TASKS key through AppPrefs. showTasks reads the four flags back to set which buttons
 * are enabled. The flag is written as soon as the step is started, not when it finishes. Submit
 * posts the stored user id with ApiRequest code 14. The two nested listeners close an alert;
 * TaskDoneListener also ends the activity.
 */
package com.app.insta.money.activity;

import app.example.ApiRequest;
import app.example.AppPrefs;
import app.example.EncodedConstants;
import app.example.RequestParams;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.app.money.bhai.earn.cash.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The day's charity task, opened from CharityFragment: four steps (watch an ad, watch a video,
 * visit the store page, share the app), each remembered under its AppPrefs key ("ad", "video",
 * "visit", "share") until the server's task date changes. Once all four are done, submit posts
 * ApiRequest code 14.
 */
public class CharityTaskActivity extends AppCompatActivity {

    /**
     * The same index names one step in TASKS, in taskButtons and as doTask's argument, so this
     * order must match the button lookups in onCreate.
     */
    static final String[] TASKS = {"ad", "video", "visit", "share"};
    Button[] taskButtons = new Button[4];
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charity_task);
        taskButtons[0] = (Button) findViewById(R.id.btn_task_ad);
        taskButtons[1] = (Button) findViewById(R.id.btn_task_video);
        taskButtons[2] = (Button) findViewById(R.id.btn_task_visit);
        taskButtons[3] = (Button) findViewById(R.id.btn_task_share);
        submitButton = (Button) findViewById(R.id.btn_task_submit);
        for (int i = 0; i < 4; i++) {
            // The listener needs a final copy of i; capturing the loop variable itself would not
            // compile.
            final int task = i;
            taskButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doTask(task);
                }
            });
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestParams body = new RequestParams();
                // The user id comes from the "UserDetailes" preferences file under "UserId", or ""
                // if it was never stored.
                body.put("user_id", getSharedPreferences("UserDetailes", Context.MODE_PRIVATE).getString("UserId", ""));
                new ApiRequest(14, CharityTaskActivity.this, true).postRequest(CharityTaskActivity.this, EncodedConstants.encodedPart11, body);
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Run on every create, so steps stored earlier, for example before a restart, show as done
        // at once.
        showTasks();
    }

    void doTask(int task) {
        // Tasks 0 and 1 load the same interstitial unit, which is shown as soon as it loads.
        if (task < 2) {
            final InterstitialAd ad = new InterstitialAd(getApplicationContext());
            ad.setAdUnitId(getString(R.string.interstitial_random_full_screen));
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    ad.show();
                }
            });
            ad.loadAd(new AdRequest.Builder().build());
        } else if (task == 2) {
            // Task 2 opens the app's store page through whatever handles a VIEW of that address.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        } else {
            // Task 3 shares the store link as plain text through a chooser titled "Choose one".
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getPackageName());
            startActivity(Intent.createChooser(intent, "Choose one"));
        }
        // The step is stored right after the ad load or intent starts, and showTasks then disables
        // its button at once.
        AppPrefs.putString(this, TASKS[task], "1");
        showTasks();
    }

    /** Done steps are disabled; submit is enabled only when all four are done. */
    void showTasks() {
        boolean allDone = true;
        for (int i = 0; i < 4; i++) {
            // Example: ad, video and share stored as "1" with visit unset leave only the visit
            // button enabled, and allDone ends false.
            boolean done = AppPrefs.getString2(this, TASKS[i]).equals("1");
            taskButtons[i].setEnabled(!done);
            // With &=, allDone stays true only if every step is done.
            allDone &= done;
        }
        submitButton.setEnabled(allDone);
    }

    /** Confirm of "Task Completed!!": closes the task screen, so the charity tab reloads. */
    public static final class TaskDoneListener implements SweetAlertDialog.OnSweetClickListener {
        final CharityTaskActivity activity;

        public TaskDoneListener(CharityTaskActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            sweetAlertDialog.dismiss();
            // finish ends this screen and returns to the one below it.
            activity.finish();
        }
    }

    /** Confirm of the error alert: closes it and leaves the task screen open for another try. */
    public static final class TaskFailedListener implements SweetAlertDialog.OnSweetClickListener {
        public TaskFailedListener(CharityTaskActivity activity) {
        }

        @Override
        public void onClick(SweetAlertDialog sweetAlertDialog) {
            // Only the alert closes, and the stored flags stay, so submit remains enabled for
            // another try.
            sweetAlertDialog.dismiss();
        }
    }
}
