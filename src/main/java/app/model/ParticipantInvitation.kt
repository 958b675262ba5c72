/*
 * Gson-populated invitation record. Only the id, the unique link code and the invitation URL can
 * be read from outside; the other parsed fields stay private and have no getters.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ParticipantInvitation {
    @SerializedName("id")
    @Expose
    val invitationId = 0

    @SerializedName("linkUniqueCode")
    @Expose
    val linkUniqueCode: String? = null

    @SerializedName("invitationUrl")
    @Expose
    val invitationUrl: String? = null

    @SerializedName("linkGeneratedFrom")
    @Expose
    private val linkGeneratedFrom: String? = null

    @SerializedName("participantName")
    @Expose
    private val participantName: String? = null

    @SerializedName("messageForParticipant")
    @Expose
    private val messageForParticipant: String? = null

}
