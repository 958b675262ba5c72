/*
 * Handles the answer to the idle-to-ready confirmation: true posts a ReadyRetryRunnable to the UI
 * thread to request READY status, and false turns the status switch back off.
 */
package app.call.ui;

import com.zalsarel.cyrador.activity.DashboardActivity;

import app.callback.ObjectCallback;

import java.util.Objects;

public final class IdleResultCallback implements ObjectCallback {
    public final DashboardActivity activity;
    @Override
    public final void onResult(Object o) {
        DashboardActivity dashboardActivity = this.activity;
        Objects.requireNonNull(dashboardActivity);
        // Unboxing a null result throws here.
        boolean confirmed = (Boolean) o;
        if (confirmed) {
            dashboardActivity.runOnUiThread(new ReadyRetryRunnable(dashboardActivity));
        } else {
            dashboardActivity.updateSwitchState(false);
        }
    }
    public IdleResultCallback(DashboardActivity dashboardActivity) { this.activity = dashboardActivity; }
}
