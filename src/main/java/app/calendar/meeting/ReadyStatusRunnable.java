package app.calendar.meeting;

import com.zalsarel.cyrador.R;

import app.net.ApiClient;
import app.net.ApiResponseCallback;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;

public final class ReadyStatusRunnable implements Runnable {
  public final HomeFragment fragment;

  public ReadyStatusRunnable(HomeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void run() {
    HomeFragment target = fragment;
    // The reply is routed back to the fragment with request code 103.
    if (e.x.a.N(target.k())) {
      ApiClient.apiService
          .updateAgentStatus(e.x.a.g0("READY"))
          .e(
              new ApiResponseCallback(
                  target.k(),
                  target,
                  103,
                  true));
    } else {
      CommonUtils.getInstance()
          .showMessage(target.k(), target.E().getString(R.string.no_internet));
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
