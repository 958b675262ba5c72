/*
 * Neutral-button handler for BaseActivity's session-expired dialog. It logs out through
 * CommonUtils, cancels the dialog, finishes the activity's affinity and writes a log line. If any
 * step throws, the message is logged and the dialog is still cancelled.
 */
package app.base;

import android.content.DialogInterface;
import android.util.Log;

import app.prefs.CommonUtils;

import app.text.StringBuildUtils;

import java.util.Objects;

public final class LogoutOnClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public LogoutOnClickListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // This runs outside the try, so a null activity throws instead of being logged.
        Objects.requireNonNull(this.activity);
        try {
            CommonUtils.getInstance().logout(null, null);
            dialog.cancel();
            this.activity.finishAffinity();
            CommonUtils.getInstance().writeLog("Android_AGENT : Dispose reason by auto dispose and will login again");
        } catch (Exception e) {
            Log.d("CommonUtils_Cyrador", StringBuildUtils.buildMessage("logout: ").append(e.getMessage()).toString());
            dialog.cancel();
        }
    }
}
