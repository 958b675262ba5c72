/*
 * Holds one configurable form field read from JSON, with its name, label, type, length limits,
 * order and flags, plus client-side state for options and selections. getFieldNameValue turns a
 * null value into an empty string. toString prints every JSON-mapped field but none of the
 * client-side ones.
 */
package app.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Field {

    /**
     * ObjectIdentifier has no toString, so toString shows this in default object form.
     */
    @SerializedName("_id")
    @Expose
    private ObjectIdentifier id;
    @SerializedName("fieldMasterSupportId")
    @Expose
    private Integer fieldMasterSupportId;
    @SerializedName("fieldName")
    @Expose
    private String fieldName;
    @SerializedName("fieldLabel")
    @Expose
    private String fieldLabel;
    @SerializedName("fieldMaxLength")
    @Expose
    private Integer fieldMaxLength;
    @SerializedName("fieldOrder")
    @Expose
    private Integer fieldOrder;
    @SerializedName("fieldType")
    @Expose
    private String fieldType;
    @SerializedName("screenName")
    @Expose
    private String screenName;
    @SerializedName("businessUnitId")
    @Expose
    private Integer businessUnitId;

    /**
     * Boxed Integer and Boolean fields stay null when their keys are missing, so callers that
     * unbox getIsDefault, getIsMandatory or getFieldMaxLength need a null check.
     */
    @SerializedName("isDefault")
    @Expose
    private Boolean isDefault;
    /**
     * Starts as an empty string, but a JSON null still overwrites it; the getter covers that case.
     */
    @SerializedName("fieldNameValue")
    @Expose
    private String fieldNameValue = "";
    @SerializedName("isDelete")
    @Expose
    private Boolean isDelete;
    @SerializedName("status")
    @Expose
    private Boolean status;
    /**
     * Bound to the JSON key spelled lenght. Being volatile, a write from one thread is seen by
     * reads on another.
     */
    @SerializedName("lenght")
    @Expose
    private volatile int length = 0;
    @SerializedName("isMandatory")
    @Expose
    private Boolean isMandatory;
    /**
     * Kept as a raw JsonElement, so it can hold an array, object or primitive without a fixed
     * type.
     */
    @SerializedName("multiSelectValues")
    @Expose
    private JsonElement multiSelectValues;
    public JsonElement jsonValue;

    @SerializedName("isMultiSelect")
    @Expose
    private boolean isMultiSelect;

    public String getFieldLabel() {
        return fieldLabel;
    }

    public Integer getFieldMaxLength() {
        return fieldMaxLength;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFieldNameValue() {
        // Example: JSON "fieldNameValue": null sets the field to null, and this returns "".
        String value = fieldNameValue;
        return value == null ? "" : value;
    }

    public void setFieldNameValue(String fieldNameValue) {
        this.fieldNameValue = fieldNameValue;
    }

    public String getFieldType() {
        return fieldType;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public Boolean getIsMandatory() {
        return isMandatory;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public JsonElement getMultiSelectValues() {
        return this.multiSelectValues;
    }



    /**
     * Client-side state that starts as an empty list, 0, an empty list and FALSE on each new
     * instance.
     */
    public ArrayList<LabeledValue> options = new ArrayList<>();
    public int index=0;

    public List<String> selectedValues = new ArrayList<>();
    public void setFieldOrder(Integer fieldOrder) {
        this.fieldOrder = fieldOrder;
    }
    public Boolean isSelected = Boolean.FALSE;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Field{");
        sb.append("fieldNameValue='").append(fieldNameValue).append('\'');
        sb.append(", lenght=").append(length);
        sb.append(", id=").append(id);
        sb.append(", fieldMasterSupportId=").append(fieldMasterSupportId);
        sb.append(", fieldName='").append(fieldName).append('\'');
        sb.append(", fieldLabel='").append(fieldLabel).append('\'');
        sb.append(", fieldMaxLength=").append(fieldMaxLength);
        sb.append(", fieldOrder=").append(fieldOrder);
        sb.append(", fieldType='").append(fieldType).append('\'');
        sb.append(", screenName='").append(screenName).append('\'');
        sb.append(", businessUnitId=").append(businessUnitId);
        sb.append(", isDefault=").append(isDefault);
        sb.append(", isDelete=").append(isDelete);
        sb.append(", status=").append(status);
        sb.append(", isMandatory=").append(isMandatory);
        sb.append(", multiSelectValues=").append(multiSelectValues);
        sb.append(", isMultiSelect=").append(isMultiSelect);
        sb.append('}');
        return sb.toString();
    }
}
