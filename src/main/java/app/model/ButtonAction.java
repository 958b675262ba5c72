/*
 * Holds a button's name, label and action URL, filled from JSON or through the constructor; only
 * the URL has a getter.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ButtonAction {

    @SerializedName("button_name")
    @Expose
    private String buttonName;
    @SerializedName("button_label")
    @Expose
    private String buttonLabel;
    @SerializedName("action_url")
    @Expose
    private String actionUrl;

    public ButtonAction(String buttonName, String buttonLabel, String actionUrl) {
        super();
        this.buttonName = buttonName;
        this.buttonLabel = buttonLabel;
        this.actionUrl = actionUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }



}
