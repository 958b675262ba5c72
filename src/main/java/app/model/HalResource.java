/*
 * Gson model whose JSON _embedded object is read into InteractionEndPoints and returned by
 * getEmbedded.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HalResource {

    @SerializedName("_embedded")
    @Expose
    private InteractionEndPoints _embedded;

    public InteractionEndPoints getEmbedded() {
        return _embedded;
    }

}
