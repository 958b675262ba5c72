/*
 * Gates screen sharing on the draw-over-other-apps permission, which needs a runtime check only
 * from Android M onward.
 */
package app.call.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.zalsarel.cyrador.activity.CameraScreenActivity;

import app.text.StringBuildUtils;

/**
 * If the overlay permission is not granted, opens the system screen that grants it
 * (request code 2). Otherwise proceeds to share the screen.
 */
public class OverlayPermissionRunnable implements Runnable {
    public final CameraScreenActivity activity;

    public OverlayPermissionRunnable(CameraScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Below Android M the check is skipped and sharing starts at once, since canDrawOverlays
        // exists only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
            Log.d("CommonUtils_CSA ", "shareScreen:0 ");
            Intent permissionIntent = new Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse(StringBuildUtils.newBuilder("package:").append(activity.getPackageName()).toString()));
            // Sharing does not start on this path; the activity receives the outcome through its
            // activity result.
            activity.startActivityForResult(permissionIntent, 2);
        } else {
            Log.d("CommonUtils_CSA ", "shareScreen:1 ");
            activity.toggleScreenShare();
        }
    }
}
