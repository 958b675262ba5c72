/*
 * Holds call statistics read from JSON: a status, the total call count, shift, online and handling
 * times kept as strings, percentages as strings, and error and message fields.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CallStats implements Serializable {

    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("totalCalls")
    public int totalCalls;
    @Expose
    @SerializedName("shiftHours")
    public String shiftHours;
    @Expose
    @SerializedName("onlineTime")
    public String onlineTime;
    @Expose
    @SerializedName("averageHandleTime")
    public String averageHandleTime;
    @Expose
    @SerializedName("avgAcwTime")
    public String avgAcwTime;
    @Expose
    @SerializedName("timestamp")
    public String timestamp;
    @Expose
    @SerializedName("path")
    public String path;
    @Expose
    @SerializedName("error")
    public String error = null;
    @Expose
    @SerializedName("message")
    public String message = null;
    /**
     * When these keys are missing, occupancy reads "0%" and busy reads an empty string, while
     * error and message stay null.
     */
    @Expose
    @SerializedName("occupancyPercentage")
    public String occupancyPercentage = "0%";
    @Expose
    @SerializedName("busyPercentage")
    public String busyPercentage = "";
}
