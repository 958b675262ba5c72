/*
 * Dialog button handler that dismisses the dialog on click only when it was constructed with true.
 * With false, onClick does nothing itself.
 */
package app.base;

import android.content.DialogInterface;

public final class DismissOnClickListener implements DialogInterface.OnClickListener {
    public final boolean dismissOnClick;

    public DismissOnClickListener(boolean dismissOnClick) {
        this.dismissOnClick = dismissOnClick;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (this.dismissOnClick) {
            dialog.dismiss();
        }
    }
}
