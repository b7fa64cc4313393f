package com.app.insta.money.activity;

import android.os.Looper;
import android.view.View;

import com.app.money.bhai.earn.cash.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends ScreensTest {

    MainActivity start() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void balancePollShowsTheServersBalance() throws Exception {
        String id = logIn("Asha", "asha@example.com");
        post(app.example.EncodedConstants.encodedPart8, "user_id", id);
        MainActivity main = start();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        waitFor(() -> !main.totalCoinText.getText().toString().equals("0"));
        System.out.println("balance " + main.totalCoinText.getText());
    }
}
