/*
 * Counts down while waiting for the customer's stream, showing the seconds left on each tick, and
 * treats the customer as gone when time runs out. onFinish also sets the activity's
 * streamWaitTimer to null.
 */
package app.call.ui;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import com.zalsarel.cyrador.activity.CameraScreenActivity;

import app.net.ApiClient;
import app.net.ApiResponseCallback;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import app.text.StringBuildUtils;

import java.util.Objects;

public class CustomerTimeoutTimer extends CountDownTimer {
    public final CameraScreenActivity activity;
    public CustomerTimeoutTimer(CameraScreenActivity activity, long millis, long interval) {
        super(millis, interval);
        this.activity = activity;
    }
    @Override
    public void onFinish() {
        // If the call has already ended, nothing happens. Otherwise the agent is marked off call,
        // a message is shown, and a drop event for interactionUuid is sent, passing 130 to the
        // response callback.
        if (!activity.callEnded) {
            activity.connectingText.setVisibility(View.GONE);
            PrefsManager.getInstance().prefs.edit().putBoolean("AGENT_ON_CALL", false).apply();
            Log.d("CommonUtils_CSA ", "getApiResponse5: AGENT_ON_CALL False");
            CommonUtils.getInstance().showMessage(this.activity.getApplicationContext(), "Customer has left call.");
            String path = "/api/v1/assist/interaction/drop/event?interactionUid=" + this.activity.interactionUuid;
            CameraScreenActivity screen = this.activity;
            Objects.requireNonNull(screen);
            ApiClient.apiService.getDynamicUrl(path).enqueue(new ApiResponseCallback<>(screen, screen, 130, true));
            this.activity.streamWaitTimer = null;
        }
    }
    @Override
    public void onTick(long millisUntilFinished) {
        // Shows whole seconds by integer division, so 4999 ms left shows 4.
        activity.connectingText.setText(StringBuildUtils.newBuilder("No stream exist to play! Reconnecting.. ").append(millisUntilFinished / 1000).toString());
    }
}
