/*
 * Turns backend offer replies into Offer objects. parseOffers checks the top-level reply for a
 * "response" object or an error description, then runs each entry of response.offers through
 * parseOffer. parseOffer reads every field with a default, builds the nested category with
 * parseCategory and the countries with toStringList, and drops entries without a usable id or
 * name. A malformed entry is logged and skipped and does not fail the whole list. The two static
 * getters read single fields of the same "response" object from raw text.
 */
package app.example;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OfferParser {

    /**
     * Each element is converted with toString, so numbers come out as text: [1, "US"] gives "1"
     * and "US". A null array gives an empty list, never null.
     */
    private static ArrayList<String> toStringList(JSONArray jsonArray) {
        ArrayList<String> resultList = new ArrayList<>();
        if (null == jsonArray) return resultList;

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                resultList.add(jsonArray.get(i).toString());
            } catch (JSONException e) {
                Logger.log(e);
            }
        }
        return resultList;
    }

    public static String getCurrencyName(String json) throws JSONException {
        // Malformed text, or a reply without a "response" object, throws JSONException.
        return new JSONObject(json).getJSONObject("response").optString("currency_name");
    }

    public static int getOffersCount(String json) throws JSONException {
        // A missing or non-numeric offers_count gives 0; a missing "response" throws JSONException.
        return new JSONObject(json).getJSONObject("response").optInt("offers_count");
    }

    private Offer parseOffer(JSONObject offerJson) {
        Offer offer = null;
        try {
            String device = offerJson.optString("device");
            // A missing or non-numeric offer_id becomes -1, which the check below rejects.
            long offerId = offerJson.optLong("offer_id", -1);
            String offerName = offerJson.optString("offer_name");
            String offerDesc = offerJson.optString("offer_desc");
            String previewURL = offerJson.optString("preview_url");
            String offerURL = offerJson.optString("offer_url");
            double payout = offerJson.optDouble("payout", -1);
            double amount = offerJson.optDouble("amount", -1);
            String imageURL = offerJson.optString("image_url");
            ArrayList<String> countries = toStringList(offerJson.optJSONArray("countries"));
            String platform = offerJson.optString("platform");
            String callToAction = offerJson.optString("call_to_action");
            String videoUrl = offerJson.optString("video_url");
            // Only the integer 1 counts as true. A missing key reads as 0 and so gives false.
            boolean cpvAutoRedirect = offerJson.optInt("CPV_auto_redirect") == 1;
            boolean rvAutoRedirect = offerJson.optInt("rv_auto_redirect") == 1;
            String bannerUrl = offerJson.optString("banner_url");
            Category category = parseCategory(offerJson.optJSONObject("category"));

            // This check runs only after every field is read. An entry with offer_id -1 or an
            // empty offer_name returns null and parseOffers skips it. Payout and amount keep -1
            // when absent, and that does not reject the offer.
            if (offerId < 0 || TextUtils.isEmpty(offerName)) return null;

            offer = new Offer(offerId, offerName, offerDesc, previewURL, offerURL, payout,
                    amount, imageURL, countries, platform, category, device, callToAction, videoUrl,
                    cpvAutoRedirect, rvAutoRedirect, bannerUrl);
            Logger.log("Response offer : " + OfferSerializer.serialize(offer));
        } catch (Exception e) {
            Logger.log(e);
        }
        return offer;
    }

    /**
     * Expects the category as a one-entry object whose key is the numeric id and whose value is
     * the name: {"12":"Games"} gives Category(12, "Games"). Only the iterator's first key is read.
     * A non-numeric key throws NumberFormatException, which is logged and gives null.
     */
    private static Category parseCategory(JSONObject categoryJson) {
        if (categoryJson == null) return null;
        long categoryId = -1;
        String categoryName = null;
        try {
            Iterator<String> iterator = categoryJson.keys();
            if (iterator.hasNext()) {
                String key = iterator.next();
                categoryId = Long.parseLong(key);
                categoryName = categoryJson.optString(key);
            }
            if (categoryId < 0 || TextUtils.isEmpty(categoryName)) return null;
            return new Category(categoryId, categoryName);
        } catch (Exception e) {
            Logger.log(e);
        }
        return null;
    }

    public final ArrayList<Offer> parseOffers(JSONObject json) throws ApiException, JSONException {
        ArrayList<Offer> offers = new ArrayList<>();
        // A reply without a response object counts as an error. A non-empty error_desc becomes an
        // ApiException with code 1008; otherwise a JSONException is thrown.
        JSONObject jResponse = JsonUtils.optJsonObject(json, "response");

        if (jResponse == null) {
            String errorDesc = json.optString("error_desc");
            if (!TextUtils.isEmpty(errorDesc))
                throw new ApiException(1008, errorDesc,
                        ApiErrorType.ERROR);
            throw new JSONException("Invalid JSON response");
        }

        JSONArray jOffers = jResponse.optJSONArray("offers");
        // A response with no offers array gives an empty list rather than an error.
        if (jOffers == null) return offers;

        for (int i = 0; i < jOffers.length(); i++) {
            // optJSONObject gives null for a non-object element. parseOffer then fails inside its
            // own try, logs the failure and returns null, so the entry is dropped.
            Offer offer = parseOffer(jOffers.optJSONObject(i));
            if (offer != null) offers.add(offer);
        }
        return offers;
    }

}
