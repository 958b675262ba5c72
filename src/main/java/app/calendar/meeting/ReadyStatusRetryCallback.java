/*
 * Handles the yes or no answer to the prompt StatusToggleListener shows while the status is PAUSE:
 * yes posts ReadyStatusRunnable to the UI thread, no unchecks the switch.
 */
package app.calendar.meeting;

import app.callback.ObjectCallback;

public final class ReadyStatusRetryCallback implements ObjectCallback {
  public final HomeFragment fragment;

  public ReadyStatusRetryCallback(HomeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onResult(Object flag) {
    if ((Boolean) flag) {
      fragment.getActivity().runOnUiThread(new ReadyStatusRunnable(fragment));
    } else {
      fragment.setSwitchChecked(false);
    }
  }
}
