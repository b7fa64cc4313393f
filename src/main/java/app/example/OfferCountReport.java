/*
 * Fetches an offers feed from a given URL in the background and reports how many offers it lists.
 * OfferCountTask downloads through the inherited fetchUrl and has OfferParser read the currency
 * name and count from the body. It hands the count, or an ApiException, to an OfferCountListener
 * on the main thread. Failures are wrapped in an OfferCountResult instead of thrown, and a JSON
 * failure is also logged under OFFER_WALL with the URL and body.
 */
package app.example;

import android.os.AsyncTask;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

public final class OfferCountReport extends NetworkTask {

    public final class OfferCountTask extends AsyncTask<String, Void, OfferCountReport.OfferCountTask.OfferCountResult> {

        private OfferCountListener listener;
        private String requestUrl;
        private String response;

        public OfferCountTask(OfferCountListener listener) {
            this.listener = listener;
        }

        private OfferCountResult fetchCount(String... params) {
            try {
                // Keeps the ApiException handler below reachable
                if (false) throw (ApiException) null;
                // Only params[0] is read. It is saved to the field before the download so a JSON
                // failure can log it.
                String requestUrl = params[0];
                this.requestUrl = requestUrl;
                String response = fetchUrl(requestUrl);
                // Saved before parsing so the JSON handler logs the exact body that failed.
                this.response = response;
                // Both parser calls read the same body. A JSONException from either gives the 1007
                // no-offers result rather than a connection error.
                String currencyName = OfferParser.getCurrencyName(response);
                int count = OfferParser.getOffersCount(response);

                return new OfferCountResult(currencyName, count);
            } catch (UnknownHostException e) {
                return new OfferCountResult(ErrorFactory.create(1005, "Connection failed. Please check your internet connection.", ApiErrorType.ERROR));
            } catch (SocketTimeoutException e) {
                return new OfferCountResult(ErrorFactory.create(1006, "Connection closed due to timeout. Please check your internet connection.", ApiErrorType.ERROR));
            } catch (JSONException e) {
                WallLauncher.getInstance().logError(WallType.OFFER_WALL, this.requestUrl, this.response);

                return new OfferCountResult(ErrorFactory.create(1007, "Sorry, there are no offers for your location at the moment, try again later", ApiErrorType.ERROR));
            } catch (ApiException e) {
                // Any ApiException raised in the try block reaches the listener unchanged rather
                // than rewrapped.
                return new OfferCountResult(e);
            } catch (Exception e) {
                Logger.d(e.getMessage());
                return new OfferCountResult(ErrorFactory.create(1000, "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.", ApiErrorType.ERROR));
            }
        }

        @Override
        protected OfferCountResult doInBackground(String... params) {
            return fetchCount(params);
        }

        @Override
        protected void onPostExecute(OfferCountResult result) {
            if (result.error == null) {
                // currencyName is kept in the result, but only the count reaches the listener.
                listener.onCount(result.count);
            } else {
                listener.onError(result.error);
            }
        }

        final class OfferCountResult {
            ApiException error;
            int count;
            private String currencyName;

            public OfferCountResult(String currencyName, int count) {
                this.currencyName = currencyName;
                this.count = count;
            }

            public OfferCountResult(ApiException error) {
                this.error = error;
            }
        }
    }

    public interface OfferCountListener {
        void onCount(int count);

        void onError(ApiException e);
    }
}
