/*
 * Click handler that only dismisses the given AlertDialog; no callback is involved and no result
 * is reported.
 */
package app.prefs;

import android.app.AlertDialog;
import android.view.View;

public final class AlertDismissListener implements View.OnClickListener {

  public final AlertDialog dialog;

  public AlertDismissListener(AlertDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view) {
    this.dialog.dismiss();
  }
}
