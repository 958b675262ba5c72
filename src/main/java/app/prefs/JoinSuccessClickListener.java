/*
 * Click handler that sends the host session's own participant id and name with the join status,
 * then closes the host's snackbar.
 */
package app.prefs;

import android.view.View;

// Reports a successful meeting join and dismisses the snackbar
public final class JoinSuccessClickListener implements View.OnClickListener {

  public final CallSession host;

  public JoinSuccessClickListener(CallSession host) {
    this.host = host;
  }

  @Override
  public final void onClick(View view) {
    this.host.sendParticipantStatus(
        this.host.participantId,
        this.host.participantName,
        "SUCCESSFUL_MEETING_JOIN");
    // The snackbar is dismissed whether the status was sent or the no-internet message was shown.
    this.host.snackbar.dismiss();
  }
}
