/*
 * Fetches a credits balance in the background. CreditsTask takes a request URL, downloads it
 * through the inherited fetchUrl, reads new_amount and total_amount from the first entry of
 * response.results, and hands them or an ApiException to a CreditsListener on the main thread.
 * Every failure becomes a CreditsResult carrying an error instead of being thrown, so
 * onPostExecute only checks whether error is null. A JSON parse failure also reports the URL, the
 * raw body and the outer placement through WallLauncher.logError, so placement should be set
 * before the task runs.
 */
package app.example;

import android.os.AsyncTask;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CreditsReport extends NetworkTask {

    /**
     * Read by the task's JSON handler at the moment of failure, not copied into the task, so a
     * value changed while the task runs is what gets logged.
     */
    public WallType placement;

    public final class CreditsTask extends AsyncTask<String, Void, CreditsReport.CreditsTask.CreditsResult> {

        private CreditsListener listener;
        private String requestUrl;
        private String response;

        public CreditsTask(CreditsListener listener) {
            this.listener = listener;
        }

        private CreditsResult fetchCredits(String... params) {
            try {
                // Keeps the ApiException handler below reachable
                if (false) throw (ApiException) null;
                // Only params[0] is read. An empty argument list throws
                // ArrayIndexOutOfBoundsException, which ends in the generic code 1000 result.
                String requestUrl = params[0];
                this.requestUrl = requestUrl;
                // Kept in the field rather than a local so the JSON handler can log the body that
                // failed to parse.
                response = fetchUrl(requestUrl);
                double newAmount;
                double totalAmount;

                JSONObject responseData = JsonUtils.optJsonObject(new JSONObject(response), "response");
                JSONArray result = responseData.optJSONArray("results");
                ArrayList<Double> creditPair = new ArrayList<>();
                // optJSONArray gives null when results is absent, so that reply fails with a
                // NullPointerException in the generic 1000 handler, not the JSON one.
                JSONObject object = result.optJSONObject(0);
                // optDouble returns NaN for a missing or non-numeric field, so such a reply is
                // still delivered through onCredits.
                creditPair.add(object.optDouble("new_amount"));
                creditPair.add(object.optDouble("total_amount"));
                newAmount = creditPair.get(0);
                totalAmount = creditPair.get(1);

                return new CreditsResult(newAmount, totalAmount);
            } catch (UnknownHostException e) {
                return new CreditsResult(ErrorFactory.create(1005, "Connection failed. Please check your internet connection.", ApiErrorType.ERROR));
            } catch (SocketTimeoutException e) {
                return new CreditsResult(ErrorFactory.create(1006, "Connection closed due to timeout. Please check your internet connection.", ApiErrorType.ERROR));
            } catch (JSONException e) {
                WallLauncher.getInstance().logError(placement, requestUrl, response);

                return new CreditsResult(ErrorFactory.create(1007, "Sorry,  data about credits not found", ApiErrorType.ERROR));
            } catch (ApiException e) {
                return new CreditsResult(e);
            } catch (Exception e) {
                Logger.d(e.getMessage());
                return new CreditsResult(ErrorFactory.create(1000, "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.", ApiErrorType.ERROR));
            }
        }

        @Override
        protected CreditsResult doInBackground(String... params) {
            return fetchCredits(params);
        }

        @Override
        protected void onPostExecute(CreditsResult result) {
            // Runs on the main thread. A null error means the two-amount constructor built the
            // result.
            if (result.error == null) {
                listener.onCredits(result.newAmount, result.totalAmount);
            } else {
                listener.onError(result.error);
            }
        }

        /**
         * Holds either the two amounts or an error. The error constructor leaves both amounts at
         * 0.0.
         */
        final class CreditsResult {
            double newAmount;
            double totalAmount;
            ApiException error;

            public CreditsResult(double newAmount, double totalAmount) {
                this.newAmount = newAmount;
                this.totalAmount = totalAmount;
            }

            public CreditsResult(ApiException error) {
                this.error = error;
            }
        }
    }

    public interface CreditsListener {
        void onCredits(double newAmount, double totalAmount);

        void onError(ApiException e);
    }
}
