/*
 * Holds an error reply's description, error code and message. When its key is absent, message
 * reads "message" and the other two stay null.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErrorResponse implements Serializable {

    @Expose
    @SerializedName("error_description")
    public String errorDescription = null;
    @Expose
    @SerializedName("error")
    public String error = null;
    @Expose
    @SerializedName("message")
    public String message = "message";
}
