/*
 * Gson model for one coin history entry. All three values arrive and stay as strings, which the
 * coin list binds straight to text views.
 */
package app.example;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class CoinListItem {
    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("coins")
    @Expose
    public String coins;
    @SerializedName("created_date")
    @Expose
    public String createdDate;

}
