/*
 * Groups the listener interfaces that tasks and views use to report back: configuration, closing,
 * view readiness, queue replies and cached-survey updates, results, and web view events such as
 * open, resize, progress, failure, message and close, plus a raw HashMap of parameters.
 */
package app.example;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Callback interfaces.
 */
public interface Callbacks {

    interface ConfigListener {

        void onConfig(final AdItem map);
    }

    public interface CloseListener {

        void onClosed();
    }

    public interface ErrorListener {

        void onViewReady(final SurveyView item);
    }

    public interface QueueListener {

        void onReply(SurveyInfo info);

        /**
         * @param surveys - The cached surveys.
         */
        void onQueueUpdated(JSONArray surveys);
    }

    public interface ResultListener {

        void onResult(final ConfigEntry item);
    }

    public interface WebViewListener {

        void onOpen();

        void onResize(final int height);

        void onProgress(final int percentage);

        void onFailure(final CacheEntry map);

        void onMessage(final String message);

        void onClose();

        HashMap getParams();
    }
}
