/*
 * Asks the agent to pick a pause reason in a bottom sheet, and once confirmed reports the pause to
 * the server and shows the paused-timer screen. onResume builds one radio button per entry of
 * AppController's pauseReasonList, and ReasonSelectionListener copies the checked id into
 * selectedIndex. The confirm button stores the chosen reason in preferences, asks yes or no, then
 * sends updatePauseReason with request code 104. The reply comes back through handleSuccess,
 * showApiError or logError. Each exit that does not pause the agent goes through
 * refreshParentAndDismiss, which turns the ready switch back on.
 */
package app.calendar.meeting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.activity.DashboardActivity;
import com.zalsarel.cyrador.utils.AppController;

import app.base.BaseActivity;
import app.callback.ObjectCallback;
import app.model.PauseReasonResponse;
import app.model.SessionActivity;
import app.net.ApiClient;
import app.net.ApiResponseCallback;
import app.net.ApiResultHandler;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import app.text.StringBuildUtils;
import common.util.NetworkUtils;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

public class PauseReasonDialog extends BottomSheetDialogFragment
    implements View.OnClickListener, ApiResultHandler {
  /**
   * Kept from onCreate so refreshParentAndDismiss can still reach the host's fragment manager
   * after getActivity starts returning null.
   */
  public FragmentActivity hostActivity;
  /**
   * -1 means no reason chosen; otherwise it is the checked button id, which is also the reason's
   * position in pauseReasonList.
   */
  public int selectedIndex = -1;
  /**
   * Set in onCreateView; onResume fills it with reason buttons, and ReasonSelectionListener reads
   * its checked id.
   */
  public RadioGroup reasonGroup;
  public TextView reasonText;
  public static final int defaultIndex = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The host is DashboardActivityV1 (HomeFragment's switch) or the legacy DashboardActivity;
    // refreshParentAndDismiss relies on this field.
    hostActivity = getActivity();
    Log.e("OnCreate", "OnCreate");
    // Clearing PAUSE_REASON is what lets the confirm branch in onClick go ahead, because that
    // branch refuses while the key holds a reason.
    PrefsManager.getInstance().prefs.edit().putString("PAUSE_REASON", "").apply();
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.pause_reason_popupdialog, container, false);
    reasonText = view.findViewById(R.id.reason_text);
    ImageView closeButton = view.findViewById(R.id.reason_close);
    reasonGroup = view.findViewById(R.id.reason_radio_group);
    Button confirmButton = view.findViewById(R.id.pause_reason_confirm_button);
    confirmButton.setOnClickListener(this);

    closeButton.setOnClickListener(this);

    confirmButton.setTypeface(
        Typeface.createFromAsset(getActivity().getAssets(), "Poppins_Regular.otf"));
    reasonText.setTypeface(
        Typeface.createFromAsset(getActivity().getAssets(), "Poppins_Regular.otf"));
    // With both flags off, back presses and outside touches do nothing, so the sheet closes only
    // through the close button, the confirm flow or an API result. requireNonNull throws when the
    // fragment is not shown as a dialog, since getDialog is then null.
    Objects.requireNonNull(getDialog()).setCanceledOnTouchOutside(false);
    getDialog().setCancelable(false);
    return view;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();

    Log.e("OnResume", "OnResume");
    // Each call rebuilds the buttons from pauseReasonList and forgets the last choice, so buttons
    // never pile up and the selection restarts at -1.
    selectedIndex = -1;
    if (reasonGroup != null) {
      reasonGroup.removeAllViews();
    }
    Context context = getContext();

    // An empty list leaves the group empty, so selectedIndex stays -1 and confirm always shows the
    // reason_alert toast.
    for (int i = 0; i < AppController.getInstance().pauseReasonList.size(); i++) {
      PauseReasonResponse.PauseReason pauseReason = AppController.getInstance().pauseReasonList.get(i);
      AppCompatRadioButton button = new AppCompatRadioButton(context);
      button.setPadding(5, 5, 5, 5);


      int colorAccent1 = this.getResources().getColor(R.color.colorAccent1);

      int checkedColor = this.getResources().getColor(R.color.colorAccent);

      // The first state set, with the negated attribute, matches unchecked buttons and tints them
      // colorAccent1; checked buttons get colorAccent.
      ColorStateList colorStateList = new ColorStateList(new int[][]{
          new int[]{-android.R.attr.state_checked},
          new int[]{android.R.attr.state_checked},
      }, new int[]{colorAccent1, checkedColor});

      button.setSupportButtonTintList(colorStateList);

      button.setText(pauseReason.reason);
      button.setTextColor(this.getActivity().getResources().getColor(R.color.textcolor));

      button.setTypeface(
          Typeface.createFromAsset(this.getActivity().getAssets(), "Poppins_Regular.otf"));

      // The id equals the list position (0, 1, 2, …), so getCheckedRadioButtonId can index
      // pauseReasonList directly.
      button.setId(i);

      // This call replaces the 5px padding set above, leaving 15px top and bottom and none at the
      // sides.
      button.setPadding(0, 15, 0, 15);

      LinearLayout.LayoutParams layoutParams =
          new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.getInstance().dpToPx(58, getActivity()));

      // The first row gets the upper curved background, the last the lower one, and the rest the
      // plain one. With three reasons that gives upper, plain, lower, and a single reason gets
      // only the upper curve. indexOf returns the first equal element, so it matches i only when
      // no earlier entry equals this one.
      if (AppController.getInstance().pauseReasonList.indexOf(pauseReason) == 0) {
        button.setBackgroundDrawable(
            this.getResources().getDrawable(R.drawable.bg_radio_button_upperr_curve_bottomsheet));
      } else if (AppController.getInstance().pauseReasonList.indexOf(pauseReason) == AppController.getInstance().pauseReasonList.size() - 1) {
        button.setBackgroundDrawable(
            this.getResources().getDrawable(R.drawable.bg_radio_button_lower_curve_bottomsheet));
      } else {
        button.setBackgroundDrawable(
            this.getResources().getDrawable(R.drawable.bg_radio_button_bottomsheet));
      }

      reasonGroup.addView(button, layoutParams);
    }
    // Each resume installs a fresh listener, replacing the one set by the previous call.
    reasonGroup.setOnCheckedChangeListener(
            new ReasonSelectionListener(this));
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {}

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // Closing without a choice still restores the switch before the sheet goes away.
      case R.id.reason_close:
        {
          refreshParentAndDismiss();
          break;
        }
      case R.id.pause_reason_confirm_button:
        {
          String value = PrefsManager.getInstance().prefs.getString("PAUSE_REASON", "");
          // Goes ahead only when PAUSE_REASON is empty and a button is checked. onCreate clears
          // the key and this branch fills it, so after one stored reason, later presses fall to
          // the toast unless something else clears the key.
          if (value.equals("") && selectedIndex != -1) {

            // The chosen reason's self link is saved as PAUSE_REASON_URL; the request below reads
            // it back as the reasonMaster value.
            PrefsManager afterReasonUrl =
                StringBuildUtils.putString(
                    PrefsManager.getInstance().prefs,
                    "PAUSE_REASON_URL",
                    AppController.getInstance()
                        .pauseReasonList
                        .get(selectedIndex)
                        .links
                        .self
                        .href);

            String reason = AppController.getInstance().pauseReasonList.get(selectedIndex).reason;
            SharedPreferences.Editor editor = afterReasonUrl.prefs.edit();
            editor.putString("PAUSE_REASON", reason);
            editor.apply();

            // The callback receives a Boolean: true when the agent answers yes to the break_alert
            // question.
            CommonUtils.getInstance()
                .showConfirmDialog(
                    this.getActivity(),
                    this.getResources().getString(R.string.break_alert),
                    this.getString(R.string.yes),
                    this.getString(R.string.no),
                    new ObjectCallback() {
                      @Override
                      public void onResult(Object response) {
                        if ((Boolean) response) {
                          PauseReasonDialog.this.getActivity()
                              .runOnUiThread(
                                  new Runnable() {
                                    @Override
                                    public void run() {

                                      if (NetworkUtils.isNetworkAvailable(PauseReasonDialog.this.getActivity())) {
                                        // Sends the pause to the link stored as AGENT_SELF_HREF,
                                        // with reasonMaster set to the saved reason link and
                                        // sessionActivityStatus set to the pause string. Request
                                        // code 104 routes the reply to this dialog's handlers.
                                        ApiClient
                                            .apiService
                                            .updatePauseReason(
                                                PrefsManager.getInstance()
                                                    .prefs
                                                    .getString("AGENT_SELF_HREF", ""),
                                                StringBuildUtils.buildParams(
                                                    "reasonMaster",
                                                    PrefsManager.getInstance()
                                                        .prefs
                                                        .getString("PAUSE_REASON_URL", ""),
                                                    "sessionActivityStatus",
                                                    PauseReasonDialog.this
                                                        .getResources()
                                                        .getString(R.string.pause)))
                                            .enqueue(
                                                new ApiResponseCallback(
                                                    PauseReasonDialog.this.getActivity(),
                                                    PauseReasonDialog.this,
                                                    104,
                                                    true));
                                      } else {
                                        // Offline: show the message and close, restoring the
                                        // switch; PAUSE_REASON keeps the reason already stored.
                                        CommonUtils.getInstance()
                                            .showMessage(
                                                PauseReasonDialog.this.getActivity(),
                                                PauseReasonDialog.this
                                                    .getResources()
                                                    .getString(R.string.no_internet));

                                        refreshParentAndDismiss();
                                      }
                                    }
                                  });
                        } else {
                          refreshParentAndDismiss();
                        }
                      }
                    });
          } else {
            // Reached when no button is checked or PAUSE_REASON already holds a reason.
            Toast.makeText(
                    getActivity(),
                    getResources().getString(R.string.reason_alert),
                    Toast.LENGTH_SHORT)
                .show();
          }

          break;
        }
    }
  }

  @Override
  public void showApiError(String message, int requestCode, int responseCode) {
    // Only request code 104 is handled: the switch is restored and the sheet closed before the
    // error is shown. getContext must be a BaseActivity, or the casts throw.
    switch (requestCode) {
      case 104:
        // remove the dialog
        refreshParentAndDismiss();

        ((BaseActivity) this.getContext()).showToast(message);
        ((BaseActivity) this.getContext()).onSessionResult(getActivity(), responseCode, message);
        break;
    }
  }

  @Override
  public void logError(Throwable t, int requestCode) {
    // A failed call for 104 closes the sheet the same way, then shows the throwable's message.
    switch (requestCode) {
      case 104:
        // remove the dialog
        refreshParentAndDismiss();
        Toast.makeText(getActivity(), t.getMessage(), Toast.LENGTH_SHORT).show();
        break;
    }
  }

  @Override
  public void handleSuccess(Object response, int requestCode) {
    switch (requestCode) {
      // Copies the returned session activity into preferences: status, id as AGENT_READY_ID,
      // duration and callReceivedDialled. The case has no break, and the steps after the switch
      // run for any request code while attached.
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
      // Both timer values return to 0 before the paused-timer screen is shown.
      PrefsManager.getInstance()
          .prefs
          .edit()
          .putLong("MILIS", 0)
          .putLong("SECONDS", 0)
          .apply();
      // After the agent state is reset, a call flagged by AGENT_ON_CALL is ended and its resources
      // released.
      CommonUtils.getInstance().resetAgentState();
      if (PrefsManager.getInstance()
          .prefs
          .getBoolean("AGENT_ON_CALL", false)) {
        CommonUtils.getInstance().endAgentCall();
        CommonUtils.getInstance().releaseCallResources();
      }

      // The paused-timer screen replaces the content of frame_layout and is added to the back
      // stack, so back returns to the previous screen.
      PausedTimerFragment mFragment = new PausedTimerFragment();
      FragmentManager mFragmentManager = requireActivity().getSupportFragmentManager();
      FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
      mFragmentTransaction.replace(
          R.id.frame_layout, mFragment, PausedTimerFragment.class.getSimpleName());
      mFragmentTransaction.addToBackStack(null);
      mFragmentTransaction.commit();
    }
  }

  /**
   * A HomeFragment in dashboard_frame_layout gets setSwitchChecked(true); otherwise a
   * DashboardActivity host gets updateSwitchState(true); any other host is left as is. The dialog
   * is then dismissed only while the fragment is still attached. hostActivity is null before
   * onCreate, so a call made earlier throws.
   */
  public final void refreshParentAndDismiss() {
    Fragment dashboard =
        hostActivity.getSupportFragmentManager().findFragmentById(R.id.dashboard_frame_layout);
    if (dashboard instanceof HomeFragment)
      ((HomeFragment) dashboard).setSwitchChecked(true);
    else if (hostActivity instanceof DashboardActivity)
      ((DashboardActivity) hostActivity).updateSwitchState(true);
    // check activity is null
    if (getActivity() == null) {
      return;
    } // end activity null check
    // remove the dialog
    Objects.requireNonNull(getDialog()).dismiss();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
  }
}
