package app.example;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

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
    private List<String> send(byte[] part, RequestParams params) throws Exception {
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

    @Test
    public void callbacksRunOnTheMainThreadInOrderAndAFailedRequestReportsFailure() throws Exception {
        RequestParams params = new RequestParams();
        params.put("k", "a b");
        params.put("k", "c=d&e");
        assertEquals("k=c%3Dd%26e", params.toString());
        // A path the server does not know answers 404: onFailure, never onSuccess.
        assertEquals("[start, failure, finish]", send("http://unknown.invalid/none".getBytes(), params).toString());
        assertEquals("[start, success, finish]", send(EncodedConstants.encodedPart13, params).toString());
    }
}
