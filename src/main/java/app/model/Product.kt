/*
 * Gson-populated product. Only its name and numeric id can be read from outside; the unique code
 * and the "_links" object are parsed into private fields.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Product {
    @SerializedName("productUniqueCode")
    @Expose
    private val productUniqueCode: String? = null

    @SerializedName("name")
    @Expose
    val name: String? = null

    @SerializedName("id")
    @Expose
    val productId: Int? = null

    @SerializedName("_links")
    @Expose
    private val links: ProductLinks? = null

}
