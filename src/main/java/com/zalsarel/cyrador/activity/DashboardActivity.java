/*
 * Dashboard for an agent who toggles between READY and PAUSE, with the status string kept in
 * preferences under SESSION_ACTIVITY_STATUS. setupViews binds the views, registers a local
 * socket-alert receiver, may ask for overlay permission, and checks picture-in-picture permission.
 * restoreSessionStatus then picks the fragment from the stored status and requests pause reasons.
 * Server replies come back through the ApiResultHandler methods, keyed by request code: 105 loads
 * pause reasons, 103 stores a ready session, and 104 stores pause data and shows the reason
 * dialog. Failures of 103 or 104 roll the switch back. updateSwitchState sets the switch with its
 * listener detached, so code-driven changes are not reported as user toggles.
 */
package com.zalsarel.cyrador.activity;

import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.utils.AppController;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.messaging.FirebaseMessaging;

import app.base.BaseActivity;
import app.model.PauseReasonResponse;
import app.model.SessionActivity;
import app.net.ApiClient;
import app.net.ApiResponseCallback;
import app.net.ApiResultHandler;
import app.call.ui.RefreshListener;
import app.call.ui.StatusCheckedListener;
import app.call.ui.TokenResultListener;
import app.calendar.meeting.DashboardFragment;
import app.calendar.meeting.PauseReasonDialog;
import app.calendar.meeting.PausedTimerFragment;
import app.calendar.meeting.ProfileMenuDialog;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import common.util.NetworkUtils;

import java.util.ArrayList;

public class DashboardActivity extends BaseActivity implements View.OnClickListener, ApiResultHandler {

    public final static int defaultIndex = 0;
    public ProfileMenuDialog userPopFragment;
    public PauseReasonDialog breakListFragment;
    /**
     * Holds the last status read from preferences, which the code compares against "READY",
     * "PAUSE" or the empty default.
     */
    public String sessionStatus;
    /**
     * Rebuilt on each successful request 105 and also published as AppController.pauseReasonList.
     */
    public ArrayList<PauseReasonResponse.PauseReason> pauseReasons;

    /**
     * adding a switch button to check agent
     * ready or pause status
     */
    public SwitchCompat agentSwitch;
    public ImageView meetingLinkButton;
    public TextView userNameView;
    /**
     * Set when the connection drops. It is cleared after a reconnect while the stored status is
     * READY, which triggers one call to restoreSessionStatus.
     */
    public boolean readyPending = false;
    /**
     * Pull to refresh layout of the dashboard
     */
    public SwipeRefreshLayout swipeRefreshLayout;
    public TextView socketAlertView;

    /**
     * Listener for the ready/pause switch
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new StatusCheckedListener(this);

    /**
     * Shows socketAlertView when message_state is false and hides it when true. The view change is
     * posted to the UI thread.
     */
    public BroadcastReceiver socketAlertReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String socketAlert = intent.getStringExtra("message_alert");
            // With a default of false, an intent without message_state shows the alert banner.
            boolean socketState = intent.getBooleanExtra("message_state", false);
            Log.d("CommonUtils_Cyrador", "onReceive: " + socketAlert + " " + socketState);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (socketState) {
                        socketAlertView.setVisibility(View.GONE);
                    } else {
                        socketAlertView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };

    @Override
    public int getLayoutResId() {
        return R.layout.dashboard_layout;
    }


    @Override
    public void setupViews() {

        final RelativeLayout fragmentLayout = findViewById(R.id.relative);
        userNameView = findViewById(R.id.user_name);
        agentSwitch = findViewById(R.id.mSwitchButton);
        meetingLinkButton = findViewById(R.id.mMeetingLink);
        swipeRefreshLayout = findViewById(R.id.mSwipe_refresh);
        socketAlertView = findViewById(R.id.socket_alert);

        CommonUtils.getInstance().init();
        userPopFragment = new ProfileMenuDialog();
        CommonUtils.getInstance().setCurrentActivity(this);

        // Clicks go to onClicks, which branches on the view id.
        meetingLinkButton.setOnClickListener(this::onClicks);

        CommonUtils.getInstance().setCurrentActivity(this);

        /* Listens for socket connection alerts sent inside this app */
        LocalBroadcastManager.getInstance(this).registerReceiver(socketAlertReceiver, new IntentFilter("SocketAlertBroadcast"));

        // The refresh listener is given this activity.
        swipeRefreshLayout.setOnRefreshListener(new RefreshListener(this));
        /*
         * Ask for the overlay permission if it is not granted yet
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Asks with request code 1002; onActivityResult reacts only to code 2000, so returning
            // from this settings screen does not restore the session.
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getApplicationContext().getPackageName()));
                startActivityForResult(intent, 1002);
            }
        }

        // Runs after the views and receivers are set up because it updates agentSwitch and
        // replaces the fragment.
        restoreSessionStatus();

        // The token result is delivered on the main thread to TokenResultListener.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(TaskExecutors.MAIN_THREAD, new TokenResultListener(this));
        NetworkUtils.isNetworkAvailable(this);
        boolean pipModeStatus = false;

        /*
         * Check whether the picture in picture mode is allowed for this app
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // pipModeStatus stays false if the check throws, so the enable-PIP toast is shown in
            // that case as well.
            try {
                AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                int mode;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // From API 29 the unsafeCheckOpNoThrow form is used, and older releases use
                    // checkOpNoThrow.
                    mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, android.os.Process.myUid(),
                            getPackageName());
                } else {
                    mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, android.os.Process.myUid(),
                            getPackageName());
                }

                // Any mode other than MODE_ALLOWED, such as MODE_IGNORED or MODE_ERRORED, counts
                // as not allowed and shows the toast.
                pipModeStatus = (mode == AppOpsManager.MODE_ALLOWED);
            } catch (Exception e) {

            }
            if (!pipModeStatus) {
                showToast(getResources().getString(R.string.pip_enable_alert));
                Log.d("CommonUtils_Cyrador", "initUI: Please enable PIP mode for best UI");
            } else {
                Log.d("CommonUtils_Cyrador", "initUI: Already permissioned");
            }

        }

        // When the stored status is empty, restoreSessionStatus never calls updateSwitchState, so
        // this line is where the listener is first attached in that case.
        agentSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * we get the current session of the agent
     * get the api for breakReason
     */
    public final void restoreSessionStatus() {

        sessionStatus = PrefsManager.getInstance().preferences.getString("SESSION_ACTIVITY_STATUS", "");

        // "READY" turns the switch on and shows DashboardFragment, "PAUSE" turns it off and shows
        // PausedTimerFragment, and an empty value shows DashboardFragment without touching the
        // switch. Any other non-empty value changes neither.
        if (!TextUtils.isEmpty(sessionStatus)) {

            if (sessionStatus.equals("READY")) {

                updateSwitchState(true);
                replaceFragment(new DashboardFragment());
            } else if (sessionStatus.equals("PAUSE")) {

                updateSwitchState(false);
                replaceFragment(new PausedTimerFragment());
            }
        } else {
            replaceFragment(new DashboardFragment());
        }

        // The pause-reason request uses request code 105, and its result arrives in handleSuccess,
        // showApiError or logError with that code.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("mPauseReasonList", String.valueOf(AppController.getInstance().pauseReasonList.size()));

                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

                    ApiClient.apiService.getPauseReasons().enqueue(
                            new ApiResponseCallback<>(DashboardActivity.this, DashboardActivity.this, 105, true));
                } else {
                    showToast(getResources().getString(R.string.no_internet));
                }
            }
        });
    }

    /**
     * @param fragment used to update the view layout based of the status
     */
    public void replaceFragment(Fragment fragment) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frame_layout, fragment, fragment.getClass().getSimpleName());
            ft.addToBackStack(null);
            ft.commit();
        } catch (Exception e) {
            Log.e("Error:", e.getMessage());
        }
    }

    public void updateSwitchState(boolean state) {

        // The thumb drawable is chosen to match the new state.
        if (state) {
            agentSwitch.setThumbDrawable(getDrawable(R.drawable.switch_thumb_true));
        } else {
            agentSwitch.setThumbDrawable(getDrawable(R.drawable.switch_thumb_false));
        }
        // Without detaching first, setChecked would call StatusCheckedListener as if the user had
        // toggled the switch.
        agentSwitch.setOnCheckedChangeListener(null);
        agentSwitch.setChecked(state);
        agentSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    @Override
    public void showApiError(String message, int requestCode, int code) {

        Log.e("Alert", message);
        if (requestCode == 103) {
            if (PrefsManager.getInstance().preferences.getString("SESSION_ACTIVITY_STATUS", "").equals("")) {
                updateSwitchState(false);
            } else {
                if (PrefsManager.getInstance().preferences.getString("SESSION_ACTIVITY_STATUS", "").equals("PAUSE")) {
                    updateSwitchState(false);
                }
            }
        }

        if (requestCode == 104) {
            updateSwitchState(true);
        }

        // Codes 400, 401 and 403 get only an extra log line here; they are handled like any other
        // code afterwards.
        if (code == 400 || code == 401 || code == 403) {
            Log.d("CommonUtils_Cyrador", "getApiError: " + message);
        }


        onSessionResult(this, code, message);
    }

    @Override
    public void onNetworkTypeChanged(String responseMessage) {
        Log.d("NetworkType", responseMessage);

    }

    @Override
    public void logError(Throwable e, int requestCode) {

        if (requestCode == 103) {
            if (PrefsManager.getInstance().preferences.getString("SESSION_ACTIVITY_STATUS", "").equals("")) {
                updateSwitchState(false);
            } else {
                if (PrefsManager.getInstance().preferences.getString("SESSION_ACTIVITY_STATUS", "").equals("PAUSE")) {
                    updateSwitchState(false);
                }
            }
        }

        if (requestCode == 104) {
            updateSwitchState(true);
        }
        showToast(e.getMessage());
    }

    @Override
    public void onInternetStatusChanged(boolean isConnected) {

        updateInternetDialog(this, isConnected);

        if (isConnected) {

            sessionStatus = PrefsManager.getInstance().preferences.getString("SESSION_ACTIVITY_STATUS", "");
            if (sessionStatus.equals("READY")) {
                if (readyPending) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    restoreSessionStatus();
                                }
                            });
                        }
                    });
                    // The flag is cleared right away, before the posted restoreSessionStatus runs.
                    readyPending = false;
                }
            }
        } else {
            readyPending = true;
        }
    }

    @Override
    public void handleSuccess(Object successObj, int requestCode) {

        if (requestCode == 105) {
            // The list is rebuilt on each load and shared through AppController.pauseReasonList. A
            // new PauseReasonDialog is created each time.
            pauseReasons = new ArrayList<>();
            PauseReasonResponse pauseReasonResponse = (PauseReasonResponse) successObj;
            Log.d("GetPauseReasonModel", pauseReasonResponse.toString());
            pauseReasons.addAll(pauseReasonResponse.embedded.reasons);
            AppController.getInstance().pauseReasonList = pauseReasons;
            AppController.getInstance().pauseReasonList.size();
            breakListFragment = new PauseReasonDialog();
        } else if (PrefsManager.getInstance().preferences.getString("SESSION_ACTIVITY_STATUS", "").equals("PAUSE") && requestCode == 103) {

            SessionActivity sessionModel = (SessionActivity) successObj;
            // Each session field is written with its own apply. The stored status becomes whatever
            // sessionActivityStatus the server returned.
            PrefsManager.getInstance().preferences.edit().putString("SESSION_ACTIVITY_STATUS", sessionModel.sessionActivityStatus).apply();
            PrefsManager.getInstance().preferences.edit().putInt("AGENT_READY_ID", sessionModel.id).apply();
            PrefsManager.getInstance().preferences.edit().putString("AGENT_READY_STARTTIME", sessionModel.startDateTime).apply();
            PrefsManager.getInstance().preferences.edit().putInt("AGENT_ACTIVITY_DURATION", sessionModel.activityDuration).apply();
            PrefsManager.getInstance().preferences.edit().putInt("AGENT_CALLED_RECVD_DIALED", sessionModel.callReceivedDialled).apply();
            PrefsManager.getInstance().preferences.edit().putString("AGENT_SELF_HREF", sessionModel.links.self.href).apply();

            CommonUtils.getInstance().showMessage(this, getResources().getString(R.string.you_are_ready_now));

            CommonUtils.getInstance().onAgentReady();

            // This is the same transaction as replaceFragment, but without its try/catch.
            DashboardFragment fragment = new DashboardFragment();
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.frame_layout, fragment, fragment.getClass().getSimpleName());
            ft.addToBackStack(null);
            ft.commit();

            isFinishing();

            updateSwitchState(true);

        } else if (requestCode == 103) {

            // Reached for request 103 when the stored status is empty or "READY". The switch is
            // set on before the session fields are saved.
            updateSwitchState(true);

            SessionActivity sessionModel = (SessionActivity) successObj;
            PrefsManager.getInstance().preferences.edit().putString("SESSION_ACTIVITY_STATUS", sessionModel.sessionActivityStatus).apply();
            PrefsManager.getInstance().preferences.edit().putInt("AGENT_READY_ID", sessionModel.id).apply();
            PrefsManager.getInstance().preferences.edit().putString("AGENT_READY_STARTTIME", sessionModel.startDateTime).apply();
            PrefsManager.getInstance().preferences.edit().putInt("AGENT_ACTIVITY_DURATION", sessionModel.activityDuration).apply();
            PrefsManager.getInstance().preferences.edit().putInt("AGENT_CALLED_RECVD_DIALED", sessionModel.callReceivedDialled).apply();
            PrefsManager.getInstance().preferences.edit().putString("AGENT_SELF_HREF", sessionModel.links.self.href).apply();

            CommonUtils.getInstance().onAgentReady();
            CommonUtils.getInstance().showMessage(this, getResources().getString(R.string.you_are_ready_now));

            new CommonUtils().writeLog(" set agent ready manually " + System.currentTimeMillis());

        } else if (requestCode == 104) {
            // Request 104 acts only while the stored status is still "READY". This branch does not
            // write SESSION_ACTIVITY_STATUS, and it resets USER_PAUSE_TIMER to 0.
            if (PrefsManager.getInstance().preferences.getString("SESSION_ACTIVITY_STATUS", "").equals("READY")) {
                SessionActivity sessionModel = (SessionActivity) successObj;
                PrefsManager.getInstance().preferences.edit().putInt("AGENT_READY_ID", sessionModel.id).apply();
                PrefsManager.getInstance().preferences.edit().putInt("AGENT_ACTIVITY_DURATION", sessionModel.activityDuration).apply();
                PrefsManager.getInstance().preferences.edit().putInt("AGENT_CALLED_RECVD_DIALED", sessionModel.callReceivedDialled).apply();
                PrefsManager.getInstance().preferences.edit().putLong("USER_PAUSE_TIMER", 0L).apply();

                // The reason dialog exists only after request 105 has succeeded. The switch is
                // turned off only when the dialog is actually shown.
                if ((breakListFragment != null) && (!breakListFragment.isAdded())) {
                    breakListFragment.show(getSupportFragmentManager(), "BreakListFragment");
                    updateSwitchState(false);
                }

                new CommonUtils().writeLog(" set agent pause manually " + System.currentTimeMillis());
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 2000 re-reads the stored status and reloads the fragment and pause
        // reasons.
        if (requestCode == 2000) {
            restoreSessionStatus();
        }
    }

    @Override
    public void onBackPressed() {
        // Decides by the fragment currently in frame_layout. DashboardFragment and
        // PausedTimerFragment close the activity rather than popping the back stack,
        // PauseReasonDialog shows a toast, and anything else uses the default back handling.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        if (fragment instanceof DashboardFragment || fragment instanceof PausedTimerFragment) {
            finish();
        } else if (fragment instanceof PauseReasonDialog) {
            Toast.makeText(this, getResources().getString(R.string.on_back), Toast.LENGTH_SHORT).show();
        } else {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public void onClicks(View view) {

        if (view.getId() == R.id.floating_button) {
            if ((userPopFragment != null) && (!userPopFragment.isAdded())) {
                userPopFragment.show(getSupportFragmentManager(), "UserPopFragment");
            }
        } else if (view.getId() == R.id.mMeetingLink) {
            // Resets meetingLinkCount on every meeting-link click, whatever the status.
            CommonUtils.meetingLinkCount = 0;
            // A READY agent gets an alert instead. "PAUSE" and any other status clear
            // meetingLinkId and meetingLinkUrl, then open MeetingLinkBaseActivity.
            if (PrefsManager.getInstance().preferences.getString("SESSION_ACTIVITY_STATUS", "").equals("READY")) {
                CommonUtils.getInstance().showAlert(this, getString(R.string.MeetingAlertMessage));
            } else if (PrefsManager.getInstance().preferences.getString("SESSION_ACTIVITY_STATUS", "").equals("PAUSE")) {
                Intent intent = new Intent(this, MeetingLinkBaseActivity.class);
                CommonUtils.meetingLinkId = null;
                CommonUtils.meetingLinkUrl = null;
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MeetingLinkBaseActivity.class);
                CommonUtils.meetingLinkId = null;
                CommonUtils.meetingLinkUrl = null;
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setupViews.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(socketAlertReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // A greeting is set only when UER_NAME is non-empty. It uses the first
            // whitespace-separated word of UER_ALIAS, e.g. "Agent One" becomes "Hi Agent!". An
            // empty or all-whitespace alias shows hi_agent.
            if (!TextUtils.isEmpty(PrefsManager.getInstance().preferences.getString("UER_NAME", ""))) {
                String user = PrefsManager.getInstance().preferences.getString("UER_NAME", "");
                String userTitle = PrefsManager.getInstance().preferences.getString("UER_ALIAS", "");
                // The typeface is loaded from assets on every resume. A missing asset throws, and
                // the catch below handles it.
                userNameView.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Medium.otf"));
                if (user != null) {
                    String[] nameParts = userTitle.trim().split("\\s+");
                    if (!nameParts[0].isEmpty()) {
                        userNameView.setText(String.format("Hi %s!", nameParts[0]));
                    } else {
                        userNameView.setText(getResources().getString(R.string.hi_agent));
                    }
                } else {
                    userNameView.setText(getResources().getString(R.string.hi_agent));
                }
            }
        } catch (Exception e) {
            // Any failure here is printed and leaves the greeting text unchanged.
            e.printStackTrace();
        }
    }
}
