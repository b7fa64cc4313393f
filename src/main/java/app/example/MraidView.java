package app.example;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

/**
 * A banner's MRAID ad: the HTML runs with the MRAID script, in the banner's size, with a close
 * button (the banner's close button id) that hides the banner.
 */
public final class MraidView extends RichMediaView {

    public MraidView(Activity activity, int widthDp, int heightDp, Handler handler, AdConfig adConfig,
                     final BannerAd bannerAd) {
        super(activity, bannerAd.getMessageHandler(), "<script>" + (AdScripts.getMraidScript() == null ? ""
                : AdScripts.getMraidScript()) + "</script>" + adConfig.getContent());
        float density = activity.getResources().getDisplayMetrics().density;
        setLayoutParams(new LayoutParams((int) (widthDp * density + 0.5f), (int) (heightDp * density + 0.5f)));
        ImageView close = new ImageView(activity);
        close.setId(bannerAd.getCloseButtonId());
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bannerAd.setVisibility(View.GONE);
                bannerAd.getMessageHandler().onAdClosed();
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }
}
