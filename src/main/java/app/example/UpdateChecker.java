package app.example;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

final class UpdateChecker {
    /**
     * Runs one update check in order. onPreExecute validates and may cancel, doInBackground
     * fetches, and onPostExecute reports the version.
     */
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
         * with the task cancelled. Every other source uses UpdateUtils.fetch.
         */
        @Override
        protected UpdateInfo doInBackground(Void... par) {
            UpdateInfo info;

            if(this.source == UpdateSource.XML) {
                String filteredUrl = this.xmlUrl;
                XmlFeedParser xmlFeedParser = new XmlFeedParser(filteredUrl);
                info = xmlFeedParser.parseFeed();
                if(info == null) {
                    this.listener.onError(UpdateError.XML_ERROR);
                    this.cancel(true);
                    return null;
                }
            } else {
                info = UpdateUtils.fetch(this.context, this.source, this.githubRepo);
            }

            return info;
        }

        /**
         * A version containing at least one digit counts as success, e.g. "2.1". A value with no
         * digit, such as a plain word, is reported as UPDATE_VARIES_BY_DEVICE.
         */
        @Override
        protected void onPostExecute(UpdateInfo rswinfo) {
            super.onPostExecute(rswinfo);
            var info = rswinfo;
            Boolean match = info.version.matches(".*\\d+.*");
            if(match) {
                this.listener.onSuccess(info);
            } else {
                this.listener.onError(UpdateError.UPDATE_VARIES_BY_DEVICE);
            }
        }

        /**
         * Each check that fails reports its own error and cancels the task, so the background
         * fetch is skipped.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            boolean bvalid = true;

            // Step 1: Are we connected to the internet?
            ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if(connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }

            // A missing connectivity manager or no active network both count as offline.
            if(networkInfo != null) {
                bvalid = networkInfo.isConnected();
            } else {
                bvalid = false;
            }

            if(bvalid) {
                // Step 2: Has the user asked not to show the dialog?
                boolean bAppUpdaterShow = this.prefs.sharedPreferences.getBoolean("prefAppUpdaterShow", true);
                // The user's opt-out only applies to unforced checks. It cancels the task without
                // calling the listener.
                if(!this.forced && !bAppUpdaterShow) {
                    this.cancel(true);
                } else {
                    // Step 3: Is it one of the sources we force the user to specify?
                    if(this.source == UpdateSource.GITHUB) {
                        // A GitHub source needs a repo object whose user and repo names are both
                        // non-empty.
                        boolean isvalid = this.githubRepo != null && this.githubRepo.user.length() != 0 && this.githubRepo.repo.length() != 0;
                        if(!isvalid) {
                            this.listener.onError(UpdateError.GITHUB_USER_REPO_INVALID);
                            this.cancel(true);
                            return;
                        }
                    }

                    // An XML source needs a URL that UpdateUtils.isValidUrl accepts.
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
