/*
 * Posted by handleVast to the banner's handler; it blocks refresh, then plays the VAST video at
 * url through showVideo.
 */
package app.example;

final class BannerLoadTask implements Runnable
{
    final BannerAd bannerAd;
    final String url;

    BannerLoadTask(final BannerAd bannerAd, final String url) {
        super();
        this.bannerAd = bannerAd;
        this.url = url;
    }

    @Override
    public final void run() {
        this.bannerAd.canRefresh = false;
        BannerAd.showVideo(this.bannerAd, this.url);
    }
}
