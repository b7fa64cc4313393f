/*
 * Static helpers that start external activities: opening a URL, sharing text and opening a store
 * page for a package. openUrl decides by the destination's prefix. Matching destinations get up to
 * three attempts: an explicit class name, then a component from a flattened name, then a plain
 * intent with the same action. Other destinations go straight to the plain intent. Every launch
 * sets FLAG_ACTIVITY_NEW_TASK, which lets a non-activity Context start them.
 */
package app.example;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

final class IntentLauncher {

    private static final byte[] lookupBytes = new byte[0];
    private static int seed = 71;

    /**
     * destination must not be null, because startsWith on null throws a NullPointerException
     * before any intent is built.
     */
    static final void openUrl(final Context context, final String destination) {
        if (destination.startsWith(decode(-lookupBytes[208], lookupBytes[12], lookupBytes[12] | 72))
                || destination.startsWith(decode(-lookupBytes[208], lookupBytes[31], 169))) {

            try {
                final String packageName = decode(32, -lookupBytes[4], 210);
                final String activityName = decode(32, 31, 176);

                final Intent customTabIntent = new Intent(decode(30, -lookupBytes[109], 258), Uri.parse(destination));
                customTabIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                customTabIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                customTabIntent.addCategory(decode(30, 28, 88));
                // setClassName pins one exact activity; if that activity is not installed,
                // startActivity throws and control moves to the first catch.
                customTabIntent.setClassName(packageName, activityName);
                context.startActivity(customTabIntent);

            } catch (final Exception e) {

                SilentLogger.logWarning(decode(-lookupBytes[8], lookupBytes[1], lookupBytes[32]));

                try {
                    final Intent customTabIntent = new Intent(decode(30, -lookupBytes[109], 258));
                    // If the decoded name is not in package/class form, unflattenFromString
                    // returns null, and the intent is then resolved by its action, category and
                    // data alone.
                    customTabIntent.setComponent(ComponentName.unflattenFromString(decode(32, 50, lookupBytes[5])));
                    customTabIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    customTabIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    customTabIntent.addCategory(decode(30, 28, 88));
                    customTabIntent.setData(Uri.parse(destination));
                    context.startActivity(customTabIntent);

                } catch (final Exception e2) {

                    SilentLogger.logWarning(decode(lookupBytes[11], -lookupBytes[287], 228));

                    // Both targeted launches failed: fall back to a plain view intent
                    final Intent customTabIntent = new Intent(decode(30, -lookupBytes[109], 258), Uri.parse(destination));
                    customTabIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    customTabIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    // This last attempt is not wrapped in a try, so if it fails the exception
                    // propagates to the caller.
                    context.startActivity(customTabIntent);
                }
            }

        } else {
            final Intent intent = new Intent(decode(30, -lookupBytes[109], 258), Uri.parse(destination));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // Destinations that do not match the prefixes skip the targeted attempts, and any
            // failure here propagates to the caller.
            context.startActivity(intent);
        }
    }

    /**
     * Builds a typed intent with two string extras, and subject and text are put in as given,
     * including null.
     */
    static void shareText(final Context context, final String text, final String subject) {
        final Intent shareIntent = new Intent(decode(30, -lookupBytes[109], 258));
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType(decode(lookupBytes[14], -lookupBytes[63], -lookupBytes[63] | 128));

        shareIntent.putExtra(decode(30, lookupBytes[12], 252), subject);
        shareIntent.putExtra(decode(lookupBytes[151] + 1, lookupBytes[31], lookupBytes[73]), text);

        context.startActivity(shareIntent);
    }

    // Decodes an embedded string from the lookup table.
    private static String decode(final int valueKey, final int lengthKey, final int indexKey) {
        // The output length is lengthKey + 4 and the first byte is valueKey + 67; index is
        // advanced before every read, so the first table byte used is at indexKey + 5, and each
        // later byte is the previous byte minus that table byte minus 3.
        final int length = lengthKey + 4;
        final byte[] lookup = lookupBytes;
        int value = valueKey + 67;
        int index = indexKey + 4;
        final byte[] out = new byte[length];
        int pos = 0;
        if (null == lookup) {
            value = -index + length - 3;
        }
        for (; ; ) {
            index++;
            out[pos] = (byte) value;
            if (++pos == length) break;
            value = -lookup[index] + value - 3;
        }
        return new String(out, 0).intern();
    }

    static void openStore(final Context context, final String packageName) {
        final String store = decode(49, lookupBytes[11], lookupBytes[11] | 144);
        // The package name is appended to the decoded prefix without any encoding, so it must
        // already be valid inside a URI.
        final Uri uri = Uri.parse(store + packageName);
        final Intent addIntent = new Intent(decode(30, -lookupBytes[109], -lookupBytes[109] | 97), uri);
        addIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(addIntent);
    }
}
