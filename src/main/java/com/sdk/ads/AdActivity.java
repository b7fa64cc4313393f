package com.sdk.ads;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import app.example.AdConfig;
import app.example.AdEventListener;
import app.example.AdScripts;
import app.example.InterstitialAdController;
import app.example.Prefs;
import app.example.VideoAdManager;

/**
 * The ad SDK's full-screen activity. With data it shows the ad stored at that address: a video
 * file plays, a web address loads in a WebView. Without data it shows the interstitial that
 * InterstitialAdController holds, or, with none, asks for the overlay permission that the setup
 * check found missing. While an ad shows, the banners' videos pause. The caller's listener is
 * found through the key that one of the extras carries, and hears onOpened, onAdClicked and
 * onAdClosed.
 */
public final class AdActivity extends Activity {

    public static final String EXTRA_LISTENER = "listener_id";
    private static final int PERMISSION_REQUEST = 1;

    private static boolean active;
    private AdEventListener listener;
    private boolean adShown;

    public static boolean isActive() {
        return active;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        listener = findListener(getIntent());
        Uri data = getIntent().getData();
        AdConfig interstitial = InterstitialAdController.getAdConfig();
        if (data != null) {
            showStored(data);
        } else if (interstitial != null) {
            InterstitialAdController.clearAdConfig();
            String script = AdScripts.getMraidScript();
            WebView web = webView(null);
            web.loadDataWithBaseURL(null, (interstitial.requiresMraid && script != null ? "<script>" + script
                    + "</script>" : "") + interstitial.getContent(), "text/html", "UTF-8", null);
            setContentView(web);
            opened();
        } else {
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName())), PERMISSION_REQUEST);
        }
    }

    /** The listener registered in AdScripts under the value of one of the intent's extras. */
    private static AdEventListener findListener(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String && AdScripts.getListener((String) value) != null) {
                    return AdScripts.getListener((String) value);
                }
            }
        }
        return null;
    }

    private void showStored(Uri data) {
        if (data.getScheme() == null || "file".equals(data.getScheme())) {
            VideoView video = new VideoView(this);
            video.setVideoPath(data.getPath());
            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    finish();
                }
            });
            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    finish();
                    return true;
                }
            });
            setContentView(video);
            video.start();
        } else {
            setContentView(webView(data.toString()));
        }
        opened();
    }

    private void opened() {
        adShown = true;
        VideoAdManager.stateChanged(VideoAdManager.AD_ACTIVITY);
        if (listener != null) {
            listener.onOpened();
        }
    }

    /** A WebView showing the ad; a link in it is a click and opens in BrowserActivity. */
    private WebView webView(String url) {
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (listener != null) {
                    listener.onAdClicked();
                }
                startActivity(new Intent(AdActivity.this, BrowserActivity.class).setData(Uri.parse(link)));
                finish();
                return true;
            }
        });
        if (url != null) {
            web.loadUrl(url);
        }
        return web;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (requestCode == PERMISSION_REQUEST) {
            boolean granted = Settings.canDrawOverlays(this);
            Prefs.setPermissionState(this, granted);
            if (!granted && listener != null) {
                listener.onAdError(AdEventListener.ErrorCode.INTEGRATION, "Overlay permission not granted.");
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        active = false;
        if (adShown) {
            VideoAdManager.stateEnded(VideoAdManager.AD_ACTIVITY);
            if (listener != null) {
                listener.onAdClosed();
            }
        }
        super.onDestroy();
    }
}
