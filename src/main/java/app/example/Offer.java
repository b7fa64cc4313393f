/*
 * A serializable description of one offer. A single constructor assigns each of its seventeen
 * arguments to the matching public field in declaration order. Dates stay as strings, and the
 * category is a nested Category object.
 */
package app.example;

import java.io.Serializable;
import java.util.ArrayList;

public class Offer implements Serializable {
    /**
     * Simple class name, computed once when the class loads.
     */
    public static final String TAG = Offer.class.getSimpleName();

    public long id;
    public String name;
    public String description;
    public String shortDescription;
    public String url;
    public double rate;
    public double amount;
    public String currency;
    /**
     * Holds the caller's list itself, so later changes to that list show through this offer.
     */
    public ArrayList<String> countries;
    public String platform;
    /**
     * Category is itself Serializable, which serializing an Offer requires.
     */
    public Category category;
    public String startDate;
    public String endDate;
    public String imageUrl;
    public boolean featured;
    public boolean active;
    public String trackingUrl;

    public Offer(long id, String name, String description, String shortDescription, String url, double rate, double amount, String currency, ArrayList<String> countries, String platform, Category category, String startDate, String endDate, String imageUrl, boolean featured, boolean active, String trackingUrl) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.shortDescription = shortDescription;
        this.url = url;
        this.rate = rate;
        this.amount = amount;
        this.currency = currency;
        this.countries = countries;
        this.platform = platform;
        this.category = category;
        this.startDate = startDate;
        this.endDate = endDate;
        this.imageUrl = imageUrl;
        this.featured = featured;
        this.active = active;
        this.trackingUrl = trackingUrl;
    }

}
