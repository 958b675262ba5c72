/*
 * Sends a READY status update on behalf of the fragment, which receives the reply under request
 * code 103. When no network is available, it shows the no_internet message and sends nothing.
 */
package app.calendar.meeting;

import com.zalsarel.cyrador.R;

import app.net.ApiClient;
import app.net.ApiResponseCallback;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import common.util.NetworkUtils;

public final class ReadyStatusRunnable implements Runnable {
  public final HomeFragment fragment;

  public ReadyStatusRunnable(HomeFragment fragment) {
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
      // Offline, only an empty or PAUSE status unchecks the switch; any other stored value leaves
      // it as it is.
      if (PrefsManager.getInstance()
          .prefs
          .getString("SESSION_ACTIVITY_STATUS", "")
          .equals("")) {
        fragment.setSwitchChecked(false);
      } else if (PrefsManager.getInstance().prefs.getString("SESSION_ACTIVITY_STATUS", "").equals("PAUSE")) {
        fragment.setSwitchChecked(false);
      }
    }
  }
}
