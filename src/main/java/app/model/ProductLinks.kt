/*
 * Holds the parsed "self" entry of a product's "_links" object.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProductLinks {
    @SerializedName("self")
    @Expose
    private val selfLink: LinkRef? = null

}
