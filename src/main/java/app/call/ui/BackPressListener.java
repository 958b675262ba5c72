/*
 * Handles the confirm button of a back-press dialog: if the call has not already ended, it logs
 * the back-button disposal to the server and then disposes the call on the agent's side.
 */
package app.call.ui;

import android.content.DialogInterface;
import android.util.Log;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.activity.CameraScreenActivity;

public final class BackPressListener implements DialogInterface.OnClickListener {
    public final CameraScreenActivity activity;
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CameraScreenActivity screen = this.activity;
        // callEnded guards against disposing a call that is already over.
        if (!screen.callEnded) {
            Log.d("CommonUtils_CSA ", "run: on  back pressed");
            screen.sendLogToServer("Android_AGENT : " + screen.getResources().getString(R.string.call_dispose_by_backbutton));
            screen.disposeCall("AGENT");
        }
    }
    public BackPressListener(CameraScreenActivity screen) {
        this.activity = screen;
    }
}
