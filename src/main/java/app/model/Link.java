/*
 * Holds one href read from JSON and returns it from getHref.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Link {

    @SerializedName("href")
    @Expose
    private String href;

    public String getHref() {
        return href;
    }


}
