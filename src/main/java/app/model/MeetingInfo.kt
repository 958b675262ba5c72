package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson-populated meeting record. Only meetingId, hashcode and meetingLink (also as inviteLink) are readable outside;
 * the private fields are filled by parsing but have no getters.
 */
class MeetingInfo {
    /**
     * Boxed and nullable, so a missing "id" stays null instead of becoming 0.
     */
    @SerializedName("id")
    @Expose
    val meetingId: Int? = null

    @SerializedName("hashcode")
    @Expose
    val hashcode: String? = null

    @SerializedName("linkGenerationCode")
    @Expose
    private val linkGenerationCode: String? = null

    @SerializedName("fromDate")
    @Expose
    private val fromDate: String? = null

    @SerializedName("toDate")
    @Expose
    private val toDate: String? = null

    @SerializedName("vanityName")
    @Expose
    private val vanityName: String? = null

    @SerializedName("isDeleted")
    @Expose
    private val deleted: Boolean? = null

    @SerializedName("isActive")
    @Expose
    private val active: Boolean? = null

    @SerializedName("productId")
    @Expose
    private val productId: Int? = null

    @SerializedName("linkType")
    @Expose
    private val linkType: String? = null

    @SerializedName("name")
    @Expose
    private val name: String? = null

    @SerializedName("duration")
    @Expose
    private val duration: Int? = null

    @SerializedName("agenda")
    @Expose
    private val agenda: String? = null

    @SerializedName("meetingLink")
    @Expose
    val meetingLink: String? = null

    /** The link under the name the meeting screen reads; no field of its own. */
    val inviteLink: String?
        get() = meetingLink

}
