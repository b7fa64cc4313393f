/*
 * Gson wrapper for the referral list reply. data stays null when the JSON lacks that key.
 */
package app.example;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReferralListResponse {

    @SerializedName("data")
    @Expose
    public List<ReferralItem> data = null;

}
