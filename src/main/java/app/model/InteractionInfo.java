/*
 * Holds one interaction's identifiers read from JSON: its id and UUID strings, a numeric customer
 * info id and the channel name.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InteractionInfo implements Serializable {

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("interactionUUID")
    public String interactionUuid;
    @Expose
    @SerializedName("customerInfoId")
    public int customerInfoId;
    @Expose
    @SerializedName("channelName")
    public String channelName;

}
