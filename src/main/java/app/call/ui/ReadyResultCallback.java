/*
 * Handles the answer to the pause-to-ready confirmation: true posts a ReadyRunnable to the UI
 * thread to request READY status, and false turns the status switch back off.
 */
package app.call.ui;

import com.zalsarel.cyrador.activity.DashboardActivity;

import app.callback.ObjectCallback;

import java.util.Objects;

public final class ReadyResultCallback implements ObjectCallback {
    public final DashboardActivity activity;
    @Override
    public final void onResult(Object o) {
        DashboardActivity dashboardActivity = this.activity;
        Objects.requireNonNull(dashboardActivity);
        // A null result throws when unboxed.
        if ((Boolean) o) {
            dashboardActivity.runOnUiThread(new ReadyRunnable(dashboardActivity));
        } else {
            dashboardActivity.updateSwitchState(false);
        }
    }
    public ReadyResultCallback(DashboardActivity screen) { this.activity = screen; }
}
