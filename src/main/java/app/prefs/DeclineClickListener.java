package app.prefs;

import android.view.View;

// Reports the participant as declined by the agent and dismisses the snackbar
public final class DeclineClickListener implements View.OnClickListener {

  public final CallSession host;

  public DeclineClickListener(CallSession host) {
    this.host = host;
  }

  @Override
  public final void onClick(View view) {
    // Id and name are read from the session at click time, so its current values are sent.
    this.host.sendParticipantStatus(
        this.host.participantId,
        this.host.participantName,
        "DECLINE_PARTICIPANT_BY_AGENT");
    this.host.snackbar.dismiss();
  }
}
