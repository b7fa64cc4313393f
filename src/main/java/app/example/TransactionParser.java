package app.example;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class that processes the JSONOBject returned from parsing the response string
 * from the API request URL into a list of transaction history results
 */
public final class TransactionParser {

    /**
     * parses the JSON return from the transaction history API call & returns a list
     * of transaction history results
     * @param jsonObject JSONObject returned from transaction history API call
     * @return list of Transactions that is empty if no transactions exist
     */
    public ArrayList<Transaction> parseTransactions(JSONObject jsonObject) {
        // Never returns null. Any exception is logged, and the transactions parsed up to that
        // point are returned.
        ArrayList<Transaction> resultList = new ArrayList<Transaction>();
        try {
            JSONArray resultArray = JsonUtils.optJsonObject(jsonObject, "response")
                    .optJSONArray("results");
            if (resultArray != null) {
                for (int i = 0; i < resultArray.length(); i++) {
                    // optJSONObject gives null for an entry that is not an object.
                    // parseTransaction then fails inside its try, logs, and returns null, so that
                    // entry is skipped.
                    Transaction transaction = parseTransaction(resultArray.optJSONObject(i));
                    if(transaction != null) resultList.add(transaction);
                }
            }
        } catch (Exception exception) {
            Logger.d(exception);
        }
        return resultList;
    }

    /**
     * parses each individual transaction from the transactions JSONArray
     * @param transaction JSONObject of a single transaction
     * @return Transaction instance with mapped transaction values, or null
     */
    private static Transaction parseTransaction(JSONObject transaction) {
        try {
            String offerName = transaction.optString("offer_name");
            String clickStatus = transaction.optString("click_status");
            // -1 marks a missing or non-numeric default_payout, while amount falls back to NaN.
            double payout = transaction.optDouble("default_payout", -1);
            String date = transaction.optString("timestamp");
            long offerId = transaction.optLong("offer_id");
            String secToken = transaction.optString("sec_token");
            double amount = transaction.optDouble("amount");

            // Entries without an offer_name are dropped rather than returned with blank fields.
            if(!TextUtils.isEmpty(offerName)) {
                Date parsedDate = DateFormatter.parse(date);
                return new Transaction(date, offerName, payout, clickStatus,
                        parsedDate, offerId, secToken, amount);
            }
        } catch (Exception exception) {
            Logger.d(exception);
        }
        return null;
    }
}
