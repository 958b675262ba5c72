/*
 * A view click listener that dismisses the AlertDialog given to its constructor, whatever view was
 * clicked.
 */
package app.call.ui;

import android.app.AlertDialog;
import android.view.View;

public final class DismissDialogListener implements View.OnClickListener {
    public final AlertDialog dialog;
    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
    public DismissDialogListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }
}
