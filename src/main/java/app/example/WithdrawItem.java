/*
 * Gson model for one withdrawal entry. Every field, coins included, is a string named after its
 * JSON key and shown as text by the withdraw history list.
 */
package app.example;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class WithdrawItem {
    @SerializedName("updated_date")
    @Expose
    public String updatedDate;
    @SerializedName("coins")
    @Expose
    public String coins;

    @SerializedName("email")
    @Expose
    public String email;

    @SerializedName("status")
    @Expose
    public String status;

    @SerializedName("method")
    @Expose
    public String method;

}
