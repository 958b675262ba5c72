/*
 * Reacts to the agent status switch by looking at the saved SESSION_ACTIVITY_STATUS. An empty
 * status or PAUSE turns the switch on and asks for confirmation, handing the answer to
 * IdleResultCallback or ReadyResultCallback, which move the agent to READY or turn the switch off
 * again. READY opens the break-reason dialog. Any other status does nothing.
 */
package app.call.ui;

import android.widget.CompoundButton;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.activity.DashboardActivity;

import app.calendar.meeting.PauseReasonDialog;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;

import java.util.Objects;

public final class StatusCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final DashboardActivity activity;
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        DashboardActivity dashboardActivity = this.activity;
        Objects.requireNonNull(dashboardActivity);
        String statusValue = PrefsManager.getInstance().prefs.getString("SESSION_ACTIVITY_STATUS", "");
        switch (statusValue) {
            case "":
                dashboardActivity.updateSwitchState(true);
                CommonUtils.getInstance().showConfirmDialog(dashboardActivity, dashboardActivity.getResources().getString(R.string.Idol_to_ready), new IdleResultCallback(dashboardActivity));
                break;
            case "READY":
                PauseReasonDialog breakDialog = dashboardActivity.breakListFragment;
                // The dialog is shown only if it exists and is not already added, which avoids
                // adding the same fragment twice; only then is the switch turned off.
                if (breakDialog != null && !breakDialog.isAdded()) {
                    breakDialog.show(dashboardActivity.getSupportFragmentManager(), "BreakListFragment");
                    dashboardActivity.updateSwitchState(false);
                    break;
                }
                break;
            case "PAUSE":
                dashboardActivity.updateSwitchState(true);
                CommonUtils.getInstance().showConfirmDialog(dashboardActivity, dashboardActivity.getResources().getString(R.string.ready_alert), new ReadyResultCallback(dashboardActivity));
                break;
            default:
                break;
        }
    }
    public StatusCheckedListener(DashboardActivity activity) { this.activity = activity; }
}
