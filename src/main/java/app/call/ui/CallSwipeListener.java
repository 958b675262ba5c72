/*
 * Runs when the swipe-up animation on the incoming-call screen ends: it hides the call views, logs
 * the accept, and marks the interaction ACCEPTED on the server. The IncomingCallUi is both the
 * context and the result handler, under request code 113.
 */
package app.call.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.zalsarel.cyrador.activity.IncomingCallUi;

import app.net.ApiClient;
import app.net.ApiResponseCallback;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import app.text.StringBuildUtils;

public class CallSwipeListener extends AnimatorListenerAdapter {
  public final IncomingCallUi ui;

  public CallSwipeListener(IncomingCallUi ui) {
    this.ui = ui;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
    ui.callReceiveView.setVisibility(View.GONE);
    ui.animView.setVisibility(View.GONE);
    ui.callSection.setVisibility(View.GONE);
    IncomingCallUi target = ui;
    target.sendInteractionLog("Android_AGENT : incoming call ui swiped up going to accept call Api hit");
    // The path ends with the call id, so callId 42 gives /api/v1/assist/interaction/42. With 0 or
    // less, no request is sent and only a message appears, while the views stay hidden.
    if (target.callId > 0) {
      ApiClient.apiService
          .updateInteraction(
              StringBuildUtils.createBuilder("/api/v1/assist/interaction/")
                  .append(target.callId)
                  .toString(),
              StringBuildUtils.buildParams(
                  "userLoginActivity",
                  PrefsManager.getInstance().prefs.getString("AGENT_SELF_HREF", ""),
                  "status",
                  "ACCEPTED"))
          .enqueue(
              new ApiResponseCallback(
                  target,
                  target,
                  113,
                  true));
    } else {
      CommonUtils.getInstance().showMessage(target.getApplicationContext(), "Call id is 0");
    }
  }
}
