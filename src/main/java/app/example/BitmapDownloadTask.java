/*
 * Downloads one image over HTTP on a background thread and passes it to a ResultCallback on
 * completion. doInBackground runs downloadBitmap, which decodes the response body with
 * BitmapFactory only on status 200 and returns null for any other status or any exception.
 * onPostExecute then turns null into an error callback and a bitmap into a success callback, and
 * the connection is disconnected in the finally block whenever one was opened.
 */
package app.example;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Declared as a raw AsyncTask, so the parameters and the result are plain Objects and
 * onPostExecute has to cast the result back to Bitmap.
 */
final class BitmapDownloadTask extends AsyncTask {

    private static final byte[] lookupBytes = new byte[0];
    private static int seed = 65;
    final String url;
    final ResultCallback<Bitmap> callback;

    public BitmapDownloadTask(final String url, final ResultCallback<Bitmap> callback) {
        this.url = url;
        this.callback = callback;
        new StringBuilder().append(decode(-lookupBytes[67], lookupBytes[9], 36)).append(url);
        SilentLogger.init();
    }

    // Decodes an embedded string from the lookup table.
    private static String decode(final int lengthKey, final int indexKey, final int valueKey) {
        // Builds a byte array of a computed length: the first byte comes from valueKey, and each
        // later byte is the previous byte minus a table byte minus 2, so every character depends
        // on all the ones before it; for example, lengthKey 2 gives 39 - 4 = 35 bytes.
        final int length = 39 - lengthKey * 2;
        final byte[] lookup = lookupBytes;
        int value = 109 - valueKey;
        int index = 62 - indexKey * 2;
        final byte[] out = new byte[length];
        if (null == lookup) {
            value = -length + index - 2;
            index++;
        }
        int pos = 0;
        for (; ; ) {
            out[pos] = (byte) value;
            if (++pos == length) break;
            value = -lookup[index] + value - 2;
            index++;
        }
        return new String(out, 0).intern();
    }

    private Bitmap downloadBitmap() {
        HttpURLConnection urlConnection = null;
        try {
            final URL uri = new URL(url);
            urlConnection = (HttpURLConnection) uri.openConnection();
            urlConnection.setRequestMethod(decode(lookupBytes[0] - 1, lookupBytes[17], -lookupBytes[52]));
            // A chunk length of 0 asks HttpURLConnection to use its default chunk size.
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);
            urlConnection.setUseCaches(false);
            urlConnection.setDefaultUseCaches(false);
            urlConnection.connect();

            final int statusCode = urlConnection.getResponseCode();
            // Only 200 counts as success; any other code, including other 2xx codes, is logged and
            // leads to a null result.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                final InputStream inputStream = urlConnection.getInputStream();
                final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // The stream is closed before returning, and the disconnect in finally still runs
                // after this return.
                inputStream.close();
                return bitmap;
            } else {
                SilentLogger.logWarning(decode(-lookupBytes[67], lookupBytes[26], lookupBytes[26] | 37) + statusCode +
                        decode(-lookupBytes[39], lookupBytes[36], lookupBytes[26]) + urlConnection.getResponseMessage());
            }
        } catch (final Exception e) {
            SilentLogger.logWarningWithError(decode(lookupBytes[26], lookupBytes[26] | 29, (lookupBytes[26] | 29) + 2), e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        return downloadBitmap();
    }

    @Override
    protected final void onPostExecute(final Object bitmap) {
        // The boolean passed to the callback is an error flag, so true goes with a null bitmap.
        if (null != bitmap) {
            callback.onResult(false, (Bitmap) bitmap);
        } else {
            callback.onResult(true, null);
        }
    }
}
