/*
 * Holds a generic API status reply read from JSON: message, timestamp and status text, with
 * success kept as a string rather than a boolean.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiStatus implements Serializable {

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
    public String success;
}
