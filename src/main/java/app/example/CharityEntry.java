/*
 * Gson model for one history entry: the detail, amount and creation date, all kept as raw JSON
 * strings and never parsed.
 */
package app.example;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class CharityEntry implements Serializable{
    @Expose
    @SerializedName(value = "detail")
    public String detail;

    @Expose
    @SerializedName(value = "amount")
    public String amount;

    @Expose
    @SerializedName(value = "created_date")
    public String createdDate;

}
