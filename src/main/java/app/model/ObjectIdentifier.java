/*
 * Holds the parts of a JSON _id object: timestamp, machine and process identifiers, counter and
 * date text. It has no accessors and no toString of its own.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ObjectIdentifier {

    @SerializedName("timestamp")
    @Expose
    private int timestamp;
    @SerializedName("machineIdentifier")
    @Expose
    private int machineIdentifier;
    @SerializedName("processIdentifier")
    @Expose
    private int processIdentifier;
    @SerializedName("counter")
    @Expose
    private int counter;
    @SerializedName("date")
    @Expose
    private String date;

}
