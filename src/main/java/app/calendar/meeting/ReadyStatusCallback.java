/*
 * Handles the yes or no answer to the prompt StatusToggleListener shows for an empty status: yes
 * posts ReadyStatusRetryRunnable to the UI thread, no unchecks the switch.
 */
package app.calendar.meeting;

import app.callback.ObjectCallback;

public final class ReadyStatusCallback implements ObjectCallback {
  public final HomeFragment fragment;

  public ReadyStatusCallback(HomeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onResult(Object obj) {
    if ((Boolean) obj) {
      fragment.getActivity().runOnUiThread(new ReadyStatusRetryRunnable(fragment));
    } else {
      fragment.setSwitchChecked(false);
    }
  }
}
