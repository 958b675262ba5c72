/*
 * Holds a status reply read from JSON: message, timestamp and status text, with success parsed as
 * a boolean that reads false when absent.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StatusResponse implements Serializable {

    @Expose
    @SerializedName("message")
    public String message;

    @Expose
    @SerializedName("timestamp")
    public String timestamp;

    @Expose
    @SerializedName("status")
    public String status;

    @Expose
    @SerializedName("success")
    public boolean success;
}
