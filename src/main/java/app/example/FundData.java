/*
 * Gson model for the fund payload: the amounts, user count and date stay strings, isDidTask is a
 * nullable Integer, and each history element maps to CharityEntry.
 */
package app.example;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class FundData implements Serializable{
    @Expose
    @SerializedName(value = "total_fund")
    public String totalFund;

    @Expose
    @SerializedName(value = "active_user")
    public String activeUser;

    @Expose
    @SerializedName(value = "is_did_task")
    public Integer isDidTask;

    @Expose
    @SerializedName(value = "date")
    public String date;

    @Expose
    @SerializedName(value = "cherity_history")
    public List<CharityEntry> charityHistory;
}
