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
    HomeFragment target = fragment;
    // Reached from ReadyStatusCallback, the empty-status confirmation; the reply comes back with
    // request code 103.
    if (NetworkUtils.isNetworkAvailable(target.getActivity())) {
      ApiClient.apiService
          .updateAgentStatus(NetworkUtils.buildSessionStatusRequest("READY"))
          .enqueue(
              new ApiResponseCallback(
                  target.getActivity(),
                  target,
                  103,
                  true));
    } else {
      CommonUtils.getInstance()
          .showMessage(target.getActivity(), target.getResources().getString(R.string.no_internet));
      // After the no-internet message, only an empty or PAUSE status turns the switch off; READY
      // leaves it unchanged.
      if (PrefsManager.getInstance().prefs.getString("SESSION_ACTIVITY_STATUS", "").equals("")) {
        target.setSwitchChecked(false);
      } else if (PrefsManager.getInstance().prefs.getString("SESSION_ACTIVITY_STATUS", "").equals("PAUSE")) {
        target.setSwitchChecked(false);
      }
    }
  }
}
