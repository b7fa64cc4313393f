/*
 * Runs a rate-limited check for a newer app version and reports the result in a dialog. start()
 * gates on the last-check time kept in default shared preferences, then launches UpdateTask. Its
 * onPreExecute checks connectivity, the opt-out flag and the source settings on the main thread,
 * doInBackground fetches an UpdateInfo, and onPostExecute passes it to the listener built in
 * start(), which picks the update or the no-update dialog. The public fields configure all of this
 * and must be set before start(), because the task copies the source, repo and URL.
 */
package app.example;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.app.money.bhai.earn.cash.R;

/**
 * Checks the chosen source for a newer version than the installed one and shows a dialog about it.
 * A check that reports "no update" (showNoUpdateMessage, as from the menu) is forced: it runs
 * whatever the interval and "don't show again" say. Other checks run at most once every
 * intervalDays days.
 */
public final class UpdateChecker {
    /**
     * Stores the epoch-millisecond time of the last started check; a missing key reads as 0, so a
     * first check is normally due.
     */
    static final String LAST_CHECK_KEY = "prefAppUpdaterLastCheck";
    /**
     * Holds 86,400,000 ms; because it is a long, intervalDays * DAY_MS is computed in long
     * arithmetic and large intervals do not overflow int.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Context context;
    public UpdateSource source = UpdateSource.GOOGLE_PLAY;
    public UpdateMode updateMode = UpdateMode.DIALOG;
    /**
     * Read twice: start() copies it as the forced flag, and the listener reads it again when a
     * result arrives to decide on the no-update dialog.
     */
    public boolean showNoUpdateMessage;
    public String updateDialogTitle;
    public String noUpdateMessage;
    public int intervalDays = 1;
    /**
     * Icon resource for both dialogs; 0 leaves the icon unset, since Android never assigns 0 as a
     * resource id.
     */
    public int dialogIcon;
    public GithubRepo githubRepo;
    public String xmlUrl;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public void start() {
        final boolean forced = showNoUpdateMessage;
        PreferenceHolder prefs = new PreferenceHolder(context);
        long now = System.currentTimeMillis();
        // Example: intervalDays 1 with a last check one hour ago gives 3,600,000 < 86,400,000, so
        // an unforced call returns here.
        if (!forced && !isDue(prefs.sharedPreferences.getLong(LAST_CHECK_KEY, 0), now, intervalDays)) {
            return;
        }
        // The time is stamped before any network work, so a check that later fails or is cancelled
        // still counts toward the interval.
        prefs.editor.putLong(LAST_CHECK_KEY, now);
        prefs.editor.commit();

        new UpdateTask(context, forced, source, githubRepo, xmlUrl, new UpdateCallbacks.Listener() {
            @Override
            public void onSuccess(UpdateInfo info) {
                // UpdateUtils compares the installed and fetched versions; with no update and
                // showNoUpdateMessage false, the result is dropped and no dialog appears.
                if (UpdateUtils.isUpdateAvailable(UpdateUtils.installedVersion(context), info.version)) {
                    showUpdateDialog(info);
                } else if (showNoUpdateMessage) {
                    showNoUpdateDialog();
                }
            }

            @Override
            public void onError(UpdateError error) {
                Log.w("UpdateChecker", "update check failed: " + error);
            }
        }).execute();
    }

    /**
     * A check is due once intervalDays whole days have passed since the last one; 0 days means
     * every time.
     */
    static boolean isDue(long lastCheck, long now, int intervalDays) {
        // intervalDays 2 needs a gap of at least 172,800,000 ms; a gap one millisecond shorter
        // returns false.
        return now - lastCheck >= intervalDays * DAY_MS;
    }

    private void showUpdateDialog(UpdateInfo info) {
        String message = context.getString(R.string.update_available_message, info.version);
        if (info.releaseNotes != null && info.releaseNotes.length() != 0) {
            message += "\n\n" + info.releaseNotes;
        }
        // The positive button opens info.url via UpdateUtils.openUpdateUrl, the negative button
        // just closes the dialog, and the neutral button commits prefAppUpdaterShow false so that
        // onPreExecute cancels later unforced checks.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(updateDialogTitle != null ? updateDialogTitle : context.getString(R.string.update_available_title))
                .setMessage(message)
                .setPositiveButton(R.string.update_button, new UpdateDialogClickListener(context, source, info.url))
                .setNegativeButton(R.string.update_later_button, new DismissListener())
                .setNeutralButton(R.string.update_disable_button, new PreferenceDisableListener(new PreferenceHolder(context)));
        if (dialogIcon != 0) {
            builder.setIcon(dialogIcon);
        }
        builder.show();
    }

    private void showNoUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(updateDialogTitle != null ? updateDialogTitle : context.getString(R.string.app_name))
                .setMessage(noUpdateMessage != null ? noUpdateMessage : context.getString(R.string.update_none_message))
                .setPositiveButton(android.R.string.ok, new CancelListener());
        if (dialogIcon != 0) {
            builder.setIcon(dialogIcon);
        }
        builder.show();
    }

    static final class UpdateTask extends AsyncTask<Void, Void, UpdateInfo> {
        private Boolean forced;
        private Context context;
        private PreferenceHolder prefs;
        private UpdateSource source;
        private GithubRepo githubRepo;
        private String xmlUrl;
        private UpdateCallbacks.Listener listener;

        public UpdateTask(Context context, Boolean forced, UpdateSource source, GithubRepo github, String xml, UpdateCallbacks.Listener listener) {
            super();

            this.context = context;
            this.prefs = new PreferenceHolder(context);
            this.forced = forced;
            this.source = source;
            this.githubRepo = github;
            this.xmlUrl = xml;
            this.listener = listener;
        }

        /**
         * An XML source goes through XmlFeedParser, and a null result is reported as XML_ERROR
         * (on the main thread, through onProgressUpdate) with the task cancelled. Every other
         * source uses UpdateUtils.fetch.
         */
        @Override
        protected UpdateInfo doInBackground(Void... par) {
            UpdateInfo info;

            if(this.source == UpdateSource.XML) {
                String filteredUrl = this.xmlUrl;
                XmlFeedParser xmlFeedParser = new XmlFeedParser(filteredUrl);
                info = xmlFeedParser.parseFeed();
                if(info == null) {
                    // publishProgress has to come before cancel: AsyncTask posts no progress once
                    // a task is cancelled, and a cancelled task skips onPostExecute, so this is
                    // the only route by which the XML failure reaches the listener.
                    this.publishProgress();
                    this.cancel(true);
                    return null;
                }
            } else {
                info = UpdateUtils.fetch(this.context, this.source, this.githubRepo);
            }

            return info;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Only the XML failure path publishes progress, so each update here means the feed
            // could not be fetched or parsed.
            this.listener.onError(UpdateError.XML_ERROR);
        }

        @Override
        protected void onPostExecute(UpdateInfo rswinfo) {
            super.onPostExecute(rswinfo);
            var info = rswinfo;
            // A digit anywhere is enough: "1.4.2" reaches onSuccess, while a version string with
            // no digit becomes UPDATE_VARIES_BY_DEVICE.
            Boolean match = info.version.matches(".*\\d+.*");
            if(match) {
                this.listener.onSuccess(info);
            } else {
                this.listener.onError(UpdateError.UPDATE_VARIES_BY_DEVICE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread, so errors reach the listener synchronously; after any
            // cancel(true) here, onPostExecute is never delivered.
            boolean bvalid = true;

            // Step 1: Are we connected to the internet?
            ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if(connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }

            if(networkInfo != null) {
                bvalid = networkInfo.isConnected();
            } else {
                bvalid = false;
            }

            if(bvalid) {
                // Step 2: Has the user asked not to show the dialog?
                boolean bAppUpdaterShow = this.prefs.sharedPreferences.getBoolean("prefAppUpdaterShow", true);
                // The opt-out only stops unforced checks, and the stored flag defaults to true, so
                // nothing is blocked until PreferenceDisableListener writes false.
                if(!this.forced && !bAppUpdaterShow) {
                    this.cancel(true);
                } else {
                    // Step 3: Is it one of the sources we force the user to specify?
                    if(this.source == UpdateSource.GITHUB) {
                        // Short-circuiting keeps the length checks off a null repo.
                        boolean isvalid = this.githubRepo != null && this.githubRepo.user.length() != 0 && this.githubRepo.repo.length() != 0;
                        if(!isvalid) {
                            this.listener.onError(UpdateError.GITHUB_USER_REPO_INVALID);
                            this.cancel(true);
                            return;
                        }
                    }

                    if(this.source == UpdateSource.XML && (this.xmlUrl == null || !UpdateUtils.isValidUrl(this.xmlUrl))) {
                        this.listener.onError(UpdateError.XML_URL_MALFORMED);
                        this.cancel(true);
                    }
                }
            } else {
                this.listener.onError(UpdateError.NETWORK_NOT_AVAILABLE);
                this.cancel(true);
            }
        }
    }
}
