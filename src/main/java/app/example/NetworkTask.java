package app.example;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * The NetworkTask model class is extended by network-based tasks
 * and is used to manage network tasks
 */
public class NetworkTask {
    /**
     * The running AsyncTask.
     */
    protected AsyncTask task;

    /**
     * Cancels any running AsyncTask.
     */
    public final void cancel() {
        // cancel(true) may interrupt the running thread. A cancelled AsyncTask calls onCancelled
        // instead of onPostExecute.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
    }

    /**
     * Sends a GET request to the provided url
     * @param urlString url endpoint
     * @return API response
     * @throws IOException if the connection or the read fails
     */
    protected static String fetchUrl(String urlString) throws IOException {
        // The response code is only logged. For a status of 400 or higher, getInputStream throws
        // an IOException.
        HttpURLConnection con = SdkSettings.open(urlString);
        con.setRequestMethod("GET");
        // optional default is GET
        Logger.d("Response Code : " + con.getResponseCode());
        BufferedReader in = new BufferedReader(
                new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuffer response = new StringBuffer();

        // readLine drops line breaks, so a body spread over several lines is joined into one line.
        try {
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
        } finally {
            in.close();
            con.disconnect();
        }

        // log result
        Logger.d(response.toString());
        return response.toString();
    }
}
