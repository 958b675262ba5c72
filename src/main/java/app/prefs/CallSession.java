/*
 * Holds one call participant's id and name plus a snackbar, and sends that participant's status to
 * the server when the network is up, or shows a no-internet message otherwise.
 */
package app.prefs;

import android.content.Context;
import android.view.View;

import app.net.ApiClient;
import app.net.ApiResponseCallback;
import app.net.ApiResultHandler;
import app.text.StringBuildUtils;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.utils.AppController;
import com.google.android.material.snackbar.Snackbar;

import common.util.NetworkUtils;

// Sends participant status updates for a call session
public class CallSession implements ApiResultHandler {
    public String participantName = "";
    public int participantId = 0;
    public final View rootView;
    public Context context;
    /**
     * Starts null; the join and decline click listeners dismiss it, so it has to be assigned
     * before their clicks arrive.
     */
    public Snackbar snackbar = null;

    /**
     * All three result hooks are empty, so the outcome of a status request, success or failure, is
     * dropped without any effect.
     */
    @Override
    public void handleSuccess(Object responseObject, int requestType) {
    }

    @Override
    public void logError(Throwable throwable, int requestType) {
    }

    @Override
    public void showApiError(String error, int errorCode, int requestType) {
    }

    /**
     * Only the constructor sets the participant fields; they keep their defaults of "" and 0 until
     * then.
     */
    public CallSession(View rootView, Context context, int participantId, String participantName) {
        this.rootView = rootView;
        this.context=context;
        this.participantName = participantName;
        this.participantId = participantId;
    }

    /**
     * Takes the id and name as arguments instead of reading the fields; the click listeners pass
     * the fields back in.
     */
    public final void sendParticipantStatus(int participantId, String participantName, String participantStatus) {
        if (NetworkUtils.isNetworkAvailable(this.context)) {
            // Name and status are packed into one parameter string by StringBuildUtils.buildParams
            // as key-value pairs, and the request goes out asynchronously tagged with request type
            // 133.
            ApiClient.apiService.updateParticipantStatus(participantId, StringBuildUtils.buildParams("participantName", participantName, "participantStatus", participantStatus)).enqueue(new ApiResponseCallback<>(this.context, this, 133, true));
        } else {
            // The message is shown through the application context, while the text is read from
            // this session's context.
            CommonUtils.getInstance().showMessage(AppController.appContext, this.context.getResources().getString(R.string.no_internet));
        }
    }
}
