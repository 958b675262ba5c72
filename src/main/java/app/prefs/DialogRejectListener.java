/*
 * Click handler for a plain Dialog button that dismisses the dialog and then passes Boolean.FALSE
 * to the callback as a rejection result.
 */
package app.prefs;

import android.app.Dialog;
import android.view.View;

import app.callback.ObjectCallback;

public final class DialogRejectListener implements View.OnClickListener {

  public final ObjectCallback callback;
  public final Dialog dialog;

  public DialogRejectListener(Dialog dialog, ObjectCallback callback) {
    this.dialog = dialog;
    this.callback = callback;
  }

  @Override
  public final void onClick(View view) {
    // Closing precedes the callback.
    this.dialog.dismiss();
    this.callback.onResult(Boolean.FALSE);
  }
}
