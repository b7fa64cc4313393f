/*
 * Coordinates snackbar-style messages through one shared instance holding at most a current and a
 * pending record, each tying a duration to a weakly held Callback. A timeout message posted to a
 * main-looper Handler dismisses its record with the timeout event if that record is still current
 * or pending. pause removes the message and resume posts it again with the full duration. showNext
 * promotes pending to current and calls show. The public methods lock on mLock; showNext,
 * scheduleTimeout and dismissRecord take no lock themselves.
 */
package app.example;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.design.widget.Snackbar;

import java.lang.ref.WeakReference;

final class SnackbarQueue {

    private static SnackbarQueue instance;
    final Object mLock = new Object(); // lock used for synchronizing access
    /**
     * Runs on the main looper, so dismiss callbacks happen on the UI thread; message what 0 is a
     * timeout and obj carries its record.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message message) {
            switch (message.what) {
                case 0: {
                    // timeout reached: dismiss the record if it is still current or pending
                    SnackbarQueue queue = SnackbarQueue.this;
                    Record record = (Record) message.obj;
                    synchronized (queue.mLock) {
                        // Compared by identity, so a record that has already been replaced is
                        // ignored when its timeout arrives.
                        if (queue.current == record || queue.pending == record) {
                            queue.dismissRecord(record, Snackbar.Callback.DISMISS_EVENT_TIMEOUT);
                        }
                    }
                    return true;
                }
                default:
                    return false;
            }
        }
    });

    Record current; // the currently shown record
    Record pending; // the next record to show

    private SnackbarQueue() {
    }

    static SnackbarQueue getInstance() {
        if (instance == null) {
            instance = new SnackbarQueue();
        }
        return instance;
    }

    public final void pause(SnackbarQueue.Callback callback) {
        synchronized (this.mLock) {
            // A record that is already paused is left alone, and only the current record can be
            // paused.
            if (this.isCurrent(callback) && !this.current.paused) {
                this.current.paused = true;
                // Removes every message whose obj is this record, which cancels its pending
                // timeout.
                this.mHandler.removeCallbacksAndMessages(this.current);
            }
            return;
        }
    }

    void scheduleTimeout(Record record) {
        // a duration of -2 schedules no timeout
        if (record.duration != Snackbar.LENGTH_INDEFINITE) {
            // Positive durations are used as milliseconds; LENGTH_SHORT (-1) maps to 1500;
            // anything else, such as LENGTH_LONG (0), gets 2750. For example, a duration of 4000
            // fires after 4000 ms.
            int millis = 2750;
            if (record.duration > 0) {
                millis = record.duration;
            } else if (record.duration == Snackbar.LENGTH_SHORT) {
                millis = 1500;
            }
            // Clears any earlier timeout for the same record, so at most one is queued.
            this.mHandler.removeCallbacksAndMessages(record);
            this.mHandler.sendMessageDelayed(Message.obtain(this.mHandler, 0, record), millis);
        }
    }

    boolean dismissRecord(SnackbarQueue.Record record, int eventType) {
        Callback callback = record.callbackRef.get();
        // If the callback was collected, nothing is dismissed, its messages stay queued and false
        // is returned.
        if (callback != null) {
            mHandler.removeCallbacksAndMessages(record);
            callback.dismiss(eventType);
            return true;
        }
        return false;
    }

    public final void resume(SnackbarQueue.Callback callback) {
        synchronized (mLock) {
            if (isCurrent(callback) && current.paused) {
                current.paused = false;
                // The timeout restarts with the full duration, not the time that was left when
                // paused.
                scheduleTimeout(current);
            }
            return;
        }
    }

    void showNext() {
        // Does nothing when no record is pending; the previous current record is replaced without
        // being dismissed.
        if (pending != null) {
            current = pending;
            pending = null;
            Callback callback = current.callbackRef.get();
            if (callback != null) {
                callback.show();
            } else {
                // A pending record whose callback was collected is dropped, leaving nothing
                // current.
                current = null;
            }
        }
    }

    public final boolean isActive(Callback callback) {
        synchronized (this.mLock) {
            return this.isCurrent(callback) || this.isPending(callback);
        }
    }

    boolean isCurrent(Callback callback) {
        return this.current != null && current.matches(callback);
    }

    boolean isPending(Callback callback) {
        return this.pending != null && this.pending.matches(callback);
    }

    interface Callback {

        void show();

        void dismiss(int event);
    }

    static final class Record {

        final WeakReference<Callback> callbackRef;
        int duration;

        boolean paused;

        Record(int duration, SnackbarQueue.Callback callback) {
            this.callbackRef = new WeakReference<>(callback);
            this.duration = duration;
        }

        final boolean matches(Callback callback) {
            // Matches by identity; a null argument or a collected callback never matches.
            return callback != null && this.callbackRef.get() == callback;
        }
    }
}
