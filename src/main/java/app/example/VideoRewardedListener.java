/*
 * Marker interface with no methods; OfferSdk only checks its listener field for null.
 */
package app.example;

public interface VideoRewardedListener {}
