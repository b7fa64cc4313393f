/*
 * Loads an offer list in the background. OfferListTask downloads the given URL through the
 * inherited fetchUrl. OfferParser builds the Offer list and reads the currency name and count from
 * the same body. The currency name and offers, or an ApiException, are delivered to an
 * OfferListListener on the main thread. Every failure becomes an error result rather than a thrown
 * exception. The outer placement is read when a JSON failure is logged, so it should be set before
 * the task runs.
 */
package app.example;

import android.os.AsyncTask;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class OfferListReport extends NetworkTask {

    /**
     * Not copied into the task. The JSON handler reads its value at the moment of failure.
     */
    public WallType placement;

    public final class OfferListTask extends AsyncTask<String, Void, OfferListReport.OfferListTask.OfferListResult> {

        private OfferListListener listener;
        private String requestUrl;
        private String response;

        public OfferListTask(OfferListListener listener) {
            this.listener = listener;
        }

        private OfferListResult loadOffers(String... params) {
            try {
                String requestUrl = params[0];
                // URL and body are stored in fields before parsing so logError can report exactly
                // what was requested and received.
                this.requestUrl = requestUrl;
                String response = fetchUrl(requestUrl);
                this.response = response;
                // The body is parsed as a JSONObject here, and the two static helpers are given
                // the raw string. A JSONException from any of the three produces the 1007
                // no-offers result.
                ArrayList<Offer> offers = new OfferParser().parseOffers(new JSONObject(response));
                String currencyName = OfferParser.getCurrencyName(response);
                int count = OfferParser.getOffersCount(response);

                return new OfferListResult(currencyName, count, offers);
            } catch (UnknownHostException e) {
                return new OfferListResult(ErrorFactory.create(1005, "Connection failed. Please check your internet connection.", ApiErrorType.ERROR));
            } catch (SocketTimeoutException e) {
                return new OfferListResult(ErrorFactory.create(1006, "Connection closed due to timeout. Please check your internet connection.", ApiErrorType.ERROR));
            } catch (JSONException e) {
                WallLauncher.getInstance().logError(placement, this.requestUrl, this.response);

                return new OfferListResult(ErrorFactory.create(1007, "Sorry, there are no offers for your location at the moment, try again later", ApiErrorType.ERROR));
            } catch (ApiException e) {
                return new OfferListResult(e);
            } catch (Exception e) {
                Logger.d(e.getMessage());
                return new OfferListResult(ErrorFactory.create(1000, "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.", ApiErrorType.ERROR));
            }
        }

        @Override
        protected OfferListResult doInBackground(String... params) {
            return loadOffers(params);
        }

        @Override
        protected void onPostExecute(OfferListResult result) {
            if (result.error == null) {
                // count is held in the result but not delivered. The listener receives only the
                // currency name and offers.
                listener.onOffers(result.currencyName, result.offers);
            } else {
                listener.onError(result.error);
            }
        }

        final class OfferListResult {
            ApiException error;
            String currencyName;
            ArrayList<Offer> offers;
            private int count;

            public OfferListResult(String currencyName, int count, ArrayList<Offer> offers) {
                this.currencyName = currencyName;
                this.count = count;
                this.offers = offers;
            }

            public OfferListResult(ApiException error) {
                this.error = error;
            }
        }
    }

    public interface OfferListListener {
        void onOffers(String currencyName, ArrayList<Offer> offers);

        void onError(ApiException e);
    }
}
