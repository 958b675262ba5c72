/*
 * Holds an endpoint's _links entries: a self link, and an agentMeetingLink that
 * getAgentMeetingLink returns.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EndPointLinks {

    @SerializedName("self")
    @Expose
    private HalLink self;
    @SerializedName("agentMeetingLink")
    @Expose
    private Link agentMeetingLink;

    public Link getAgentMeetingLink() {
        return agentMeetingLink;
    }

}
