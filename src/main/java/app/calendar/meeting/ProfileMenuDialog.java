/*
 * Shows a bottom-sheet menu with close, profile, password-update and logout rows. onClick opens
 * the matching screen or dialog for the row and then closes the menu. Password updates depend on
 * SESSION_ACTIVITY_STATUS: while it is READY, only an alert appears. The ApiResultHandler methods
 * handle request code 104, and handleSuccess stores the returned session activity and shows
 * PausedTimerFragment as PauseReasonDialog does, but without resetting agent state or ending a
 * call.
 */
package app.calendar.meeting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.activity.UpdatePasswordActivity;
import com.zalsarel.cyrador.activity.UserProfileActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.base.BaseActivity;
import app.model.SessionActivity;
import app.net.ApiResultHandler;
import app.prefs.PrefsManager;
import app.text.StringBuildUtils;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Objects;

public class ProfileMenuDialog extends BottomSheetDialogFragment
    implements View.OnClickListener, ApiResultHandler {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attach xml layout for our popup
    View view = inflater.inflate(R.layout.bottom_popupdialog, container, false);
    // The cast requires close_floating_button to be a FloatingActionButton in this layout; any
    // other view type throws ClassCastException.
    ImageButton closeFloatingButton = (FloatingActionButton) view.findViewById(R.id.close_floating_button);
    RelativeLayout userProfile = view.findViewById(R.id.user_profile_frame);
    RelativeLayout userUpdate = view.findViewById(R.id.user_update_frame);
    RelativeLayout userLogout = view.findViewById(R.id.user_logout_frame);
    // attach click listener for close button
    closeFloatingButton.setOnClickListener(this);

    // All four views share this fragment as listener and are told apart by view id in onClick.
    userProfile.setOnClickListener(this);

    userUpdate.setOnClickListener(this);
    userLogout.setOnClickListener(this);

    return view;
  }

  @Override
  public void onClick(View v) {
    // Every branch calls dismiss after starting its action, except the READY password branch, which
    // leaves that call to the alert's OK button.
    switch (v.getId()) {
      case R.id.close_floating_button:
        {
          // close ourselves
          dismiss();
          break;
        }
      case R.id.user_profile_frame:
        {
          // navigate to profile
          getDialog().dismiss();
          Intent intent = new Intent(getActivity(), UserProfileActivity.class);
          startActivity(intent);
          dismiss();

          break;
        }

      case R.id.user_update_frame:
        {
          // READY keeps the password screen closed and shows an alert instead; PAUSE and every
          // other value, empty included, open UpdatePasswordActivity the same way.
          if (PrefsManager.getInstance()
              .prefs
              .getString("SESSION_ACTIVITY_STATUS", "")
              .equals("READY")) {
            LayoutInflater inflater =
                (LayoutInflater)
                    getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because setView on the builder attaches it to the alert.
            View dialogueView = inflater.inflate(R.layout.dialog_alert_update_password, null);
            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            alert.setView(dialogueView);
            TextView buttonOk = dialogueView.findViewById(R.id.buttonOk);

            final AlertDialog dialog = alert.create();
            dialog.show();
            // These are set after show; with both off, only the OK button can close the alert.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            buttonOk.setOnClickListener(
                v1 -> {
                  dialog.dismiss();

                  dismiss();
                });

          } else if (PrefsManager.getInstance()
              .prefs
              .getString("SESSION_ACTIVITY_STATUS", "")
              .equals("PAUSE")) {
            getDialog().dismiss();
            Intent passwordIntent = new Intent(getActivity(), UpdatePasswordActivity.class);
            startActivity(passwordIntent);
            dismiss();
          } else {
            getDialog().dismiss();
            Intent passwordIntent = new Intent(getActivity(), UpdatePasswordActivity.class);
            startActivity(passwordIntent);
            dismiss();
          }

          break;
        }
      case R.id.user_logout_frame:
        {
          // Shown through the activity's fragment manager, tagged with the logout string, so it
          // stays up after this menu dismisses itself.
          LogoutDialog logOut = new LogoutDialog();
          logOut.show(
              getActivity().getSupportFragmentManager(),
              getActivity().getResources().getString(R.string.logout));
          dismiss();
          break;
        }
    }
  }

  @Override
  public void showApiError(String message, int requestCode, int responseCode) {
    // Only 104 is handled; getContext must be a BaseActivity for both casts to succeed.
    switch (requestCode) {
      case 104:
        ((BaseActivity) getContext()).showToast(message);
        ((BaseActivity) getContext()).onSessionResult(getActivity(), responseCode, message);
        break;
    }
  }

  @Override
  public void logError(Throwable t, int requestCode) {

    switch (requestCode) {
      // Any failure for 104 is shown as a session-expired dialog carrying the throwable's message.
      case 104:
        ((BaseActivity) getContext()).showSessionExpiredDialog(t.getMessage());
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void handleSuccess(Object response, int requestCode) {
    switch (requestCode) {
      // The case has no break, and the steps after the switch run for any request code as long as
      // the fragment is attached.
      case 104:
        SessionActivity sessionActivity = (SessionActivity) response;
        PrefsManager afterStatus =
            StringBuildUtils.putString(
                PrefsManager.getInstance().prefs,
                "SESSION_ACTIVITY_STATUS",
                sessionActivity.sessionActivityStatus);
        PrefsManager afterReadyId =
            StringBuildUtils.putInt(afterStatus.prefs, "AGENT_READY_ID", sessionActivity.id);
        PrefsManager afterDuration =
            StringBuildUtils.putInt(
                afterReadyId.prefs, "AGENT_ACTIVITY_DURATION", sessionActivity.activityDuration);
        SharedPreferences.Editor editor = afterDuration.prefs.edit();
        editor.putInt("AGENT_CALLED_RECVD_DIALED", sessionActivity.callReceivedDialled);
        editor.apply();
    }
    // process the api response
    // check activity is null
    if (getActivity() != null) {
      // remove the dialog
      Objects.requireNonNull(getDialog()).dismiss();
      // Timer values go to 0 before PausedTimerFragment replaces frame_layout and joins the back
      // stack.
      PrefsManager.getInstance()
          .prefs
          .edit()
          .putLong("MILIS", 0)
          .putLong("SECONDS", 0)
          .apply();
      PausedTimerFragment mFragment = new PausedTimerFragment();
      FragmentManager mFragmentManager = requireActivity().getSupportFragmentManager();
      FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
      mFragmentTransaction.replace(
          R.id.frame_layout, mFragment, PausedTimerFragment.class.getSimpleName());
      mFragmentTransaction.addToBackStack(null);
      mFragmentTransaction.commit();
    }
  }
}
