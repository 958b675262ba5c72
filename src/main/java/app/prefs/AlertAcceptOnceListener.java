/*
 * Click handler for an AlertDialog button that dismisses the dialog and then hands Boolean.TRUE to
 * the callback to signal acceptance.
 */
package app.prefs;

import android.app.AlertDialog;
import android.view.View;

import app.callback.ObjectCallback;

public final class AlertAcceptOnceListener implements View.OnClickListener {

  public final ObjectCallback callback;
  public final AlertDialog dialog;

  public AlertAcceptOnceListener(AlertDialog dialog, ObjectCallback callback) {
    this.dialog = dialog;
    this.callback = callback;
  }

  @Override
  public final void onClick(View view) {
    // Closing precedes the callback, matching the other accept handlers.
    this.dialog.dismiss();
    this.callback.onResult(Boolean.TRUE);
  }
}
