/*
 * Ends the call from the customer's side when the customer drops, showing a toast and disposing
 * the call unless callEnded says it is already over.
 */
package app.call.ui;

import android.util.Log;

import com.zalsarel.cyrador.activity.CameraScreenActivity;

public class InteractionDropRunnable implements Runnable {
    public final CameraScreenActivity activity;

    public InteractionDropRunnable(CameraScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (!activity.callEnded) {
            Log.d("CommonUtils_CSA ", "run: interaction_drop");
            activity.showToast("Call end by customer.");
            activity.disposeCall("CUSTOMER");
        }
    }
}
