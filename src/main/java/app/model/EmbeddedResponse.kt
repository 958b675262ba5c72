/*
 * Top-level Gson target whose "_embedded" object is parsed into EmbeddedProducts.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EmbeddedResponse {
    @SerializedName("_embedded")
    @Expose
    val embedded: EmbeddedProducts? = null
}
