/*
 * Records the checked dispose reason: the checked button id indexes into reasons, and the self
 * link of that item is stored on the fragment and logged.
 */
package app.calendar.meeting;

import android.widget.RadioGroup;

import app.model.BusinessUnitsResponse;
import app.text.StringBuildUtils;

import java.util.ArrayList;

public final class ReasonSelectedListener implements RadioGroup.OnCheckedChangeListener {
  public final DisposeReasonFragment fragment;
  public final ArrayList reasons;

  public ReasonSelectedListener(DisposeReasonFragment fragment, ArrayList reasons) {
    this.fragment = fragment;
    this.reasons = reasons;
  }

  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId) {
    // Requires button ids to equal positions in reasons and each element to be a
    // DisposeReasonItem.
    fragment.selectedIndex = fragment.reasonGroup.getCheckedRadioButtonId();
    fragment.disposeReason =
        ((BusinessUnitsResponse.DisposeReasonItem) reasons.get(fragment.selectedIndex)).links.self.href;
    StringBuildUtils.logWithTag(
            StringBuildUtils.createBuilder("onCheckedChanged: "), fragment.disposeReason, "CommonUtils_Cyrador");
  }
}
