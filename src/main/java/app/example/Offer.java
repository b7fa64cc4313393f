package app.example;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable, so every non-transient field type must be too; Category and ArrayList are.
 */
public class Offer implements Serializable {
    public static final String TAG = Offer.class.getSimpleName();

    public long id;
    public String name;
    public String description;
    public String previewUrl;
    public String url;
    public double payout;
    public double amount;
    public String imageUrl;
    public ArrayList<String> countries;
    public String platform;
    public Category category;
    public String device;
    public String callToAction;
    public String videoUrl;
    public boolean cpvAutoRedirect;
    public boolean rvAutoRedirect;
    public String bannerUrl;

    /**
     * countries is stored by reference, so later changes by the caller show through.
     */
    public Offer(long id, String name, String description, String previewUrl, String url, double payout, double amount, String imageUrl, ArrayList<String> countries, String platform, Category category, String device, String callToAction, String videoUrl, boolean cpvAutoRedirect, boolean rvAutoRedirect, String bannerUrl) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.previewUrl = previewUrl;
        this.url = url;
        this.payout = payout;
        this.amount = amount;
        this.imageUrl = imageUrl;
        this.countries = countries;
        this.platform = platform;
        this.category = category;
        this.device = device;
        this.callToAction = callToAction;
        this.videoUrl = videoUrl;
        this.cpvAutoRedirect = cpvAutoRedirect;
        this.rvAutoRedirect = rvAutoRedirect;
        this.bannerUrl = bannerUrl;
    }

}
