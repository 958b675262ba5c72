/*
 * Reacts to the switch according to the stored SESSION_ACTIVITY_STATUS, not isChecked. When it is
 * empty, the switch is checked again and ReadyStatusCallback handles the prompt. READY opens the
 * break list. PAUSE checks the switch again and asks through ReadyStatusRetryCallback. Any other
 * status does nothing.
 */
package app.calendar.meeting;

import android.widget.CompoundButton;

import com.zalsarel.cyrador.R;

import app.prefs.CommonUtils;
import app.prefs.PrefsManager;

public final class StatusToggleListener implements CompoundButton.OnCheckedChangeListener {
  public final HomeFragment fragment;

  public StatusToggleListener(HomeFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    switch (PrefsManager.getInstance().prefs.getString("SESSION_ACTIVITY_STATUS", "")) {
      case "":
        // The switch stays on while the prompt is open; a no answer, or being offline with this
        // status, unchecks it later in the callback chain.
        fragment.setSwitchChecked(true);
        CommonUtils.getInstance()
            .showConfirmDialog(
                fragment.getActivity(),
                fragment.getString(R.string.Idol_to_ready),
                fragment.getString(R.string.yes),
                fragment.getString(R.string.no),
                new ReadyStatusCallback(fragment));
        break;
      case "READY":
        fragment.showBreakList(fragment.breakListFragment, false);
        break;
      case "PAUSE":
        fragment.setSwitchChecked(true);
        CommonUtils.getInstance()
            .showConfirmDialog(
                fragment.getActivity(),
                fragment.getString(R.string.ready_alert),
                fragment.getString(R.string.yes),
                fragment.getString(R.string.no),
                new ReadyStatusRetryCallback(fragment));
        break;
    }
  }
}
