package app.calendar.meeting;

import android.os.CountDownTimer;

import app.base.BaseActivity;
import app.net.ApiClient;
import app.net.ApiResponseCallback;
import common.util.NetworkUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Counts down the dispose window for its owner fragment, updating owner.timerView every tick and
 * posting an automatic dispose (request code 121) when time runs out.
 */
public class DisposeTimer extends CountDownTimer {

    public final DisposeReasonFragment owner;

    public DisposeTimer(DisposeReasonFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = fragment;
    }

    @Override
    public void onFinish() {
        try {
            // Integer division in onTick can leave the last tick at "00:01", so the final "00:00"
            // is written here.
            this.owner.timerView.setText("00:00");
            this.owner.countDownTimer.cancel();
            if (NetworkUtils.isNetworkAvailable((BaseActivity) this.owner.hostContext)) {
                /*log updation and api call for idle state*/
                if (this.owner.callId > 0) {
                    String path = "/api/v1/assist/interaction/" + this.owner.callId;
                    // The auto dispose goes out only when the NetworkUtils.isNetworkAvailable check passes and callId is
                    // positive; otherwise nothing is posted.
                    ApiClient.apiService.postDynamicSession(path, NetworkUtils.buildAutoDisposeRequest())
                            .enqueue(new ApiResponseCallback<>((BaseActivity) this.owner.hostContext, this.owner, 121, false));
                    this.owner.sendLog("Android_AGENT : Submit reason with auto dispose");
                }
            } else {
                ((BaseActivity) this.owner.getActivity()).showSessionExpiredDialog("No Internet, ");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        NumberFormat twoDigits = new DecimalFormat("00");
        // Truncating division, for example 29500 ms left gives min 0 and sec 29, shown as "00:29".
        long min = (millisUntilFinished / 60000) % 60;
        long sec = (millisUntilFinished / 1000) % 60;
        this.owner.timerView.setText(twoDigits.format(min) + ":" + twoDigits.format(sec));
    }
}
