package app.calendar.meeting;

import app.callback.ObjectCallback;

public final class ReadyStatusRetryCallback implements ObjectCallback {
  public final HomeFragment fragment;

  public ReadyStatusRetryCallback(HomeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onResult(Object flag) {
    HomeFragment target = fragment;
    // Reached from the PAUSE confirmation; yes runs ReadyStatusRunnable on the UI thread, no turns
    // the switch off.
    if ((Boolean) flag) {
      target.getActivity().runOnUiThread(new ReadyStatusRunnable(target));
    } else {
      target.setSwitchChecked(false);
    }
  }
}
