package app.example;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fetches the latest version from the store page or a GitHub release list, compares versions and
 * opens the update address. The default preferences key prefAppUpdaterServer, when set, replaces
 * the store's and GitHub's origins (e.g. http://127.0.0.1:8089).
 */
final class UpdateUtils {
    static final String SERVER_KEY = "prefAppUpdaterServer";
    private static final String STORE_ORIGIN = "https://play.google.com";
    private static final String GITHUB_ORIGIN = "https://api.github.com";
    private static final Pattern STORE_VERSION = Pattern.compile("itemprop=\"softwareVersion\">([^<]*)<");
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    private UpdateUtils() {
    }

    /**
     * Never null: when the source can't be read or names no version, the version is empty, which
     * the task reports as UPDATE_VARIES_BY_DEVICE.
     */
    static UpdateInfo fetch(Context context, UpdateSource source, GithubRepo github) {
        String server = new PreferenceHolder(context).sharedPreferences.getString(SERVER_KEY, null);
        try {
            if (source == UpdateSource.GITHUB) {
                String origin = server != null ? server : GITHUB_ORIGIN;
                JSONArray releases = new JSONArray(read(new URL(origin + "/repos/" + github.user + "/" + github.repo + "/releases")));
                JSONObject latest = releases.getJSONObject(0);
                return new UpdateInfo(latest.getString("tag_name"), new URL(latest.getString("html_url")), latest.optString("body", null));
            }
            String origin = server != null ? server : STORE_ORIGIN;
            URL page = new URL(origin + "/store/apps/details?id=" + context.getPackageName() + "&hl=en");
            Matcher matcher = STORE_VERSION.matcher(read(page));
            return new UpdateInfo(matcher.find() ? matcher.group(1).trim() : "", page, null);
        } catch (IOException | JSONException e) {
            Log.w("UpdateUtils", "update source unreadable: " + e);
            return new UpdateInfo("", null, null);
        }
    }

    static boolean isValidUrl(String url) {
        try {
            new URL(url).toURI();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The store opens in its own app when there is one, else the page opens in the browser.
     */
    static void openUpdateUrl(Context context, UpdateSource source, URL url) {
        if (source == UpdateSource.GOOGLE_PLAY) {
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(market);
                return;
            } catch (ActivityNotFoundException noStore) {
                // fall through to the web page
            }
        }
        if (url != null) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(web);
        }
    }

    /**
     * The installed versionName, or "" when the package manager has none.
     */
    static String installedVersion(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Compares the numbers in both versions in order, so "1.10" is newer than "1.9", "v2.1" reads as
     * 2.1 and "2.0" equals "2".
     */
    static boolean isUpdateAvailable(String installed, String latest) {
        List<Long> have = numbers(installed);
        List<Long> next = numbers(latest);
        for (int i = 0; i < Math.max(have.size(), next.size()); i++) {
            long a = i < have.size() ? have.get(i) : 0;
            long b = i < next.size() ? next.get(i) : 0;
            if (a != b) {
                return b > a;
            }
        }
        return false;
    }

    private static List<Long> numbers(String version) {
        List<Long> parts = new ArrayList<>();
        Matcher matcher = NUMBER.matcher(version == null ? "" : version);
        while (matcher.find()) {
            parts.add(Long.parseLong(matcher.group()));
        }
        return parts;
    }

    private static String read(URL url) throws IOException {
        InputStream in = url.openConnection().getInputStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
