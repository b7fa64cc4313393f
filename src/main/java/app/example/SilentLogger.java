/*
 * Gives debug, warning and verbose logging calls that ignore their message and throwable. Each one
 * only calls decodeMessage and interns the result, while init and ignore do nothing.
 */
package app.example;

/** The banner side's log: each call takes its message and writes it nowhere. */
public final class SilentLogger {

    private static final byte[] lookupBytes = new byte[0];
    private static int seed = 110;

    // Decodes an embedded string from the lookup table.
    private static String decodeMessage() {
        // Local copy of the table; the null branch below picks a different starting value and
        // index.
        final byte[] lookupBytes = SilentLogger.lookupBytes;
        int value = 83;
        final byte[] chars = new byte[4];
        final int last = chars.length - 1;
        int index = 4;
        if (null == lookupBytes) {
            value = 4 + 3 - 4;
            index = 4 + 1;
        }
        int pos = 0;
        for (; ; ) {
            chars[pos] = (byte) value;
            if (last == pos) break;
            pos++;
            // Each next byte is the previous one plus the table entry at index, minus 4, until
            // four bytes are filled.
            value = lookupBytes[index++] + value - 4;
        }
        return new String(chars, 0);
    }

    public static final void init() {
    }

    public static final void logDebug(final String msg) {
        decodeMessage().intern();
    }

    public static final void logDebugWithError(final String msg, final Throwable ee) {
        decodeMessage().intern();
    }

    public static final void logWarning(final String msg) {
        decodeMessage().intern();
    }

    public static final void logWarningWithError(final String msg, final Throwable ee) {
        decodeMessage().intern();
    }

    public static final void logVerbose(final String msg) {
        decodeMessage().intern();
    }

    public static final void ignore() {
    }
}
