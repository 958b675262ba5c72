/*
 * Dialog button handler that calls onConfirm on the stored callback and does nothing when it is
 * null; which button was pressed is not checked.
 */
package app.prefs;

import android.content.DialogInterface;

public final class CallbackClickListener implements DialogInterface.OnClickListener {

  public final SessionCallback callback;

  public CallbackClickListener(SessionCallback callback) {
    this.callback = callback;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (callback != null) {
      callback.onConfirm();
    }
  }
}
