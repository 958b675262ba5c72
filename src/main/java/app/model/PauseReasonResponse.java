/*
 * Maps a reply whose _embedded.reason array lists pause reasons, each with its text, identifier,
 * unique code, active flag and _links.self.href. toString on the outer, embedded and reason types
 * chains down the tree, so printing the response shows every reason. The two link types have no
 * toString and print in default form.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PauseReasonResponse implements Serializable {



    /**
     * Stays null when _embedded is absent, and toString then prints embedded=null.
     */
    @SerializedName("_embedded")
    @Expose
    public ReasonEmbedded embedded = null;

    @Override
    public String toString() {
        // The header is a fixed label, not the class name.
        final StringBuilder sb = new StringBuilder("GetPauseReasonModel{");
        sb.append("embedded=").append(embedded);
        sb.append('}');
        return sb.toString();
    }


    public class PauseReason implements Serializable {

        @SerializedName("reason")
        @Expose
        public String reason;
        @SerializedName("identifier")
        @Expose
        public String identifier;
        @SerializedName("uniqueCode")
        @Expose
        public String uniqueCode;
        @SerializedName("isActive")
        @Expose
        public boolean isActive;
        @SerializedName("_links")
        @Expose
        public ReasonLinks links;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Reason_class{");
            sb.append("reason='").append(reason).append('\'');
            sb.append(", identifier='").append(identifier).append('\'');
            sb.append(", uniqueCode='").append(uniqueCode).append('\'');
            sb.append(", isActive=").append(isActive);
            sb.append(", links=").append(links);
            sb.append('}');
            return sb.toString();
        }


    }

    public class ReasonEmbedded implements Serializable {

        @SerializedName("reason")
        @Expose
        public ArrayList<PauseReason> reasons;

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Embedded_model{");
            sb.append("reason=").append(reasons);
            sb.append('}');
            return sb.toString();
        }


    }

    public class ReasonLinks implements Serializable {

        @SerializedName("self")
        @Expose
        public ReasonSelfLink self;



    }

    public class ReasonSelfLink implements Serializable {

        @SerializedName("href")
        @Expose
        public String href;

    }
}
