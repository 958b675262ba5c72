/*
 * Asks the server to set the agent's status to READY through updateAgentStatus, using request code
 * 103 so the fragment handles the reply. Without a network it shows the no_internet message
 * instead.
 */
package app.calendar.meeting;

import com.zalsarel.cyrador.R;

import app.net.ApiClient;
import app.net.ApiResponseCallback;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import common.util.NetworkUtils;

public final class ReadyStatusRetryRunnable implements Runnable {
  public final HomeFragment fragment;

  public ReadyStatusRetryRunnable(HomeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    if (NetworkUtils.isNetworkAvailable(fragment.getActivity())) {
      ApiClient.apiService
          .updateAgentStatus(NetworkUtils.buildSessionStatusRequest("READY"))
          .enqueue(
              new ApiResponseCallback(
                  fragment.getActivity(),
                  fragment,
                  103,
                  true));
    } else {
      CommonUtils.getInstance()
          .showMessage(fragment.getActivity(), fragment.getResources().getString(R.string.no_internet));
      // Offline, the switch is unchecked only when the stored status is empty or PAUSE; a READY or
      // any other value leaves it unchanged.
      if (PrefsManager.getInstance().prefs.getString("SESSION_ACTIVITY_STATUS", "").equals("")) {
        fragment.setSwitchChecked(false);
      } else if (PrefsManager.getInstance().prefs.getString("SESSION_ACTIVITY_STATUS", "").equals("PAUSE")) {
        fragment.setSwitchChecked(false);
      }
    }
  }
}
