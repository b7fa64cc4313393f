/*
 * Replaces marker text in an HTML page off the main thread, then shows the result in a web view.
 * The constructor copies the key-to-replacement map. doInBackground replaces each key's text with
 * its value. onPostExecute, which AsyncTask runs on the main thread, loads the page so that
 * relative paths resolve under basePath.
 */
package app.example;

import android.os.AsyncTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Points the survey page's asset paths that could not be cached ("./x") at their URLs, then loads
 * the page into the web view.
 */
public final class ContentTemplateTask extends AsyncTask<String, Object, String> {
    private final String html;
    private final HashMap map;
    private final SurveyWebView webView;
    private final String basePath;

    public ContentTemplateTask(String html, HashMap map, SurveyWebView webView, String basePath) {
        this.html = html;
        this.map = new HashMap(map);
        this.webView = webView;
        this.basePath = basePath;
    }

    @Override
    protected String doInBackground(String... strings) {
        String page = html;
        // Keys are replaced in the HashMap's iteration order, which is unspecified; each replace
        // works on the text left by the ones before it, and entries with a null key or value are
        // skipped.
        for (Object entry : map.entrySet()) {
            Object key = ((Map.Entry) entry).getKey();
            Object value = ((Map.Entry) entry).getValue();
            if (key != null && value != null) {
                page = page.replace(key.toString(), value.toString());
            }
        }
        return page;
    }

    @Override
    protected void onPostExecute(String page) {
        webView.loadDataWithBaseURL("file:///" + basePath, page, "text/html", "utf-8", null);
    }
}
