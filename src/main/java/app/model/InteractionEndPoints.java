/*
 * Wraps a list of InteractionEndPoint entries read from JSON.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InteractionEndPoints {

    /**
     * Two keys map to separate lists. The getter returns only the interactionEndPoint list, which
     * starts empty, so it is not null when that key is absent.
     */
    @SerializedName("interactionEndPointses")
    @Expose
    private List<InteractionEndPoint> interactionEndPointses = null;
    @SerializedName("interactionEndPoint")
    @Expose
    private List<InteractionEndPoint> interactionEndPoints = new ArrayList<InteractionEndPoint>();

    /**
     *
     * @return
     * The interactionEndPoints
     */
    public List<InteractionEndPoint> getInteractionEndPoints() {
        return interactionEndPoints;
    }

}
