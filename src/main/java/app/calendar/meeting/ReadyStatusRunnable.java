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
    HomeFragment target = fragment;
    // The reply is routed back to the fragment with request code 103.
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
      // After the no-internet message, the switch is reset only when the stored status is empty or
      // PAUSE; under READY it stays as it was.
      if (PrefsManager.getInstance()
          .prefs
          .getString("SESSION_ACTIVITY_STATUS", "")
          .equals("")) {
        target.setSwitchChecked(false);
      } else if (PrefsManager.getInstance().prefs.getString("SESSION_ACTIVITY_STATUS", "").equals("PAUSE")) {
        target.setSwitchChecked(false);
      }
    }
  }
}
