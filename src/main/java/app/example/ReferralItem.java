/*
 * Gson model for one referral entry. Name, email and earning all arrive as strings and are shown
 * as text.
 */
package app.example;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ReferralItem {
    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("email")
    @Expose
    public String email;
    @SerializedName("earning")
    @Expose
    public String earning;

}
