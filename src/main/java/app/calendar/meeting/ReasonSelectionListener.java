/*
 * Copies the group's checked id into selectedIndex; with nothing checked, getCheckedRadioButtonId
 * gives -1, which the dialog treats as no reason.
 */
package app.calendar.meeting;

import android.widget.RadioGroup;

public final class ReasonSelectionListener implements RadioGroup.OnCheckedChangeListener {
  public final PauseReasonDialog dialog;

  public ReasonSelectionListener(PauseReasonDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId) {
    dialog.selectedIndex = dialog.reasonGroup.getCheckedRadioButtonId();
  }
}
