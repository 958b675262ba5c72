/*
 * Receives screen broadcasts and forwards each one as a numeric code to the call screen. Screen
 * off gives 2, screen on gives 1, and user present (device unlocked) gives 0. Other actions are
 * ignored, and nothing happens while the listener is null.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalsarel.cyrador.activity.CameraScreenActivity;

public class ScreenStateReceiver extends BroadcastReceiver {
    public ScreenStateListener listener;

    public ScreenStateReceiver(ScreenStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener is cast to CameraScreenActivity, so any other implementation fails with a
        // ClassCastException.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            if (listener != null) {

                ((CameraScreenActivity)listener).handleCallAction(2 );
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) ) {
            if (listener != null) {

                ((CameraScreenActivity)listener).handleCallAction(1);

            }
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
            if (listener != null) {

                ((CameraScreenActivity)listener).handleCallAction(0);

            }
        }
    }

    public interface ScreenStateListener {

    }
}
