/*
 * Click handler for an AlertDialog button that closes the dialog and then reports refusal by
 * passing Boolean.FALSE to the callback.
 */
package app.prefs;

import android.app.AlertDialog;
import android.view.View;

import app.callback.ObjectCallback;

public final class AlertRejectDismissListener implements View.OnClickListener {

  public final ObjectCallback callback;
  public final AlertDialog dialog;

  public AlertRejectDismissListener(AlertDialog dialog, ObjectCallback callback) {
    this.dialog = dialog;
    this.callback = callback;
  }

  @Override
  public final void onClick(View view) {
    // Dismissal comes first, so the callback runs after the dialog has been asked to close.
    this.dialog.dismiss();
    this.callback.onResult(Boolean.FALSE);
  }
}
