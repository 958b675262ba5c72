/*
 * Maps one session activity record. It holds a numeric id, start time text, activity duration and
 * call count as ints, a status string, and a _links.self.href link held in the nested SessionLinks
 * and SessionLink types.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SessionActivity implements Serializable {

    @Expose
    @SerializedName("id")
    public int id;
    @Expose
    @SerializedName("startDateTime")
    public String startDateTime;
    @Expose
    @SerializedName("_links")
    public SessionLinks links;
    /**
     * Primitive ints read 0 when their keys are absent.
     */
    @Expose
    @SerializedName("activityDuration")
    public int activityDuration;
    @Expose
    @SerializedName("callReceivedDialled")
    public int callReceivedDialled;
    @Expose
    @SerializedName("sessionActivityStatus")
    public String sessionActivityStatus;


    public class SessionLink implements Serializable {

        @SerializedName("href")
        @Expose
        public String href;

    }

    public class SessionLinks implements Serializable {

        @SerializedName("self")
        @Expose
        public SessionLink self;

    }
}
