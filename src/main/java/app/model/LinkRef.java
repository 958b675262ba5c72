/*
 * Holds one href read from JSON, with no getter or setter.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LinkRef {

    @SerializedName("href")
    @Expose
    private String href;

}
