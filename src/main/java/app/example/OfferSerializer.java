/*
 * Turns an Offer into JSON with a new default Gson made per call.
 */
package app.example;

import com.google.gson.Gson;

public final class OfferSerializer {

    public static String serialize(Offer offer) {
        return new Gson().toJson(offer);
    }
}
