/*
 * Fetches the MRAID script for a banner and then shows the banner's rich-media view. start spawns
 * a thread that, when the network is up, downloads the script over HTTP, stores it with
 * AdScripts.setMraidScript and posts a MraidReadyNotifier to the banner's handler. Going offline,
 * a non-200 status, an empty body and an exception all post the same notifier, so the rich-media
 * view is shown even without the script.
 */
package app.example;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

final class MraidFetcher implements ResultCallback
{
    final BannerAd bannerAd;

    MraidFetcher(final BannerAd bannerAd) {
        super();
        this.bannerAd = bannerAd;
    }

    @Override
    public final void start() {
        try {
            final Thread thread = new Thread(new Runnable() {
                private static final byte[] table = {};
                private static int seed = 251;

                // The output is 38 minus 35 times lengthSeed bytes long, so lengthSeed 1 gives 3
                // bytes. The first byte is 33 times valueSeed plus 71. Each later byte adds the
                // next table entry minus 3, starting at index 6 minus twice indexSeed.
                private static String decode(int lengthSeed, int valueSeed, int indexSeed) {
                    int length = 38 - lengthSeed * 35;
                    int value = valueSeed * 33 + 71;
                    byte[] keys = table;
                    int index = 5 - indexSeed * 2;
                    byte[] out = new byte[length];
                    int last = length - 1;
                    int pos;
                    if (keys == null) {
                        value = index + value - 3;
                        pos = 0;
                    } else {
                        pos = 0;
                    }
                    while (true) {
                        out[pos] = (byte) value;
                        index++;
                        int next = pos + 1;
                        if (pos == last) {
                            return new String(out, 0);
                        }
                        value = keys[index] + value - 3;
                        pos = next;
                    }
                }

                @Override
                public final void run() {
                    // Declared outside the try so finally can disconnect on every path.
                    HttpURLConnection httpURLConnection = null;
                    try {
                        if (AdNetworkChecker.isNetworkAvailable(MraidFetcher.this.bannerAd.getContext())) {
                            SilentLogger.logDebug("Getting mraid>>>>");
                            httpURLConnection = (HttpURLConnection) new URL(AdScripts.getUrl(decode(table[4] - 1, table[4], table[4] - 1).intern())).openConnection();
                            byte methodSeed = table[4];
                            httpURLConnection.setRequestMethod(decode(methodSeed, methodSeed - 1, table[4]).intern());
                            // Connect and read timeouts of 15 s each bound how long the banner
                            // waits before the fallback notifier runs.
                            httpURLConnection.setConnectTimeout(15000);
                            httpURLConnection.setReadTimeout(15000);
                            // Caching is turned off so each fetch reads the script from the
                            // server, not from a stored copy.
                            httpURLConnection.setUseCaches(false);
                            httpURLConnection.setDefaultUseCaches(false);
                            httpURLConnection.connect();
                            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                final InputStream inputStream = httpURLConnection.getInputStream();
                                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                                final StringBuilder sb = new StringBuilder();
                                // readLine drops line terminators, so a newline is added back
                                // after each line to keep the script's lines apart.
                                while (true) {
                                    final String line = bufferedReader.readLine();
                                    if (line == null) {
                                        break;
                                    }
                                    sb.append(line);
                                    sb.append("\n");
                                }
                                bufferedReader.close();
                                inputStream.close();
                                final String string = sb.toString();
                                // An empty body is only warned about. It then falls through to the
                                // notifier posted after the try.
                                if (string != null && !string.isEmpty()) {
                                    AdScripts.setMraidScript(string);
                                    // Returns after posting so the notifier below is not posted
                                    // twice; finally still disconnects.
                                    MraidFetcher.this.bannerAd.handler.post(new MraidReadyNotifier(MraidFetcher.this));
                                    return;
                                }
                                SilentLogger.logWarning("Invalid js file.");
                            } else {
                                SilentLogger.logDebug("Status Code: " + httpURLConnection.getResponseCode());
                                SilentLogger.logDebug("HTTP Reason: " + httpURLConnection.getResponseMessage());
                            }
                        }
                    } catch (Exception ex) {
                        SilentLogger.logDebugWithError("Error in native mraid: ", ex);
                    } finally {
                        if (httpURLConnection != null) {
                            httpURLConnection.disconnect();
                        }
                    }
                    // Reached on every path that did not return above, so the banner still shows
                    // its rich-media view without a script.
                    MraidFetcher.this.bannerAd.handler.post(new MraidReadyNotifier(MraidFetcher.this));
                }
            }, "mraid");
            thread.setPriority(Thread.MAX_PRIORITY);
            thread.start();
        } catch (Exception ex) {
            SilentLogger.logDebugWithError("Error while getting mraid: ", ex);
            // If the thread cannot be created or started, the notifier is posted here instead.
            this.bannerAd.handler.post(new MraidReadyNotifier(this));
        }
    }

    @Override
    public final void onResult(final boolean failed, final Object result) {
        // A result of any kind just shows the rich-media view.
        this.bannerAd.handler.post(new MraidReadyNotifier(this));
    }
}
