/*
 * Checks an ad SDK integration off the main thread and hands back a single pass or fail. execute
 * leads to doInBackground and runSetupChecks, which works through these checks in order: account
 * id and API key, advertising id, three permissions, and the two SDK activities. Each failure goes
 * through publishProgress to onProgressUpdate on the UI thread, which forwards it to the reporter
 * and adds a numbered line to messages. onPostExecute gives the result to the callback and, in
 * debug mode, can show the collected lines in one dialog. Every string comes from decodeString
 * over the static byte table.
 */
package app.example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sdk.ads.AdActivity;
import com.sdk.ads.BrowserActivity;

/**
 * Background check of the ad SDK integration. Each failed check is published as a progress pair of
 * an ErrorCode name and a message, and the result is true only if no check failed. The static fields
 * are shared by every instance, so they hold across tasks for the life of the process.
 */
final class SetupCheckTask extends AsyncTask<Object, String, Boolean> {
    /**
     * The dialog from the most recent onPostExecute of any instance, or null if that call had no
     * Activity to show one on. A later task checks it so that a second dialog never opens over one
     * that is still showing.
     */
    private static AlertDialog activeDialog = null;
    /**
     * Passed as an offset to decodeString, sometimes after a bitwise OR. For example, 225 | 0x18
     * gives 249.
     */
    private static int decodeOffset = 225;
    private final Context context;
    private final ResultCallback<Boolean> callback;
    private final ProgressReporter reporter;
    /**
     * Touched only in onProgressUpdate and onPostExecute, which both run on the UI thread, so the
     * background checks never write to it directly.
     */
    private final StringBuilder messages;
    private int messageCount = 0;
    /**
     * Once any instance sets this, no instance in the process launches AdActivity for the
     * permission flow again, because nothing shown here resets it.
     */
    private static Boolean dialogShown = false;

    public SetupCheckTask(Context context, ResultCallback<Boolean> callback, ProgressReporter reporter) {
        this.context = context;
        this.callback = callback;
        this.reporter = reporter;
        this.messages = new StringBuilder();
    }

    /**
     * Any exception from the permission lookup counts as not granted, so the caller reports that
     * permission as missing.
     */
    private static boolean hasPermission(Context context, String permission) {
        try {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            Logger.ignore();
            return false;
        }
    }

    /**
     * All checks run even after one fails, so every problem is reported in a single pass. Values
     * found in the stored preferences take precedence over those set on AdEvents.
     */
    private synchronized Boolean runSetupChecks() {
        // Starts true and is only ever cleared, so a single failed check makes the whole result
        // false.
        boolean isValid = true;

        try {
            // Both values are copied from preferences only when the account id key exists. The API
            // key is read under its own key and can come back null.
            SharedPreferences preferences = context.getSharedPreferences(decodeString(476, encodedBytes[15], encodedBytes[178]), Context.MODE_PRIVATE);
            if (preferences != null && preferences.contains(decodeString(365, encodedBytes[15], encodedBytes[7]))) {
                Prefs.setAccountId(preferences.getInt(decodeString(365, encodedBytes[15], encodedBytes[7]), 0));
                Prefs.setApiKey(preferences.getString(decodeString(558, -encodedBytes[217], encodedBytes[112]), null));
            }

            int accountId = Prefs.getAccountId();
            // Values below 100, including the 0 that getInt returns as its default, count as no
            // account id, and the AdEvents value is tried instead.
            if (accountId == 0 || accountId < 100) {
                accountId = AdEvents.getAccountId();
                if (accountId == 0 || accountId < 100) {
                    this.publishProgress(AdEventListener.ErrorCode.INTEGRATION.toString(), decodeString(decodeOffset | 0x18, 59, 24));
                    isValid = false;
                }
            } else if (accountId == AdEvents.getAccountId()) {
                Logger.logWarning(decodeString(361, -encodedBytes[217], encodedBytes[101]));
            }

            String apiKey = Prefs.getApiKey();
            if (apiKey == null || apiKey.isEmpty()) {
                apiKey = AdEvents.getApiKey();
                if (apiKey == null || apiKey.isEmpty()) {
                    this.publishProgress(AdEventListener.ErrorCode.INTEGRATION.toString(), decodeString(601, 59, 26));
                    isValid = false;
                }
            } else if (apiKey.equals(AdEvents.getApiKey())) {
                Logger.logWarning(decodeString(326, -encodedBytes[217], -encodedBytes[483]));
            }

            // Writes back whatever was resolved, even when it failed a check. An id of 50 from
            // AdEvents is stored as 50, and passing a null key to putString removes that entry.
            // commit blocks, which is acceptable on this background thread.
            SharedPreferences.Editor editor = context.getSharedPreferences(decodeString(476, encodedBytes[15], encodedBytes[178]), Context.MODE_PRIVATE).edit();
            editor.putInt(decodeString(365, encodedBytes[15], encodedBytes[7]), accountId);
            editor.putString(decodeString(558, -encodedBytes[217], encodedBytes[112]), apiKey);
            editor.commit();
            Prefs.setAccountId(accountId);
            Prefs.setApiKey(apiKey);

            try {
                // getAdvertisingIdInfo blocks and must not be called on the main thread, which
                // holds here because this runs from doInBackground. Any failure to fetch it is
                // reported with the same message as an empty id.
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                String adId = adInfo.getId();
                boolean limitAdTracking = adInfo.isLimitAdTrackingEnabled();
                Prefs.setAdvertisingId(adId);
                Prefs.setLimitAdTracking(limitAdTracking);

                StringBuilder adLog = new StringBuilder();
                int xor = -encodedBytes[217];
                adLog.append(decodeString(575, xor, xor & 0x59)).append(adId);
                Logger.init();
                adLog = new StringBuilder();
                adLog.append(decodeString(encodedBytes[21], -encodedBytes[217], encodedBytes[21])).append(limitAdTracking);
                Logger.init();

                if (adId == null || adId.isEmpty()) {
                    this.publishProgress(AdEventListener.ErrorCode.INTEGRATION.toString(), decodeString(435, -encodedBytes[217], -encodedBytes[100]));
                    isValid = false;
                }
            } catch (Exception e) {
                Logger.logDebugWithError(decodeString(738, 59, encodedBytes[4]), e);
                this.publishProgress(AdEventListener.ErrorCode.INTEGRATION.toString(), decodeString(435, -encodedBytes[217], -encodedBytes[100]));
                isValid = false;
            }

            // Each permission check runs on its own, so several missing permissions are each
            // reported.
            if (!hasPermission(context, decodeString(807, encodedBytes[15], encodedBytes[185] - 1))) {
                isValid = false;
                this.publishProgress(AdEventListener.ErrorCode.INTEGRATION.toString(), decodeString(553, encodedBytes[15], -encodedBytes[83]));
            }

            if (!hasPermission(context, decodeString(58, encodedBytes[15], -encodedBytes[483]))) {
                isValid = false;
                this.publishProgress(AdEventListener.ErrorCode.INTEGRATION.toString(), decodeString(147, encodedBytes[15], encodedBytes[15] + 2));
            }

            // On Android M and later, a missing third permission is not a failure. Instead
            // AdActivity may be started to ask for it, and isValid stays true. Before M the same
            // absence is reported and fails the check.
            if (!hasPermission(context, decodeString(405, encodedBytes[15], -encodedBytes[255]))) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Boolean canOverlay = Prefs.getPermissionState(this.context);
                    // The request is made when the stored state is unknown (null), or when it was
                    // denied and has not yet been requested.
                    if (canOverlay == null || (!canOverlay && !Prefs.isPermissionRequested())) {
                        // Also skipped while AdActivity is already running, so two permission
                        // screens never stack.
                        if (!AdActivity.isActive() && !dialogShown) {
                            dialogShown = true;
                            Intent adIntent = new Intent(this.context, AdActivity.class);
                            adIntent.setAction(decodeString(781, 102, encodedBytes[51]));
                            // NEW_TASK is needed when the context is not an Activity.
                            adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            adIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            // The reporter is registered under its id before the activity starts,
                            // so AdActivity can find it using the id passed in the extra below.
                            AdScripts.putListener(reporter.id, reporter);
                            adIntent.putExtra(decodeString(412, 98, encodedBytes[54]), reporter.id);
                            this.context.startActivity(adIntent);
                        }
                    } else {
                        decodeString(165, 58, encodedBytes[182]);
                        Logger.init();
                    }
                } else {
                    isValid = false;
                    this.publishProgress(AdEventListener.ErrorCode.INTEGRATION.toString(), decodeString(692, encodedBytes[15], encodedBytes[15] + 4));
                }
            }

            // A missing activity is reported as the activity's simple class name followed by a
            // decoded suffix. Each activity is checked separately.
            if (!Prefs.isActivityDeclared(this.context, AdActivity.class)) {
                this.publishProgress(AdEventListener.ErrorCode.INTEGRATION.toString(), AdActivity.class.getSimpleName() + decodeString(288, encodedBytes[401], 39));
                isValid = false;
            }

            if (!Prefs.isActivityDeclared(this.context, BrowserActivity.class)) {
                this.publishProgress(AdEventListener.ErrorCode.INTEGRATION.toString(), BrowserActivity.class.getSimpleName() + decodeString(288, encodedBytes[401], 39));
                isValid = false;
            }
        } catch (Exception e) {
            // Any exception not caught above stops the remaining checks and fails the whole
            // result. Problems already published stay reported.
            isValid = false;
            Logger.logWarningWithError(decodeString(842, 59, encodedBytes[671] - 1), e);
        }

        return isValid;
    }

    @Override
    protected final Boolean doInBackground(Object[] args) {
        // The arguments are ignored; all input comes from the constructor and static state.
        return runSetupChecks();
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        try {
            if (result) {
                // Created only when every check passed, and no reference to it is kept here.
                new Tracker(this.context);
            }
            // The callback runs before any dialog is built, with false as the first argument and
            // the check result as the second.
            callback.onResult(false, result);
            // A dialog is only considered in debug mode, and only when at least one failure
            // reached onProgressUpdate.
            if (AdEvents.isDebugMode() && messages.length() > 0) {
                // If an earlier dialog is still on screen, this task's messages are dropped rather
                // than shown in a second dialog.
                if (activeDialog != null && activeDialog.isShowing()) {
                    decodeString(463, 59, encodedBytes[57]);
                    Logger.init();
                    return;
                }
                String message = messages.toString();
                AlertDialog dialog = null;
                // AlertDialog.Builder needs an Activity context. Any other context gets a logged
                // warning instead, and dialog stays null.
                if (this.context instanceof Activity) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                    builder.setTitle(decodeString(encodedBytes[55], -encodedBytes[217], encodedBytes[57]));
                    builder.setMessage(message);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setCancelable(true);
                    builder.setPositiveButton(decodeString(811, encodedBytes[26], encodedBytes[110]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    // Builder.setOnDismissListener exists only from API 17, hence the version
                    // guard.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogObj) {
                                dialogObj.dismiss();
                            }
                        });
                    }
                    dialog = builder.show();
                } else {
                    Logger.logWarning(decodeString(decodeOffset, -encodedBytes[217], encodedBytes[35] + 1));
                }
                // Set even when dialog is null, so a task with a non-Activity context clears the
                // reference and a later task may show its own dialog.
                activeDialog = dialog;
            }
        } catch (Exception e) {
            decodeString(195, 59, encodedBytes[35] + 1);
            Logger.ignore();
        }
    }

    @Override
    protected final void onProgressUpdate(String[] data) {
        // Each update holds an ErrorCode name at index 0 and a message at index 1, as published by
        // runSetupChecks.
        if (data != null) {
            try {
                // valueOf throws for a name that is not an ErrorCode constant. The catch drops that
                // entry, so it is neither reported nor added to the messages.
                reporter.report(AdEventListener.ErrorCode.valueOf(data[0]), data[1]);
                StringBuilder builder = this.messages;
                // Incremented before use, so the first line is numbered 1 and the numbers match
                // the order of the reports.
                int count = ++this.messageCount;
                builder.append(count + decodeString(808, encodedBytes[485], encodedBytes[5]) + data[1] + decodeString(811, encodedBytes[55], encodedBytes[55]));
            } catch (Exception e) {
                decodeString(770, 59, encodedBytes[671]);
                Logger.ignore();
            }
        }
    }

    // Rebuilds an embedded string from the encoded byte table.
    private static String decodeString(int offset, int start, int lastIndex) {
        byte[] data = encodedBytes;
        int position = 845 - offset;
        int value = start + 10;
        // lastIndex must be at least 0. At -1 the first store is out of bounds, and below -1 the
        // array size is negative; both throw.
        int length = lastIndex + 1;
        byte[] bytes = new byte[length];
        int last = length - 1;
        int index;
        if (data == null) {
            index = -1;
            value = last + value - 1;
        } else {
            index = -1;
        }
        while (true) {
            index++;
            position++;
            bytes[index] = (byte) value;
            // Stops after filling the last slot, so lastIndex 0 returns the single char start + 10
            // without reading the table.
            if (index == last) {
                return new String(bytes, 0).intern();
            }
            value = data[position] + value - 1;
        }
    }

    /**
     * Callers use entries of this table both as decodeString input and directly as arguments, such
     * as encodedBytes[15]. Changing any entry can alter several unrelated strings and argument
     * values at once.
     */
    private static final byte[] encodedBytes = {109, 34, 113, -80, 46, 1, -2, 4, -81, 88, -14, 2, 4, -6, -68, 87, -20, 12, -2, -4,
            -2, 20, -10, 6, -6, -70, 69, 2, 16, -18, 9, 4, 8, -56, -25, 29, -9, 25, -25, 14, -9, 15, -2, -5, -4, -53,
            67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 28, 6, 7, -14, 14, -3, -8, 16, -10, 14, -4, -3, 11, 1, -9, 7, 0,
            -14, 15, 46, 1, -2, 4, -81, 80, 0, -77, 87, -20, 12, -2, -4, -2, 20, -14, -68, 81, 6, -18, 11, -2, 11, -10,
            -23, 35, -2, -7, 12, -12, 15, 1, 52, -20, 3, 12, 5, -10, 7, 0, -77, 80, -11, 1, 19, -2, 1, -12, 0, -67, 88,
            -14, 2, 4, -6, -68, 71, 0, 16, -16, 6, 2, 6, -6, -70, 66, 4, 19, -16, 14, 3, -10, 11, -13, 14, -81, 74, -4,
            14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -27, 13,
            -13, 18, 2, -13, 27, -18, 4, -11, -1, 20, -10, 7, 0, -45, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11,
            -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83,
            74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 42, 7, -14, 14, -12, 0, -67, 34, 16, -6, -40, 76, -5, 21,
            -88, 74, 11, -82, 74, 6, 9, -20, 12, -2, -4, -53, 36, 19, -16, 14, 3, -10, 11, -13, 9, -7, 10, 7, -83, 74,
            -4, -41, -25, 16, -6, 3, -5, 21, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 28,
            6, 7, -14, 14, -3, -8, 16, -51, 81, -10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82, 83, -12, 13, 5, -11,
            10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4,
            -2, 0, 15, 2, -69, 16, -16, 3, 16, 1, -16, 6, 2, 16, -18, 9, 4, 8, 46, 1, -2, 4, -81, 69, 6, -7, 12, 4, -7,
            -70, 66, 12, 7, -12, -3, 4, 22, -88, 84, -10, 8, 9, -13, 6, -6, -56, 36, 19, -16, 14, 3, -10, 11, -9, 6, -6,
            -70, 42, -4, -35, 79, 2, 6, -83, 71, 10, 7, -6, -9, -2, 11, 2, -14, 10, -8, 14, 14, -9, 15, -2, -5, -4, -53,
            67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -27, 13, -13, 18, 2, -13, 27, -18, 4,
            -11, -1, 20, -10, 7, 0, 16, 1, -38, 28, 48, 1, -79, 74, -4, -67, 66, 12, 7, -12, -3, 4, 22, -88, 84, -13,
            16, -69, -13, 51, 20, 13, 5, -15, 15, 2, -83, 74, -1, 8, 2, 4, -12, 0, -53, 48, -6, -29, 27, 21, -88, 74,
            -4, -67, 66, 12, 7, -12, -3, 4, 22, -88, 84, -13, 16, -69, -13, 51, 20, 13, 5, -15, 15, 2, -83, 74, -1, 8,
            2, 4, -12, 0, -53, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6, -3, 19, -13, -68, 66,
            4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 42, 7, -14, 14, -12, 0, -67, 66, 16,
            1, -79, 74, -4, -67, 74, 11, -82, 74, 6, 9, -20, 12, -2, -4, 35, 18, -10, 14, -12, 12, 6, -88, 83, -12, 2,
            0, 14, -12, 10, -10, 3, -68, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -53, 46, 1, -2, 4, -81, 80, 0,
            -77, 87, -20, 12, -2, -4, -2, 20, -14, -68, 80, 0, -29, 32, 5, 2, -46, 52, -18, -1, 19, 0, -14, -2, 1, -32,
            80, 2, 5, -70, 67, 7, 0, -83, 70, 10, -12, 2, 11, -6, 0, 14, -9, 15, -2, -5, -4, -53, 67, -10, 14, -4, -3,
            11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -16, -8, 16, 4, -7, 4, -6, 21, -11, 2, -18, 20, -14, -36, 81,
            -10, 14, -4, -3, 11, 1, -9, 7, 0, -77, 74, 11, -82, 83, -12, 13, 5, -11, 10, -12, 0, -55, -11, 81, -3, -6,
            -3, 19, -13, -68, 66, 4, 1, -67, 74, 12, -83, 74, 6, -77, 46, 21, 14, -4, -2, 0, 15, 2, -69, 14, -9, 15, -2,
            -5, -4, -53, 67, -10, 14, -4, -3, 11, 1, -9, 7, 0, -63, 20, 3, 1, 3, 15, 1, 13, -16, -8, 16, 4, -7, 4, -6,
            21, -11, 2, -18, 20, -14, 36, -67, 80, 2, 5, -83, 80, 7, 0, -83, 70, 10, -12, 2, 11, -6, 0, -67, 27, -25,
            41, 10, -1, 6, -1, -10, -71, 52, -14, 8, -42, 74, 6, 7, -14, 3, 12, -16, 20, -10, 7, 0, -77, 74, 11, 1, 3,
            -15};
}
