/*
 * Wraps another AdEventListener so that each event is re-posted to the given Handler and the
 * wrapped listener receives it on that Handler's thread. Each callback posts a Runnable that
 * checks the wrapped listener for null only when it runs, so a null listener silently drops every
 * event. The int overload of reportErrorCode maps numeric codes to ErrorCode groups and then goes
 * through onAdError like any other error. callbackKey gives each instance a key that
 * InterstitialAdController uses to register it with AdScripts.
 */
package app.example;

import android.os.Handler;

public final class HandlerAdListener implements AdEventListener {

    private final AdEventListener listener;

    private final Handler handler;

    private static final byte[] lookupBytes = new byte[0];
    private static int seed = 57;
    /**
     * Decoded prefix plus System.currentTimeMillis(), so two instances created in the same
     * millisecond get the same key; it is package-visible because InterstitialAdController reads
     * it.
     */
    String callbackKey;

    public HandlerAdListener(final Handler handler, final AdEventListener listener) {
        this.handler = handler;
        this.listener = listener;
        this.callbackKey = decode(144, lookupBytes[11], lookupBytes[11] | 65) + System.currentTimeMillis();
    }

    // Decodes an embedded string from the lookup table.
    private static String decode(final int indexKey, final int lengthKey, final int valueKey) {
        // The output length is lengthKey + 3 and the first byte is valueKey + 44; each later byte
        // is the previous byte plus the next table byte plus 2, with reading starting just after
        // index 147 - indexKey (for example, indexKey 144 starts reading at index 4).
        int value = valueKey + 44;
        int index = 147 - indexKey;
        final int length = lengthKey + 3;
        final byte[] lookup = lookupBytes;
        final byte[] out = new byte[length];
        if (null == lookup) {
            value = index + length + 2;
        }
        int pos = 0;
        for (; ; ) {
            out[pos] = (byte) value;
            if (++pos == length) break;
            index++;
            value = lookup[index] + value + 2;
        }
        return new String(out, 0).intern();
    }

    protected final void reportErrorCode(final int code, final String message) {
        try {
            // A null or empty message means nothing is reported at all, whatever the code.
            if (null != message && !message.equals("")) {
                // Codes 100, 120 and 130 map to INTEGRATION, and 140, 150 and 204 map to NO_FILL;
                // every other code maps to INTERNAL, so for example 500 becomes INTERNAL.
                switch (code) {
                    case 100:
                    case 120:
                    case 130:
                        onAdError(ErrorCode.INTEGRATION, message);
                        break;
                    case 140:
                    case 150:
                    case 204:
                        onAdError(ErrorCode.NO_FILL, message);
                        break;

                    default:
                        onAdError(ErrorCode.INTERNAL, message);
                }
            }
        } catch (final Exception exec) {
            // If the mapping itself throws, the same message still goes out as INTERNAL.
            onAdError(ErrorCode.INTERNAL, message);

            final int code2 = seed << 1;
            final int mask = seed & 94;
            decode(code2, mask, mask + 1);
            SilentLogger.ignore();
        }
    }


    @Override
    public final void onAdEvent(final AdEvents.AdEvent event) {
        try {
            SilentLogger.logDebug(decode(lookupBytes[11], lookupBytes[28], -lookupBytes[52]) + event);
            // Handler.post returns false when its looper is exiting, and that result is ignored
            // here, so the event is then lost without any log.
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The null check runs on the Handler's thread at delivery time, not when the
                    // event was posted.
                    if (null != listener) {
                        listener.onAdEvent(event);
                    }
                }
            });
        } catch (final Exception eee) {

            decode(142, lookupBytes[31], 67);
            SilentLogger.ignore();
        }
    }

    @Override
    public final void onAdError(final ErrorCode errorCode, final String errorMsg) {
        try {
            SilentLogger.logVerbose(decode(lookupBytes[8], lookupBytes[28], lookupBytes[28] | 17) + errorCode +
                    decode(seed + 4, lookupBytes[28], lookupBytes[11]) + errorMsg);
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (null != listener) {
                        listener.onAdError(errorCode, errorMsg);
                    }
                }
            });
        } catch (final Exception eeee) {

            decode(lookupBytes[104], lookupBytes[4], 67);
            SilentLogger.ignore();
        }

    }

    @Override
    public final void onOpened() {
        try {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (null != listener) {
                        listener.onOpened();
                    }
                }
            });
        } catch (final Exception e) {

            decode(88, -lookupBytes[65], 67);
            SilentLogger.ignore();
        }
    }

    /** The banner's own error codes go to the listener as they are. */
    protected final void reportErrorCode(final ErrorCode code, final String message) {
        // Unlike the int overload, this one does not check the message, so a null or empty message
        // still reaches the listener.
        onAdError(code, message);
    }

    @Override
    public final void onLeftApplication() {
        // This is the only callback without a try/catch, so an exception from post propagates to
        // whoever called onLeftApplication.
        handler.post(new Runnable() {
            @Override
            public final void run() {
                if (null != listener) {
                    listener.onLeftApplication();
                }
            }
        });
    }

    @Override
    public final void onAdShown() {
        try {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (null != listener) {
                        listener.onAdShown();
                    }
                }
            });
        } catch (final Exception e) {

            decode(133, lookupBytes[48], 67);
            SilentLogger.ignore();
        }
    }

    @Override
    public final void onAdClicked() {
        try {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (null != listener) {
                        listener.onAdClicked();
                    }
                }
            });
        } catch (final Exception e) {

            decode(51, -lookupBytes[65], 67);
            SilentLogger.ignore();
        }
    }

    @Override
    public final void onAdClosed() {
        try {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (null != listener) {
                        listener.onAdClosed();
                    }
                }
            });
        } catch (final Exception e) {

            decode(-lookupBytes[149], lookupBytes[31], 67);
            SilentLogger.ignore();
        }
    }

    @Override
    public final void onAdLoaded() {
        try {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    if (null != listener) {
                        listener.onAdLoaded();
                    }
                }
            });
        } catch (final Exception e) {

            decode(-lookupBytes[43], 15, 67);
            SilentLogger.ignore();
        }
    }
}
