/*
 * Posted by MraidFetcher to show the banner's rich-media view on its handler's thread, fetch
 * succeeded or not.
 */
package app.example;

final class MraidReadyNotifier implements Runnable
{
    final MraidFetcher fetcher;

    MraidReadyNotifier(final MraidFetcher fetcher) {
        super();
        this.fetcher = fetcher;
    }

    @Override
    public final void run() {
        this.fetcher.bannerAd.showRichMediaView();
    }
}
