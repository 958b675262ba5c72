/*
 * Gson target that holds the product list read from the JSON key "product".
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EmbeddedProducts {
    @SerializedName("product")
    @Expose
    val products: List<Product>? = null
}
