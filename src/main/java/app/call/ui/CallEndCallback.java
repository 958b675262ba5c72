/*
 * Receives the answer to an end-call confirmation and, when it is true, disposes the call as the
 * agent and then logs the end-button event to the server.
 */
package app.call.ui;

import android.util.Log;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.activity.CameraScreenActivity;

import app.callback.ObjectCallback;

import java.util.Objects;

public final class CallEndCallback implements ObjectCallback {
    public final CameraScreenActivity activity;
    @Override
    public final void onResult(Object o) {
        CameraScreenActivity screen = this.activity;
        Objects.requireNonNull(screen);
        // The result must be a Boolean; a null throws a NullPointerException and any other type
        // throws a ClassCastException here.
        boolean confirmed = (boolean) o;
        if (confirmed) {
            Log.d("CommonUtils_CSA ", "run: call end");
            screen.disposeCall("AGENT");
            screen.sendLogToServer("Android_AGENT : " + screen.getResources().getString(R.string.call_end_button));
        } else {
            screen.isFinishing();
        }
    }
    public CallEndCallback(CameraScreenActivity screen) { this.activity = screen; }
}
