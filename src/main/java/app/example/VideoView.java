package app.example;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A banner's VAST video. It plays in the banner; a tap expands it over the screen and a second
 * tap brings it back, telling the other banners (state 3) meanwhile. The end of the video is
 * told to the completion listener, when there is one.
 */
public final class VideoView extends FrameLayout {

    /** True while a banner video is expanded over the screen. */
    static boolean isExpanded;
    boolean isCompleted;

    private final android.widget.VideoView player;
    private final HandlerAdListener listener;
    private ViewGroup.LayoutParams bannerParams;

    public VideoView(Activity activity, ConfigParser vast, Handler handler, Uri video, BannerAd bannerAd,
                     final AdBannerView.CompleteListener onComplete, HandlerAdListener listener) {
        super(activity);
        this.listener = listener;
        player = new android.widget.VideoView(activity);
        player.setVideoURI(video);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                isCompleted = true;
                if (isExpanded) {
                    toggleExpanded();
                }
                if (onComplete != null) {
                    onComplete.onComplete();
                }
            }
        });
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VideoView.this.listener.onAdClicked();
                toggleExpanded();
            }
        });
    }

    private void toggleExpanded() {
        if (isExpanded) {
            setLayoutParams(bannerParams);
            isExpanded = false;
            VideoAdManager.stateEnded(VideoAdManager.EXPANDED_VIDEO);
        } else {
            bannerParams = getLayoutParams();
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            isExpanded = true;
            VideoAdManager.stateChanged(VideoAdManager.EXPANDED_VIDEO);
        }
    }

    public void start() {
        isCompleted = false;
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void resume() {
        player.start();
    }
}
