/*
 * Asks the server to set the agent's session status to READY when a network is available, passing
 * 103 to the response callback. Without a network, it shows a no-internet message and turns the
 * status switch off if the saved status is empty or PAUSE.
 */
package app.call.ui;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.activity.DashboardActivity;

import app.net.ApiClient;
import app.net.ApiResponseCallback;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import common.util.NetworkUtils;

public final class ReadyRetryRunnable implements Runnable {
    public final DashboardActivity activity;
    @Override
    public final void run() {
        DashboardActivity dashboardActivity = this.activity;
        if (NetworkUtils.isNetworkAvailable(dashboardActivity.getApplicationContext())) {
            ApiClient.apiService.updateAgentStatus(NetworkUtils.buildSessionStatusRequest("READY")).enqueue(new ApiResponseCallback<>(dashboardActivity, dashboardActivity, 103, true));
        } else {
            CommonUtils.getInstance().showMessage(dashboardActivity.getApplicationContext(), dashboardActivity.getResources().getString(R.string.no_internet));
            String currentStatus = PrefsManager.getInstance().prefs.getString("SESSION_ACTIVITY_STATUS", "");
            // Any other saved status, such as READY, leaves the switch as it is.
            if (currentStatus.equals("")) dashboardActivity.updateSwitchState(false);
            else if (currentStatus.equals("PAUSE")) dashboardActivity.updateSwitchState(false);
        }
    }
    public ReadyRetryRunnable(DashboardActivity activity) { this.activity = activity; }
}
