/*
 * Counts down while no stream plays, showing the seconds left on the activity's connecting text,
 * and when time runs out it disposes the call as ended by the customer.
 */
package app.call.ui;

import android.os.CountDownTimer;
import android.view.View;

import com.zalsarel.cyrador.activity.CameraScreenActivity;

import app.prefs.CommonUtils;
import app.text.StringBuildUtils;

public class StreamWaitTimer extends CountDownTimer {
  public final CameraScreenActivity activity;

  public StreamWaitTimer(CameraScreenActivity activity, long millisInFuture,
      long countDownInterval) {
    super(millisInFuture, countDownInterval);
    this.activity = activity;
  }

  @Override
  public void onTick(long millisUntilFinished) {
    // Integer division truncates, so 9500 ms left shows as 9.
    activity.connectingText.setText(
        StringBuildUtils.createBuilder("No stream exist to play! Reconnecting.. ")
            .append(millisUntilFinished / 1000L)
            .toString());
  }

  @Override
  public void onFinish() {
    // Skipped once the call has ended; otherwise streamWaitTimer is cleared after disposeCall.
    if (!activity.callEnded) {
      activity.connectingText.setVisibility(View.GONE);
      CommonUtils.getInstance().showMessage(activity.getApplicationContext(),
          "Customer has left call.");
      activity.disposeCall("CUSTOMER");
      activity.streamWaitTimer = null;
    }
  }
}
