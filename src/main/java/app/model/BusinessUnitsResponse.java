/*
 * Maps a HAL-style JSON reply whose _embedded object holds a disposeReason array. Each
 * DisposeReasonItem carries an identifier, a unique code, the last updater, active and deleted
 * flags, a callEndReason text, a numeric id, its BusinessUnit and a _links.self entry.
 * BusinessUnit has its own _links. SelfLinks and TemplatedLink model that self link with its href
 * and templated flag.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BusinessUnitsResponse implements Serializable {



    /**
     * Null until the _embedded key is present, so readers check it before reaching items.
     */
    @SerializedName("_embedded")
    @Expose
    public DisposeReasonList embedded = null;



    public class BusinessUnit implements Serializable {

        @SerializedName("businessUnitUid")
        @Expose
        public String businessUnitUid;
        @SerializedName("name")
        @Expose
        public String name;
        @SerializedName("_links")
        @Expose
        public SelfLinks links;


    }

    public class DisposeReasonItem implements Serializable {

        @SerializedName("identifier")
        @Expose
        public String identifier;
        @SerializedName("uniqueCode")
        @Expose
        public String uniqueCode;
        @SerializedName("businessUnit")
        @Expose
        public BusinessUnit businessUnit;
        @SerializedName("lastUpdatedBy")
        @Expose
        public String lastUpdatedBy;
        /**
         * Primitive flags read false when their keys are missing.
         */
        @SerializedName("isActive")
        @Expose
        public boolean isActive;
        @SerializedName("isDeleted")
        @Expose
        public boolean isDeleted;
        @SerializedName("callEndReason")
        @Expose
        public String callEndReason;
        @SerializedName("id")
        @Expose
        public int id;
        @SerializedName("_links")
        @Expose
        public SelfLinks links;

    }

    public class DisposeReasonList implements Serializable {

        @SerializedName("disposeReason")
        @Expose
        public ArrayList<DisposeReasonItem> items;

    }

    public class SelfLinks implements Serializable {

        @SerializedName("self")
        @Expose
        public TemplatedLink self;

    }

    public class TemplatedLink implements Serializable {

        @SerializedName("href")
        @Expose
        public String href;
        @SerializedName("templated")
        @Expose
        public boolean templated;

    }
}
