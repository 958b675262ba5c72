/*
 * Dialog button handler that asks for the stored permissions through
 * NetworkUtils.requestPermissions on the stored activity, regardless of which button was pressed.
 */
package app.prefs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;

import common.util.NetworkUtils;

import java.util.List;

public final class PermissionRequestListener implements DialogInterface.OnClickListener {

  public final Activity activity;
  public final List permissions;

  public PermissionRequestListener(Activity activity, List permissions) {
    this.activity = activity;
    this.permissions = permissions;
  }

  @Override
  @TargetApi(Build.VERSION_CODES.M)
  public void onClick(DialogInterface dialogInterface, int which) {
    // The raw List is copied into a String array, so each element has to be a String; any other
    // element type makes toArray throw ArrayStoreException.
    NetworkUtils.requestPermissions(this.activity, (String[]) this.permissions.toArray(new String[this.permissions.size()]));
  }
}
