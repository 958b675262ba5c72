package app.net;

import app.model.ApiStatus;
import app.model.AuthToken;
import app.model.BusinessUnitsResponse;
import app.model.CallStats;
import app.model.EmbeddedResponse;
import app.model.FieldCategory;
import app.model.HalResource;
import app.model.InteractionInfo;
import app.model.MeetingInfo;
import app.model.ParticipantInvitation;
import app.model.PauseReasonResponse;
import app.model.SessionActivity;
import app.model.StatusResponse;
import app.model.UserProfile;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * The app's REST endpoints. The number before each method is the request id its callers give
 * ApiResponseCallback. Paths are relative to the base address (R.string.api_base_url); methods
 * taking a @Url get a path or an href the caller built (an href from a reply is absolute).
 * Replies a caller only logs or ignores are read as Object.
 */
public interface ApiService {
    /**
     * The login path: the only request ApiClient sends without the token.
     */
    String LOGIN_PATH = "oauth/token";

    /* 101: password login; the reply carries the token that ApiClient sends with every other call. */
    @FormUrlEncoded
    @POST(LOGIN_PATH)
    Call<AuthToken> login(@FieldMap Map<String, String> credentials);

    /* 102 */
    @GET("api/v1/assist/agent/stats")
    Call<CallStats> getAgentStats();

    /* 103: READY; the reply's self href is stored as AGENT_SELF_HREF. */
    @POST("api/v1/assist/sessionActivity")
    Call<SessionActivity> updateAgentStatus(@Body Map<String, Object> status);

    /* 104: pause with a reason, sent to AGENT_SELF_HREF. */
    @PATCH
    Call<SessionActivity> updatePauseReason(@Url String selfHref, @Body Map<String, Object> body);

    /* 105 */
    @GET("api/v1/assist/reason")
    Call<PauseReasonResponse> getPauseReasons();

    /* 106 */
    @POST("api/v1/assist/logout")
    Call<Object> logout();

    /* 107: change password (form fields username, oldPassword, password). */
    @FormUrlEncoded
    @POST
    Call<ApiStatus> postFormDynamic(@Url String url, @FieldMap Map<String, String> fields);

    /* 108 */
    @GET("api/v1/assist/user/me")
    Call<UserProfile> getUserProfile();

    /* 109 */
    @PATCH
    Call<Object> postDynamicUserProfile(@Url String url, @Body Map<String, String> body);

    /* 110: profile photo, multipart part "file". */
    @Multipart
    @POST("api/v1/assist/user/image")
    Call<Object> uploadUserProfile(@Part MultipartBody.Part file);

    /* 111 */
    @GET("api/v1/assist/disposeReason?type=AGENT")
    Call<BusinessUnitsResponse> getAgentDisposeReasons();

    /* 112 */
    @GET("api/v1/assist/disposeReason?type=CUSTOMER")
    Call<BusinessUnitsResponse> getCustomerDisposeReasons();

    /* 113: accept an interaction (/api/v1/assist/interaction/{callId}). */
    @PATCH
    Call<InteractionInfo> updateInteraction(@Url String url, @Body Map<String, Object> body);

    /* 113, from the call screen. */
    @PATCH
    Call<InteractionInfo> postDynamicBusinessUnit(@Url String url, @Body Map<String, Object> body);

    /* 114: agent remark with the dispose reason. */
    @PATCH
    Call<Object> postDynamicRequest(@Url String url, @Body Map<String, String> body);

    /* 115: disposed by the agent. */
    @PATCH
    Call<Object> postDynamicAction(@Url String url, @Body Map<String, Object> body);

    /* 116: custom fields of the business unit. */
    @GET
    Call<ArrayList<FieldCategory>> getDynamicList(@Url String url);

    /* 117: customer info. */
    @PATCH
    Call<Object> postUrlWithJsonBody(@Url String url, @Body Map<String, Object> body);

    /* 119: an action button's action_url. */
    @POST
    Call<Object> postInteraction(@Url String actionUrl, @Body Map<String, Object> body);

    /* 120 */
    @POST("api/v1/assist/stream")
    Call<Object> postStreamId(@Body Map<String, Object> body);

    /* 121: auto-dispose. */
    @PATCH
    Call<Object> postDynamicSession(@Url String url, @Body Map<String, Object> body);

    /* 122: one line of the interaction log. */
    @POST("api/v1/assist/interactionLog")
    Call<Object> postLog(@Body Map<String, Object> body);

    /* 123 */
    @GET("api/v1/assist/product")
    Call<EmbeddedResponse> getAgentProducts();

    /* 124: create a meeting. */
    @POST("api/v1/assist/interactionEndPoint")
    Call<MeetingInfo> postInvitationLink(@Body Map<String, Object> body);

    /* 125: the agent's meetings. */
    @GET("api/v1/assist/interactionEndPoint")
    Call<HalResource> linksList();

    /* 126: invite to a meeting. */
    @POST("api/v1/assist/agentMeetingLink")
    Call<Object> postAgentMeetingLink(@Body Map<String, Object> body);

    /* 127: delete a meeting (isDeleted / isActive). */
    @PATCH
    Call<Object> postJsonDynamic(@Url String url, @Body Map<String, Object> body);

    /* 128: update a meeting. */
    @PATCH
    Call<Object> postDynamicWithMap(@Url String url, @Body Map<String, Object> body);

    /* 130: the customer dropped out of the call. */
    @GET
    Call<Object> getDynamicUrl(@Url String url);

    /* 131: invitation link for a participant. */
    @POST("api/v1/assist/participantInvitation")
    Call<ParticipantInvitation> createInvitationLink(@Body Map<String, Object> body);

    /* 132: send the invitation by mobile number or email. */
    @POST("api/v1/assist/participantInvitation/{id}/invite")
    Call<Object> inviteParticipant(@Path("id") int invitationId, @Body Map<String, String> body);

    /* 133 */
    @PATCH("api/v1/assist/participant/{id}")
    Call<Object> updateParticipantStatus(@Path("id") int participantId, @Body Map<String, Object> body);

    /* 134 */
    @POST("api/v1/assist/forgot-password")
    Call<StatusResponse> forgotPassword(@Body Map<String, String> body);
}
