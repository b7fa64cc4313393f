/*
 * Top-level Gson envelope: a status string plus the FundData payload under the "data" key.
 */
package app.example;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FundResponse implements Serializable{
    @Expose
    @SerializedName(value = "status")
    public String status;

    @Expose
    @SerializedName(value = "data")
    public FundData data;
}
