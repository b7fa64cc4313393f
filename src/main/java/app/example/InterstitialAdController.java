/*
 * Starts an interstitial ad from a JSON config. The constructor parses the config into a static
 * AdConfig. If the config needs MRAID and no script is cached yet, it first downloads the script
 * on a background thread; otherwise it goes straight to showAdActivity. showAdActivity registers
 * the HandlerAdListener in AdScripts under its callbackKey and passes that key as an intent extra,
 * so AdActivity can find the listener. Both adConfig and listener are static, so constructing a
 * second controller replaces the first one's values.
 */
package app.example;

import android.content.Context;
import android.content.Intent;

import com.sdk.ads.AdActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class InterstitialAdController implements ResultCallback {

    private Context context;
    /**
     * Shared by all instances and exposed through getAdConfig; it stays set until clearAdConfig is
     * called or another controller is constructed.
     */
    private static AdConfig adConfig;

    private static HandlerAdListener listener;

    private static final byte[] lookupBytes = new byte[0];
    private static int seed = 232;

    public InterstitialAdController(final Context context, final JSONObject configJson, final HandlerAdListener listener) {
        this.context = context;
        // The listener is stored before parsing so that both catch blocks and the later download
        // thread can report through it.
        InterstitialAdController.listener = listener;
        try {
            adConfig = new AdConfig(context, configJson);
            adConfig.parse();

            // The download path runs only when the config requires MRAID and the cached script is
            // null or empty; in every other case the activity opens immediately.
            if (adConfig.requiresMraid &&
                    (null == AdScripts.getMraidScript() || AdScripts.getMraidScript().isEmpty())) {
                start();
            } else {
                showAdActivity();
            }
        } catch (final IOException e) {
            SilentLogger.logDebug(decode(-lookupBytes[4], seed & 48, (seed & 48) - 5) + e.getMessage());

            // adConfig is still null here only if the AdConfig constructor threw on the first
            // construction, and then no error reaches the listener; otherwise the code and message
            // recorded by the config are reported.
            if (null != adConfig) {
                listener.reportErrorCode(adConfig.errorCode, adConfig.errorMessage);
            }
        } catch (final Exception e) {
            // Any non-IO failure, including one from showAdActivity's setup, is reported as
            // INTERNAL.
            listener.onAdError(AdEventListener.ErrorCode.INTERNAL, decode(lookupBytes[8], 57, lookupBytes[47]));
        }
    }

    // Decodes an embedded string from the lookup table.
    private static String decode(final int lengthKey, final int indexKey, final int valueKey) {
        // The output length is 27 - lengthKey and the first byte is 109 - valueKey; each later
        // byte is the previous byte plus the next table byte plus 2, and the loop stops when pos
        // reaches length - 1, so exactly length bytes are written.
        int value = 109 - valueKey;
        final byte[] lookup = lookupBytes;
        int index = indexKey + 4;
        final int length = 27 - lengthKey;
        final byte[] out = new byte[length];
        final int last = length - 1;
        int pos = 0;
        if (null == lookup) {
            value = value + index + 2;
        }
        for (; ; ) {
            index++;
            out[pos] = (byte) value;
            if (pos == last) break;
            pos++;
            value = lookup[index] + value + 2;
        }
        return new String(out, 0).intern();
    }

    /**
     * Returns null before any controller has parsed a config, or after clearAdConfig.
     */
    public static AdConfig getAdConfig() {
        return adConfig;
    }

    public static void clearAdConfig() {
        adConfig = null;
    }

    @Override
    public final void start() {

        try {
            // The thread tries to fetch the script, and every path through it ends in
            // showAdActivity, so the ad opens whether or not the download worked.
            final Thread mraidDownloadTread = new Thread(new Runnable() {
                private static final byte[] threadLookupBytes = new byte[0];
                private static int threadSeed = 65;

                // Decodes an embedded string from this runnable's lookup table.
                private static String decodeLocal(final int lengthKey, final int indexKey, final int valueKey) {
                    // The length is lengthKey * 35 + 3 (3 bytes when lengthKey is 0) and the first
                    // byte is 104 - 33 * valueKey; each later byte is the previous byte plus a
                    // table byte minus 3, and the result is not interned, so the call sites intern
                    // it themselves.
                    int index = indexKey + 4;
                    int value = 104 - valueKey * 33;
                    final byte[] lookup = threadLookupBytes;
                    final int length = lengthKey * 35 + 3;
                    final byte[] out = new byte[length];
                    final int last = length - 1;
                    int pos = 0;
                    if (null == lookup) {
                        value = index + value - 3;
                    }
                    for (; ; ) {
                        out[pos] = (byte) value;
                        if (pos == last) break;
                        index++;
                        pos++;
                        value = lookup[index] + value - 3;
                    }
                    return new String(out, 0);
                }

                @Override
                public final void run() {

                    HttpURLConnection urlConnection = null;
                    try {
                        // Without a network connection nothing is fetched, and control falls
                        // through to the showAdActivity after the try.
                        if (AdNetworkChecker.isNetworkAvailable(context)) {
                            SilentLogger.logDebug("Getting mraid>>>>");

                            final String adUrl = AdScripts.getUrl(decodeLocal(threadLookupBytes[4], threadLookupBytes[4],
                                    threadLookupBytes[4] - 1).intern());
                            final URL uri = new URL(adUrl);
                            urlConnection = (HttpURLConnection) uri.openConnection();
                            urlConnection.setRequestMethod(decodeLocal(threadLookupBytes[4] - 1, threadLookupBytes[8], threadLookupBytes[4]).intern());
                            urlConnection.setConnectTimeout(15000);
                            urlConnection.setReadTimeout(15000);
                            urlConnection.setUseCaches(false);
                            urlConnection.setDefaultUseCaches(false);
                            urlConnection.connect();

                            final int st = urlConnection.getResponseCode();
                            if (st == HttpURLConnection.HTTP_OK) {
                                final InputStream is = urlConnection.getInputStream();
                                final BufferedReader rd = new BufferedReader(new InputStreamReader(is));

                                final StringBuilder response = new StringBuilder();
                                String inputLine;
                                // readLine drops line terminators, so "\n" is added back and a
                                // body with any lines ends in a newline.
                                while ((inputLine = rd.readLine()) != null) {
                                    response.append(inputLine).append("\n");
                                }
                                rd.close();
                                is.close();
                                final String mraid = response.toString();
                                // An empty body is only logged, and the activity still opens
                                // without a script.
                                if (null == mraid || mraid.isEmpty()) {
                                    SilentLogger.logWarning("Invalid js file.");
                                } else {
                                    AdScripts.setMraidScript(mraid);
                                    showAdActivity();
                                    // This return skips the trailing showAdActivity so the
                                    // activity is not started twice; the finally block still
                                    // disconnects.
                                    return;
                                }
                            } else {
                                SilentLogger.logDebug("Status Code: " + urlConnection.getResponseCode());
                                SilentLogger.logDebug("HTTP Reason: " + urlConnection.getResponseMessage());
                            }
                        }
                    } catch (final Exception e) {
                        SilentLogger.logDebugWithError("Error in native mraid: ", e);
                    } finally {
                        if (null != urlConnection) {
                            urlConnection.disconnect();
                        }
                    }
                    showAdActivity();
                }
            }, decode(lookupBytes[42], 53, lookupBytes[75]));
            mraidDownloadTread.setPriority(Thread.MAX_PRIORITY);
            mraidDownloadTread.start();
        } catch (final Exception e) {
            SilentLogger.logDebugWithError(decode(lookupBytes[75], lookupBytes[33], seed & 62), e);
            showAdActivity();
        }
    }

    public final void showAdActivity() {
        try {
            AdCache.prepare(context);
            final Intent intent = new Intent(context, AdActivity.class);

            intent.setAction(decode(lookupBytes[42], lookupBytes[42] | 72, lookupBytes[75]));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // With SINGLE_TOP, an AdActivity already at the top of its task receives this intent
            // in onNewIntent instead of a new instance being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intent.putExtra(decode(lookupBytes[37], 89, lookupBytes[24] - 1), decode(24, lookupBytes[30] + 1, seed & 48));
            // The listener is registered before startActivity so that the key in the extra can
            // already be resolved when the activity starts.
            AdScripts.putListener(listener.callbackKey, listener);
            intent.putExtra(decode(-lookupBytes[32], lookupBytes[6], lookupBytes[14]), listener.callbackKey);
            context.startActivity(intent);
        } catch (final Exception e) {
            // A failure to launch is only logged; the listener is not told.
            SilentLogger.logDebugWithError(decode(lookupBytes[53], -lookupBytes[51], seed & 62), e);
        }
    }

    @Override
    public final void onResult(final boolean error, final Object object) {
        showAdActivity();
    }
}
