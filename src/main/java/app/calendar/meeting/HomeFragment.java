/*
 * Keeps a ready/pause switch and the child screen in frame_layout in step with the
 * "SESSION_ACTIVITY_STATUS" preference, and reacts to network replies that come back through the
 * ApiResultHandler callbacks. onCreateView binds the views, asks for overlay permission if it is
 * missing, calls restoreSessionStatus and checks the picture-in-picture app-op.
 * restoreSessionStatus picks DashboardFragment or PausedTimerFragment from the stored status and
 * queues the pause-reason request (id 105). handleSuccess writes session fields from replies 103
 * and 104 into shared preferences, and the reply to 105 fills pauseReasons and creates
 * breakListFragment, which showBreakList needs before it can show anything.
 */
package app.calendar.meeting;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.activity.MeetingLinkBaseActivity;
import com.zalsarel.cyrador.utils.AppController;

import app.base.BaseActivity;
import app.model.SessionActivity;
import app.model.PauseReasonResponse;
import app.net.ApiResponseCallback;
import app.net.ApiClient;
import app.net.ApiResultHandler;
import app.prefs.PrefsManager;
import app.prefs.CommonUtils;
import common.util.NetworkUtils;

import java.util.ArrayList;

/**
 * Screen that mirrors the stored session status ("READY" or "PAUSE") on a switch and in the
 * frame_layout container. It handles API replies for ids 103, 104 and 105 through
 * ApiResultHandler.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, ApiResultHandler {

    /**
     * Created in onCreateView and shown by onClick for floating_button, but only while it is not
     * already visible.
     */
    public ProfileMenuDialog userPopup;
    public TextView userNameView;
    public SwitchCompat statusSwitch;
    public ImageView meetingLinkButton;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Stays null until a reply to request 105 succeeds, and showBreakList does nothing while it is
     * null.
     */
    public PauseReasonDialog breakListFragment;
    /**
     * Replaced by a new list on each reply to 105, and that same list is then assigned to
     * AppController.pauseReasonList.
     */
    public ArrayList<PauseReasonResponse.PauseReason> pauseReasons;
    /**
     * Snapshot of SESSION_ACTIVITY_STATUS taken in restoreSessionStatus; the other methods read
     * the preference directly instead of this field.
     */
    public String sessionStatus;

    public static final int DEFAULT_CODE = 0;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2000 makes the fragment re-read the stored status, which resets the switch
        // and replaces the child screen.
        if (requestCode == 2000) {
          restoreSessionStatus();
        }

    }
    /**
     * Maps the stored status to the UI: "READY" checks the switch and shows DashboardFragment,
     * "PAUSE" unchecks it and shows PausedTimerFragment, an empty value shows DashboardFragment
     * and leaves the switch alone, and any other non-empty value changes neither the switch nor
     * the screen. In every case request 105 is then queued.
     */
    public final void restoreSessionStatus() {

        // The "" default sends a missing key to the same branch as an empty stored value.
        sessionStatus = PrefsManager.getInstance().prefs.getString("SESSION_ACTIVITY_STATUS", "");
        if (!TextUtils.isEmpty(sessionStatus)) {
            if (sessionStatus.equals("READY")) {
                setSwitchChecked(true);
                showFragment(new DashboardFragment());
            } else if (sessionStatus.equals("PAUSE")) {
                setSwitchChecked(false);
                showFragment(new PausedTimerFragment());
            }
        } else {
            showFragment(new DashboardFragment());
        }

        // The pause-reason request (id 105) is sent only when NetworkUtils.isNetworkAvailable returns true. Its reply
        // rebuilds pauseReasons and creates breakListFragment in handleSuccess.
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //call api to get reason list
                Log.e("mPauseReasonList", String.valueOf(AppController.getInstance().pauseReasonList.size()));
                if (NetworkUtils.isNetworkAvailable(requireActivity())) {
                    // HomeFragment.this is the handler, and id 105 is what handleSuccess checks to
                    // tell this reply apart from 103 and 104.
                    ApiClient.apiService.getPauseReasons().enqueue(new ApiResponseCallback<>(requireActivity(), HomeFragment.this, 105, true));
                }
            }
        });
    }

    /**
     * Replaces whatever is in frame_layout, tags it with the fragment's simple class name and adds
     * the change to the back stack, so each call adds one entry that Back pops. Any exception,
     * such as requireActivity failing when detached or a commit after state was saved, is logged
     * and swallowed, and the previous child stays in place.
     */
    public void showFragment(Fragment fragment) {
       try {
           FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
           FragmentTransaction transaction = fragmentManager.beginTransaction();
           transaction.replace(R.id.frame_layout, fragment, fragment.getClass().getSimpleName());
           transaction.addToBackStack(null);
           transaction.commit();
       }
       catch (Exception ex){
           Log.e("Error:", ex.getMessage());
       }

    }

    /* Popup helper methods */

    public void showBreakList(PauseReasonDialog breakListFragment, boolean status) {
        // Shows nothing until the reply to 105 has arrived, or while the dialog is already
        // visible; the switch is set only when the dialog is actually shown.
        if (breakListFragment != null && !breakListFragment.isVisible()) {
            breakListFragment.show(requireActivity().getSupportFragmentManager(), "BreakListFragment");
            setSwitchChecked(status);
        }
    }

    /**
     * The thumb drawable is swapped first. The checked state is then changed with the listener
     * removed, so updates made by code do not reach StatusToggleListener. The listener is
     * reattached at the end, so after any call to this method switchListener is attached.
     */
    public void setSwitchChecked(boolean status) {
        if (status) {
            statusSwitch.setThumbDrawable(AppCompatResources.getDrawable(requireActivity(), R.drawable.switch_thumb_true));

        } else {
            statusSwitch.setThumbDrawable(AppCompatResources.getDrawable(requireActivity(), R.drawable.switch_thumb_false));

        }
        statusSwitch.setOnCheckedChangeListener(null);
        statusSwitch.setChecked(status);
        statusSwitch.setOnCheckedChangeListener(switchListener);
    }

    /**
     * Built during field initialisation, so it exists before onCreateView and before the first
     * setSwitchChecked call, both of which attach this same instance.
     */
    public CompoundButton.OnCheckedChangeListener switchListener = new StatusToggleListener(this);




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        requireActivity();

        //===================================== Initializing UI Components ========================================//

        userNameView = view.findViewById(R.id.user_name);
        statusSwitch = view.findViewById(R.id.mSwitchButton);
        meetingLinkButton = view.findViewById(R.id.mMeetingLink);
        swipeRefresh = view.findViewById(R.id.mSwipe_refresh);
        CommonUtils.getInstance().initialize();
        userPopup = new ProfileMenuDialog();

        CommonUtils.getInstance().setCurrentActivity(requireActivity());

        meetingLinkButton.setOnClickListener(this);

        //===================================== Swipe Refresh ========================================//
        CommonUtils.getInstance().setCurrentActivity(requireActivity());
        // The refresh listener gets this fragment so it can act on the fragment's state.
        swipeRefresh.setOnRefreshListener(new StatusRefreshListener(this));

        // Settings.canDrawOverlays exists from API 23. When the permission is missing, the system
        // screen for this package opens with request code 1002, while onActivityResult reacts only
        // to 2000.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(requireActivity())) {
                @SuppressLint("InlinedApi")
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + requireActivity().getPackageName()));

                startActivityForResult(intent, 1002);

            }
        }

        //restore session status
        restoreSessionStatus();



//========================================== picture-in-picture permission check ===================================================

        BaseActivity activity = (BaseActivity) getActivity();
        NetworkUtils.isNetworkAvailable(requireActivity());


        // The picture-in-picture app-op can only be checked from API 26. Any exception leaves
        // isPermissionAllowed false, so the toast is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppOpsManager manager = null;
            boolean isPermissionAllowed = false;
            try {
                manager = (AppOpsManager) requireActivity().getSystemService(Context.APP_OPS_SERVICE);
                // From API 29 the string form of checkOpNoThrow is deprecated and replaced by
                // unsafeCheckOpNoThrow; both return the same op mode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    int mode = manager.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), requireActivity().getPackageName());
                    // Only MODE_ALLOWED counts, so MODE_DEFAULT, MODE_IGNORED or MODE_ERRORED all
                    // lead to the alert.
                    isPermissionAllowed = mode == AppOpsManager.MODE_ALLOWED;
                } else {
                    int mode = manager.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, Process.myUid(), requireActivity().getPackageName());
                    isPermissionAllowed = mode == AppOpsManager.MODE_ALLOWED;
                }
            } catch (Exception ignored) {
            }
            // The host activity must be a BaseActivity, because the toast goes through it.
            if (!isPermissionAllowed) {
            ((BaseActivity)getActivity()).showToast(getResources().getString(R.string.pip_enable_alert));
                Log.d("CommonUtils_Cyrador", "initUI: Please enable PIP mode for best UI");
            } else {
                Log.d("CommonUtils_Cyrador", "initUI: Already permissioned");
            }

        }

        //attach switch listener
        statusSwitch.setOnCheckedChangeListener(switchListener);

        return view;
    }
    /**
     * Updates the greeting on each resume, but only when UER_NAME is stored and non-empty;
     * otherwise the label keeps its previous text. Any exception is printed and the greeting is
     * skipped.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {

            if (!TextUtils.isEmpty(PrefsManager.getInstance().prefs.getString("UER_NAME", ""))) {

                String username = PrefsManager.getInstance().prefs.getString("UER_NAME", "");
                String userAlias = PrefsManager.getInstance().prefs.getString("UER_ALIAS", "");

                userNameView.setTypeface(Typeface.createFromAsset(requireActivity().getAssets(), "Poppins_Medium.otf"));

                if (username != null) {

                    // The first word of the alias is used: "  Ann Lee " trims to "Ann Lee", splits
                    // into ["Ann", "Lee"] and gives "Hi Ann!". An empty alias splits into [""], so
                    // hi_agent is shown.
                    String[] nameParts = userAlias.trim().split("\\s+");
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
            e.printStackTrace();
        }

    }


    @Override
    public void onClick(View view) {
        // Only the floating button opens the profile popup, and only when it is not already
        // showing.
        if (view.getId() == R.id.floating_button) {
            if (userPopup != null && !userPopup.isVisible()) {
                userPopup.show(requireActivity().getSupportFragmentManager(), "UserPopFragment");
            }

        } else if (view.getId() == R.id.mMeetingLink) {
            // meetingMode is reset to 0 before the status check, whichever branch follows.
            CommonUtils.meetingMode = 0;
            // While READY the meeting screen is not opened and an alert is shown instead; "PAUSE",
            // an empty value or any other status opens MeetingLinkBaseActivity.
            if (PrefsManager.getInstance().prefs.getString("SESSION_ACTIVITY_STATUS", "").equals("READY")) {
                CommonUtils.getInstance().showAlert(requireActivity(), getString(R.string.MeetingAlertMessage));
            } else if (PrefsManager.getInstance().prefs.getString("SESSION_ACTIVITY_STATUS", "").equals("PAUSE")) {
                startActivity(new Intent(requireActivity(), MeetingLinkBaseActivity.class));
            } else {
                startActivity(new Intent(requireActivity(), MeetingLinkBaseActivity.class));
            }

        }
    }

    /**
     * Rolls the switch back after a failed status change. A failed 103 unchecks it when the stored
     * status is empty or "PAUSE", leaving "READY" as it is, and a failed 104 checks it again. The
     * status code is then passed to BaseActivity.onSessionResult for every id, including 105.
     */
    @Override
    public void showApiError(String message, int apiId, int status_code) {
        Log.e("Alert", message);
        if (apiId == 103) {
            if (PrefsManager.getInstance().prefs.getString("SESSION_ACTIVITY_STATUS", "").equals("")) {
                setSwitchChecked(false);
            } else if (PrefsManager.getInstance().prefs.getString("SESSION_ACTIVITY_STATUS", "").equals("PAUSE")) {
                setSwitchChecked(false);
            }
        }
        if (apiId == 104) {
            setSwitchChecked(true);
        }
        if (status_code == 400 || status_code == 401 || status_code == 403)
            Log.d("CommonUtils_Cyrador", "getApiError: " + message);
        ((BaseActivity) getActivity()).onSessionResult(requireActivity(), status_code, message);
    }

    /**
     * Same switch rollback as showApiError for 103 and 104, followed by a toast with the
     * throwable's message.
     */
    @Override
    public void logError(Throwable e, int apiId) {
        if (apiId == 103) {
            if (PrefsManager.getInstance().prefs.getString("SESSION_ACTIVITY_STATUS", "").equals("")) {
                setSwitchChecked(false);
            } else if (PrefsManager.getInstance().prefs.getString("SESSION_ACTIVITY_STATUS", "").equals("PAUSE")) {
                setSwitchChecked(false);
            }
        }
        if (apiId == 104) {
            setSwitchChecked(true);
        }
        ((BaseActivity) getActivity()).showToast(e.getMessage());
    }

    /**
     * Three cases: 105 rebuilds the pause-reason list, 103 stores the ready session with a screen
     * change only when coming from "PAUSE", and 104 stores pause data only while the stored status
     * is "READY".
     */
    @Override
    public void handleSuccess(Object response, int apiId) {
        // A new list is built each time, so repeated replies replace the reasons instead of adding
        // to them.
        if (apiId == 105) {
            pauseReasons = new ArrayList<>();
            PauseReasonResponse pauseReasonResponse = (PauseReasonResponse) response;
            Log.d("GetPauseReasonModel", pauseReasonResponse.toString());
            pauseReasons.addAll(pauseReasonResponse.embedded.reasons);
            AppController.getInstance().pauseReasonList = pauseReasons;
            AppController.getInstance().pauseReasonList.size();

            //class object
            breakListFragment = new PauseReasonDialog();
        } else if (PrefsManager.getInstance().prefs.getString("SESSION_ACTIVITY_STATUS", "").equals("PAUSE") && apiId == 103) {
            SessionActivity agentPauseReadyModel = (SessionActivity) response;
            // Each field gets its own editor and apply(); apply updates the in-memory preferences
            // at once, so later reads in this process already see the new values.
            SharedPreferences.Editor editor = PrefsManager.getInstance().prefs.edit();
            // The stored status comes from the reply, so the branch taken on the next 103 reply
            // depends on the value the server sent here.
            editor.putString("SESSION_ACTIVITY_STATUS", agentPauseReadyModel.sessionActivityStatus);
            editor.apply();
            editor = PrefsManager.getInstance().prefs.edit();
            editor.putInt("AGENT_READY_ID", agentPauseReadyModel.id);
            editor.apply();
            editor = PrefsManager.getInstance().prefs.edit();
            editor.putString("AGENT_READY_STARTTIME", agentPauseReadyModel.startDateTime);
            editor.apply();
            editor = PrefsManager.getInstance().prefs.edit();
            editor.putInt("AGENT_ACTIVITY_DURATION", agentPauseReadyModel.activityDuration);
            editor.apply();
            editor = PrefsManager.getInstance().prefs.edit();
            editor.putInt("AGENT_CALLED_RECVD_DIALED", agentPauseReadyModel.callReceivedDialled);
            editor.apply();
            editor = PrefsManager.getInstance().prefs.edit();
            editor.putString("AGENT_SELF_HREF", agentPauseReadyModel.links.self.href);
            editor.apply();

            CommonUtils.getInstance().showMessage(requireActivity(), getResources().getString(R.string.you_are_ready_now));
            CommonUtils.getInstance().onSessionReady();
            // Same replace-and-back-stack commit as showFragment, but without its try/catch.
            Fragment frag = new DashboardFragment();
            FragmentManager manager = requireActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.frame_layout, frag, DashboardFragment.class.getSimpleName());
            transaction.addToBackStack(null);
            transaction.commit();

            ((BaseActivity) getActivity()).isFinishing();
            setSwitchChecked(true);
        } else if (apiId == 103) {
            // Reached for 103 when the stored status is empty or "READY". It stores the same six
            // fields as the PAUSE branch and checks the switch first, but keeps the current child
            // screen.
            setSwitchChecked(true);
            SessionActivity agentPauseReadyModel = (SessionActivity) response;
            SharedPreferences.Editor editor = PrefsManager.getInstance().prefs.edit();
            editor.putString("SESSION_ACTIVITY_STATUS", agentPauseReadyModel.sessionActivityStatus);
            editor.apply();
            editor = PrefsManager.getInstance().prefs.edit();
            editor.putInt("AGENT_READY_ID", agentPauseReadyModel.id);
            editor.apply();
            editor = PrefsManager.getInstance().prefs.edit();
            editor.putString("AGENT_READY_STARTTIME", agentPauseReadyModel.startDateTime);
            editor.apply();
            editor = PrefsManager.getInstance().prefs.edit();
            editor.putInt("AGENT_ACTIVITY_DURATION", agentPauseReadyModel.activityDuration);
            editor.apply();
            editor = PrefsManager.getInstance().prefs.edit();
            editor.putInt("AGENT_CALLED_RECVD_DIALED", agentPauseReadyModel.callReceivedDialled);
            editor.apply();
            editor = PrefsManager.getInstance().prefs.edit();
            editor.putString("AGENT_SELF_HREF", agentPauseReadyModel.links.self.href);
            editor.apply();
            CommonUtils.getInstance().onSessionReady();
            CommonUtils.getInstance().showMessage(requireActivity(), getResources().getString(R.string.you_are_ready_now));
            // Adds a line to the app log, stamped with the current time in epoch milliseconds.
            new CommonUtils().writeLog(" set agent ready manually " + System.currentTimeMillis());
        } else if (apiId == 104) {
            // The status value is not written here. Only the id, duration and call count are
            // stored, and the USER_PAUSE_TIMER preference is reset to 0.
            if (PrefsManager.getInstance().prefs.getString("SESSION_ACTIVITY_STATUS", "").equals("READY")) {

                SessionActivity agentPauseReadyModel = (SessionActivity) response;
                SharedPreferences.Editor editor = PrefsManager.getInstance().prefs.edit();
                editor.putInt("AGENT_READY_ID", agentPauseReadyModel.id);
                editor.apply();
                editor = PrefsManager.getInstance().prefs.edit();
                editor.putInt("AGENT_ACTIVITY_DURATION", agentPauseReadyModel.activityDuration);
                editor.apply();
                editor = PrefsManager.getInstance().prefs.edit();
                editor.putInt("AGENT_CALLED_RECVD_DIALED", agentPauseReadyModel.callReceivedDialled);
                editor.apply();
                SharedPreferences.Editor pauseTimerEditor = PrefsManager.getInstance().prefs.edit();
                pauseTimerEditor.putLong("USER_PAUSE_TIMER", 0L);
                pauseTimerEditor.apply();
                // Passing false unchecks the switch, but only if the reason dialog is actually
                // shown.
                showBreakList(breakListFragment, false);
                new CommonUtils().writeLog(" set agent pause manually " + System.currentTimeMillis());
            }

        }
    }

    /*******************************************============================ @Override Methods !!!*/

    @Override
    public void onPause() {
        super.onPause();
    }


}
