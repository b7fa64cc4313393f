package app.example;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The HTTP client against the stand-in backend, posting as ApiRequest does. */
@RunWith(RobolectricTestRunner.class)
public class AppBackendTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void start() throws Exception {
        // A device has an ANDROID_ID; Robolectric's settings start without one.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        DeviceIds.androidId = "";
        server = new StubServer(0);
        System.setProperty(AsyncHttpPost.SERVER_PROPERTY, server.origin());
    }

    @After
    public void stop() {
        System.clearProperty(AsyncHttpPost.SERVER_PROPERTY);
        server.stop();
    }

    /** Posts like ApiRequest.postRequest and waits for the callbacks; returns their names in order. */
    private List<String> send(byte[] part, RequestParams params, final StringBuilder body) throws Exception {
        params.put("device_info", AppUtils.getDeviceInfo(context, false));
        String url = AppUtils.decryptDes("com.app.money.bhai.earn.cash", new String(part, "UTF-8"));
        final List<String> calls = new ArrayList<>();
        AsyncHttpPost client = new AsyncHttpPost();
        client.setTimeout(60000);
        client.post(url.replace(" ", "%20"), params, new ResponseCallback() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onSuccess(byte[] response) {
                calls.add(Looper.myLooper() == Looper.getMainLooper() ? "success" : "success off main");
                body.append(new String(response));
            }

            @Override
            public void onFailure() {
                calls.add("failure");
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        });
        for (long end = System.currentTimeMillis() + 10000; !calls.contains("finish") && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return calls;
    }

    private JSONObject post(byte[] part, String... keysAndValues) throws Exception {
        RequestParams params = new RequestParams();
        for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
        StringBuilder body = new StringBuilder();
        List<String> calls = send(part, params, body);
        assertEquals("[start, success, finish]", calls.toString());
        return new JSONObject(body.toString());
    }

    private String signUp(String name, String email) throws Exception {
        JSONObject reply = post(EncodedConstants.encodedPart2, "name", name, "email", email,
                "phone_number", "9876543210", "password", "secret", "device_token", "unknow");
        assertEquals("1", reply.getString("status"));
        return reply.getJSONObject("data").getString("user_id");
    }

    private void assertRefused(JSONObject reply) throws Exception {
        assertEquals("0", reply.getString("status"));
        assertFalse(reply.getString("msg").isEmpty());
    }

    private int balance(String userId) throws Exception {
        return post(EncodedConstants.encodedPart4, "user_id", userId).getInt("balance");
    }

    @Test
    public void callbacksRunOnTheMainThreadInOrderAndAFailedRequestReportsFailure() throws Exception {
        RequestParams params = new RequestParams();
        params.put("k", "a b");
        params.put("k", "c=d&e");
        assertEquals("k=c%3Dd%26e", params.toString());
        // A path the server does not know answers 404: onFailure, never onSuccess.
        assertEquals("[start, failure, finish]", send("http://unknown.invalid/none".getBytes(), params, new StringBuilder()).toString());
        assertEquals("[start, success, finish]", send(EncodedConstants.encodedPart13, params, new StringBuilder()).toString());
    }

    @Test
    public void signUpLogInAndAccountRules() throws Exception {
        JSONObject reply = post(EncodedConstants.encodedPart2, "name", "Asha", "email", "asha@mail.com",
                "phone_number", "9876543210", "password", "secret", "device_token", "unknow");
        assertEquals("1", reply.getString("status"));
        JSONObject data = reply.getJSONObject("data");
        // ReferrActivity takes an 8-character code, and the code is the user id.
        assertEquals(8, data.getString("user_id").length());
        assertEquals("Asha", data.getString("name"));
        assertEquals("asha@mail.com", data.getString("email"));
        assertEquals("9876543210", data.getString("phone_number"));
        assertFalse(data.getString("login_id").isEmpty());
        String userId = data.getString("user_id");

        assertRefused(post(EncodedConstants.encodedPart2, "name", "Other", "email", "ASHA@mail.com",
                "phone_number", "1", "password", "x", "device_token", "unknow"));

        assertEquals(userId, post(EncodedConstants.encodedPart1, "email", "asha@mail.com", "password", "secret",
                "device_token", "unknow").getJSONObject("data").getString("user_id"));
        assertRefused(post(EncodedConstants.encodedPart1, "email", "asha@mail.com", "password", "wrong", "device_token", "unknow"));

        assertEquals("1", post(EncodedConstants.encodedPart16, "email", "asha@mail.com").getString("status"));
        assertRefused(post(EncodedConstants.encodedPart16, "email", "nobody@mail.com"));

        assertRefused(post(EncodedConstants.encodedPart9, "user_id", userId, "current_password", "wrong", "new_password", "new1"));
        assertEquals("1", post(EncodedConstants.encodedPart9, "user_id", userId, "current_password", "secret", "new_password", "new1").getString("status"));
        assertEquals("1", post(EncodedConstants.encodedPart1, "email", "asha@mail.com", "password", "new1", "device_token", "t").getString("status"));

        String otherId = signUp("Ravi", "ravi@mail.com");
        JSONObject profile = post(EncodedConstants.encodedPart6, "user_id", userId, "name", "Asha K", "email", "asha.k@mail.com", "phone_number", "123");
        assertEquals("1", profile.getString("status"));
        assertEquals("Asha K", profile.getJSONObject("data").getString("name"));
        assertEquals("asha.k@mail.com", profile.getJSONObject("data").getString("email"));
        assertRefused(post(EncodedConstants.encodedPart6, "user_id", otherId, "name", "Ravi", "email", "asha.k@mail.com", "phone_number", "1"));

        assertEquals("1", post(EncodedConstants.encodedPart13, "user_id", userId).getString("status"));
        assertRefused(post(EncodedConstants.encodedPart4, "user_id", "00000000"));
    }

    @Test
    public void referralCodeCreditsBothUsersOnce() throws Exception {
        String referrer = signUp("Asha", "asha@mail.com");
        String friend = signUp("Ravi", "ravi@mail.com");
        String third = signUp("Mina", "mina@mail.com");
        assertRefused(post(EncodedConstants.encodedPart7, "user_id", friend, "referral_code", friend));
        assertRefused(post(EncodedConstants.encodedPart7, "user_id", friend, "referral_code", "99999999"));
        assertEquals("1", post(EncodedConstants.encodedPart7, "user_id", friend, "referral_code", referrer).getString("status"));
        assertRefused(post(EncodedConstants.encodedPart7, "user_id", friend, "referral_code", third));
        assertEquals(100, balance(referrer));
        assertEquals(100, balance(friend));
        assertEquals(0, balance(third));

        JSONArray referrals = post(EncodedConstants.encodedPart12, "user_id", referrer, "page", "0").getJSONArray("data");
        assertEquals(1, referrals.length());
        assertEquals("Ravi", referrals.getJSONObject(0).getString("name"));
        assertEquals("ravi@mail.com", referrals.getJSONObject(0).getString("email"));
        assertEquals("100", referrals.getJSONObject(0).getString("earning"));
    }

    @Test
    public void coinHistoryComesInPagesAndTheMagicBoxOpensOnce() throws Exception {
        String userId = signUp("Asha", "asha@mail.com");
        JSONObject balance = post(EncodedConstants.encodedPart4, "user_id", userId);
        assertEquals(0, balance.getInt("balance"));
        assertEquals(1, balance.getInt("kiip"));
        assertEquals("1", post(EncodedConstants.encodedPart15, "user_id", userId).getString("status"));
        assertEquals(0, post(EncodedConstants.encodedPart4, "user_id", userId).getInt("kiip"));
        assertRefused(post(EncodedConstants.encodedPart15, "user_id", userId));

        for (int i = 0; i < 30; i++) {
            assertEquals("1", post(EncodedConstants.encodedPart8, "user_id", userId).getString("status"));
        }
        assertRefused(post(EncodedConstants.encodedPart8, "user_id", "00000000"));
        assertEquals(50 + 30 * 10, balance(userId));
        JSONArray first = post(EncodedConstants.encodedPart3, "user_id", userId, "page", "0").getJSONArray("data");
        assertEquals(30, first.length());
        assertEquals("10", first.getJSONObject(0).getString("coins"));
        assertFalse(first.getJSONObject(0).getString("title").isEmpty());
        assertFalse(first.getJSONObject(0).getString("created_date").isEmpty());
        JSONArray second = post(EncodedConstants.encodedPart3, "user_id", userId, "page", "1").getJSONArray("data");
        assertEquals(1, second.length());
        assertEquals("50", second.getJSONObject(0).getString("coins"));
        assertEquals(0, post(EncodedConstants.encodedPart3, "user_id", userId, "page", "2").getJSONArray("data").length());
    }

    @Test
    public void withdrawNeedsTheCoinsAndIsRecorded() throws Exception {
        String userId = signUp("Asha", "asha@mail.com");
        post(EncodedConstants.encodedPart15, "user_id", userId);
        assertRefused(post(EncodedConstants.encodedPart10, "user_id", userId, "method", "paypal", "email", "a@pay.com", "coins", "5000"));
        assertEquals(50, balance(userId));
        assertEquals("1", post(EncodedConstants.encodedPart10, "user_id", userId, "method", "paytm", "email", "9876543210", "coins", "40").getString("status"));
        assertEquals(10, balance(userId));

        JSONArray withdrawals = post(EncodedConstants.encodedPart5, "user_id", userId, "page", "0").getJSONArray("data");
        assertEquals(1, withdrawals.length());
        JSONObject withdrawal = withdrawals.getJSONObject(0);
        assertEquals("40", withdrawal.getString("coins"));
        assertEquals("paytm", withdrawal.getString("method"));
        assertEquals("9876543210", withdrawal.getString("email"));
        assertFalse(withdrawal.getString("status").isEmpty());
        assertFalse(withdrawal.getString("updated_date").isEmpty());
    }

    @Test
    public void proActivationChargesItsPriceOnceAndAddsTheBonus() throws Exception {
        String userId = signUp("Asha", "asha@mail.com");
        assertRefused(post(EncodedConstants.encodedPart17, "user_id", userId));
        JSONObject status = post(EncodedConstants.encodedPart18, "user_id", userId);
        assertEquals("1", status.getString("status"));
        assertEquals("0", status.getJSONObject("data").getString("is_pro"));
        assertEquals("0", status.getJSONObject("data").getString("bonus"));

        for (int i = 0; i < 9; i++) {
            post(EncodedConstants.encodedPart7, "user_id", signUp("F" + i, "f" + i + "@mail.com"), "referral_code", userId);
        }
        assertEquals(900, balance(userId));
        assertEquals("1", post(EncodedConstants.encodedPart17, "user_id", userId).getString("status"));
        assertEquals(900 - 834, balance(userId));
        assertEquals("1", post(EncodedConstants.encodedPart17, "user_id", userId).getString("status"));
        assertEquals(900 - 834, balance(userId));

        post(EncodedConstants.encodedPart8, "user_id", userId);
        status = post(EncodedConstants.encodedPart18, "user_id", userId).getJSONObject("data");
        assertEquals("1", status.getString("is_pro"));
        assertEquals("1", status.getString("bonus"));
        assertEquals(900 - 834 + 10 + 1, balance(userId));
    }

    @Test
    public void charityTaskCountsOncePerDayInTheFund() throws Exception {
        String userId = signUp("Asha", "asha@mail.com");
        JSONObject fund = post(EncodedConstants.encodedPart14, "user_id", userId).getJSONObject("data");
        assertEquals("0", fund.getString("total_fund"));
        assertEquals("0", fund.getString("active_user"));
        assertEquals(0, fund.getInt("is_did_task"));
        assertFalse(fund.getString("date").isEmpty());

        assertEquals("1", post(EncodedConstants.encodedPart11, "user_id", userId).getString("status"));
        assertRefused(post(EncodedConstants.encodedPart11, "user_id", userId));
        fund = post(EncodedConstants.encodedPart14, "user_id", userId).getJSONObject("data");
        assertEquals("20", fund.getString("total_fund"));
        assertEquals("1", fund.getString("active_user"));
        assertEquals(1, fund.getInt("is_did_task"));
        JSONArray history = fund.getJSONArray("cherity_history");
        assertEquals(1, history.length());
        assertEquals("20", history.getJSONObject(0).getString("amount"));
        assertTrue(history.getJSONObject(0).getString("detail").contains("Asha"));
        assertFalse(history.getJSONObject(0).getString("created_date").isEmpty());
    }
}
