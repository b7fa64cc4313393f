/*
 * Requests a user's currency name and transaction history. requestUserInfo calls the inherited
 * cancel, records the placement and validates the credentials it is given. It then builds the
 * userinfo URL and starts a UserInfoTask held in the inherited task field. The task downloads the
 * URL through fetchUrl, reads currency_name from the response object and has TransactionParser
 * build the Transaction list. Both, or an ApiException, go to a UserInfoListener on the main
 * thread.
 */
package app.example;

import android.net.Uri;
import android.os.AsyncTask;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoReport extends NetworkTask {
     WallType placement;

    public final void requestUserInfo(UserInfoListener listener, String appId, String secretKey, String userId, WallType placement) throws ApiException {
        // Runs before placement and task are replaced for the new request.
        cancel();
        this.placement = placement;
        // Throws ApiException to the caller directly, before any task exists. Note that
        // validateConfig takes key, app id and user id, a different order from this method's
        // parameters.
        SdkConfig.validateConfig(secretKey, appId, userId);

        Uri.Builder builder = new Uri.Builder();
        builder.scheme("https")
                .authority("www.rewardhub.example")
                .appendPath("api")
                .appendPath("userinfo")
                .appendQueryParameter("secretkey", secretKey)
                .appendQueryParameter("USER_ID", userId)
                .appendQueryParameter("appid", appId);
        String requestUrl = builder.build().toString();

        // Stored in the inherited task field before execute starts it.
        task = new UserInfoTask(listener);
        ((UserInfoTask) task).execute(requestUrl);
    }

    public final class UserInfoTask extends AsyncTask<String, Void, UserInfoReport.UserInfoTask.UserInfoResult> {

        private UserInfoListener listener;
        private String requestUrl;
        private String response;

        public UserInfoTask(UserInfoListener listener) {
            this.listener = listener;
        }

        private UserInfoResult fetchUserInfo(String... params) {
            try {
                String requestUrl = params[0];
                // URL and body go into fields before parsing so a JSONException can log them.
                this.requestUrl = requestUrl;
                String response = fetchUrl(requestUrl);
                this.response = response;
                TransactionParser transactionParser = new TransactionParser();
                // The body is parsed into a JSONObject twice: once here for currency_name and once
                // by TransactionParser. optString yields an empty value when currency_name is
                // absent.
                String currencyName = JsonUtils.optJsonObject(new JSONObject(response), "response").optString("currency_name");
                ArrayList<Transaction> transactions = transactionParser.parseTransactions(new JSONObject(response));

                return new UserInfoResult(currencyName, transactions);
            } catch (UnknownHostException e) {
                return new UserInfoResult(ErrorFactory.create(1005, "Connection failed. Please check your internet connection.", ApiErrorType.ERROR));
            } catch (SocketTimeoutException e) {
                return new UserInfoResult(ErrorFactory.create(1006, "Connection closed due to timeout. Please check your internet connection.", ApiErrorType.ERROR));
            } catch (JSONException e) {
                // placement is the outer field set by requestUserInfo. A later call that changes
                // it before this handler runs changes what is logged.
                WallLauncher.getInstance().logError(placement, this.requestUrl, this.response);

                return new UserInfoResult(ErrorFactory.create(1007, "The request did not succeed, unable to parse the response", ApiErrorType.ERROR));
            } catch (Exception e) {
                Logger.d(e.getMessage());
                return new UserInfoResult(ErrorFactory.create(1000, "Sorry, something went wrong. We've been notified about this issue and we'll take a look at it shortly.", ApiErrorType.ERROR));
            }
        }

        @Override
        protected UserInfoResult doInBackground(String... params) {
            return fetchUserInfo(params);
        }

        @Override
        protected void onPostExecute(UserInfoResult result) {
            if (result.error == null) {
                listener.onUserInfo(result.currencyName, result.transactions);
            } else {
                listener.onError(result.error);
            }
        }

        /**
         * Holds either the currency name and transactions or an error. onPostExecute treats a null
         * error as success.
         */
        public final class UserInfoResult {
            ApiException error;
            String currencyName;
            ArrayList<Transaction> transactions;

            public UserInfoResult(String currencyName, ArrayList<Transaction> transactions) {
                this.currencyName = currencyName;
                this.transactions = transactions;
            }

            public UserInfoResult(ApiException error) {
                this.error = error;
            }
        }
    }

    public interface UserInfoListener {
        void onUserInfo(String currencyName, ArrayList<Transaction> transactions);

        void onError(ApiException e);
    }

}
