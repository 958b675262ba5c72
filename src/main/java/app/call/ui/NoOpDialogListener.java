/*
 * The listener holds no state, so one instance can serve any dialog and any button index it is
 * attached to.
 */
package app.call.ui;

import android.content.DialogInterface;

import com.zalsarel.cyrador.activity.CameraScreenActivity;

/**
 * Dialog click listener that simply dismisses the dialog.
 */
public class NoOpDialogListener implements DialogInterface.OnClickListener {
    public NoOpDialogListener(CameraScreenActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
