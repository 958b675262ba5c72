/*
 * Holds one category of form fields read from JSON, with its business unit and the Field list
 * returned by getFields.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class FieldCategory implements Serializable {

    /**
     * Typed as Object, so Gson fills it with a generic form of whatever JSON appears, such as a
     * map or a Double.
     */
    @Expose
    @SerializedName("_id")
    private Object customFieldMappingId;
    @Expose
    @SerializedName("fieldCategory")
    private String fieldCategory;
    @Expose
    @SerializedName("customFieldMappingId")
    private Object customFieldMappingIdValue;

    @Expose
    @SerializedName("businessUnitId")
    private Integer businessUnitId;
    /**
     * Null when the key is missing, so getFields can return null.
     */
    @Expose
    @SerializedName("fields")
    private ArrayList<Field> fields = null;


    /**
     * @return The fields
     */
    public ArrayList<Field> getFields() {
        return fields;
    }


}
