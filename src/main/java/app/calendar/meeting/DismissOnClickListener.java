package app.calendar.meeting;

import android.app.AlertDialog;
import android.view.View;

import java.util.Objects;

public final class DismissOnClickListener implements View.OnClickListener {
  public final ProfileMenuDialog profileDialog;
  public final AlertDialog alertDialog;

  public DismissOnClickListener(
      ProfileMenuDialog profileDialog,
      AlertDialog alertDialog) {
    this.profileDialog = profileDialog;
    this.alertDialog = alertDialog;
  }

  @Override
  public final void onClick(View view) {
    // A null profileDialog throws before either dialog is touched; otherwise the alert closes
    // first, then dismiss runs on the menu.
    Objects.requireNonNull(profileDialog);
    alertDialog.dismiss();
    profileDialog.dismiss();
  }
}
