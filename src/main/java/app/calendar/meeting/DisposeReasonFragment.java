/*
 * Shows a bottom sheet where the agent picks a dispose reason for a call that has ended, then
 * posts that reason to the interaction API. onViewCreated reads REASON_FROM and call_id from the
 * host activity's intent. It then loads the customer or agent reasons, from the server when online
 * or from the lists held by AppController when offline, and turns them into radio buttons with
 * populateReasons. Every request reports back through handleSuccess, showApiError or logError, and
 * those methods branch on the request code: 111 and 112 for reason lists, 114 for a manual
 * dispose, 121 for the auto dispose, 106 for logout and 122 for log posts. A 30 second
 * DisposeTimer counts down in timerView and posts the auto dispose when it runs out. The sheet
 * also shares state with the rest of the app through the PrefsManager flags and the dispose-screen
 * flag in CommonUtils.
 */
package app.calendar.meeting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.utils.AppController;
import com.zalsarel.cyrador.utils.ConnectivityReceiver;

import app.base.BaseActivity;
import app.model.BusinessUnitsResponse;
import app.net.ApiClient;
import app.net.ApiResponseCallback;
import app.net.ApiResultHandler;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import app.text.StringBuildUtils;
import common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DisposeReasonFragment extends BottomSheetDialogFragment implements ApiResultHandler, View.OnClickListener, ConnectivityReceiver.ConnectivityListener {
    /**
     * Set in onAttach and cast to BaseActivity throughout, so the sheet must be hosted by a
     * BaseActivity or every cast throws ClassCastException.
     */
    public Context hostContext;
    public RadioGroup reasonGroup;
    /**
     * Replaced from the REASON_FROM extra in onViewCreated; the switch on it throws
     * NullPointerException if the extra is absent, so the intent must carry it.
     */
    public String reasonFrom = "";
    /**
     * -1 means no reason is chosen yet, and onClick refuses to submit while it stays -1.
     */
    public int selectedIndex = -1;
    /**
     * Filled only by the first successful 112 response; handleSuccess treats an empty list as "not
     * yet loaded".
     */
    public ArrayList<BusinessUnitsResponse.DisposeReasonItem> customerReasons;
    public ArrayList<BusinessUnitsResponse.DisposeReasonItem> agentReasons;
    public TextView noDataText;
    public Button confirmButton;
    /**
     * Sent as disposeReasonMaster in the manual dispose body and appended to the submit log.
     */
    public String disposeReason;
    /**
     * Defaults to 0 when the extra is missing; any value of 0 or less skips both the dispose post
     * in onClick and every sendLog call.
     */
    public int callId;
    /**
     * Created at the end of onViewCreated, so it is null for a sheet whose view was never built,
     * which is why onDestroy null-checks it.
     */
    public CountDownTimer countDownTimer;
    public TextView timerView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onViewCreated and every handler read hostContext, and onAttach runs
        // before the view exists.
        this.hostContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dispose_layout_bottomsheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // The listener field is static and holds one listener, so registering replaces any earlier
        // one; onDestroy clears it only while it still points at this sheet.
        ConnectivityReceiver.listener = this;
        reasonGroup = view.findViewById(R.id.dispose_reason_radio_group);
        confirmButton = view.findViewById(R.id.confirm_button);
        noDataText = view.findViewById(R.id.no_data_text);
        timerView = view.findViewById(R.id.mChronometer);
        agentReasons = new ArrayList<>();
        customerReasons = new ArrayList<>();

        Intent intent = ((BaseActivity) this.hostContext).getIntent();
        reasonFrom = intent.getStringExtra("REASON_FROM");
        // Read before the first sendLog call below, which checks callId on its worker thread.
        callId = intent.getIntExtra("call_id", 0);


        confirmButton.setOnClickListener(this);

        // Runs on a background thread, so the log is posted and written after onViewCreated
        // carries on.
        sendLog("Agent landed on dispose reason class");

        timerView.setTypeface(Typeface.createFromAsset(((BaseActivity) hostContext).getAssets(), "Poppins_Regular.otf"));

        /*check internet is available or not*/
        boolean isConnected = NetworkUtils.isNetworkAvailable((BaseActivity) hostContext);
        confirmButton.setTypeface(Typeface.createFromAsset(((BaseActivity) hostContext).getAssets(), "Poppins_Regular.otf"));

        // Set back to false in onDestroy and set to true again in onResume.
        CommonUtils.getInstance().setDisposeScreenActive(true);

        AudioManager audioManager = (AudioManager) hostContext.getSystemService(Context.AUDIO_SERVICE);
        // If the audio is still in communication mode from the call, it is put back to normal
        // mode.
        int audioMode = audioManager.getMode();
        if (AudioManager.MODE_IN_COMMUNICATION == audioMode) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        /*update ui if disconnected*/
        if (isConnected) {
            // Online, the message stays hidden while the reasons load; offline it shows
            // no_internet above whatever stored reasons get drawn.
            noDataText.setVisibility(View.GONE);
        } else {
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText(getResources().getString(R.string.no_internet));
        }

        // The request code passed with each fetch is what handleSuccess and the error handlers use
        // to tell agent lists (111) from customer lists (112).
        switch (reasonFrom) {

            case "CUSTOMER":
                if (isConnected) {
                    ApiClient.apiService.getCustomerDisposeReasons()
                            .enqueue(new ApiResponseCallback<>((BaseActivity) hostContext,
                                    this, 112, true));
                } else {
                    /*if disconnected then show the reasons held by AppController*/
                    populateReasons(AppController.customerDisposeReasons);
                }
                break;

            case "AGENT":
                if (isConnected) {
                    ApiClient.apiService.getAgentDisposeReasons()
                            .enqueue(new ApiResponseCallback<>((BaseActivity) hostContext,
                                    this, 111, true));
                } else {
                    /*if disconnected then show the reasons held by AppController*/
                    populateReasons(AppController.agentDisposeReasons);
                }

                break;

            // Any other REASON_FROM value draws no buttons and starts no fetch; only a toast is
            // shown.
            default:
                ((BaseActivity) getActivity()).showToast(getResources().getString(R.string.not_selected_by_from));

                break;
        }

        SharedPreferences.Editor holdEditor = PrefsManager.getInstance().prefs.edit();
        // Opening the sheet clears the hold flag and marks CALL_TYPE as PRECALL.
        holdEditor.putBoolean("IS_ON_HOLD", false);
        holdEditor.apply();


        SharedPreferences.Editor editor = PrefsManager.getInstance().prefs.edit();
        editor.putString("CALL_TYPE", "PRECALL");
        editor.apply();

        Log.e("AGENTONCALL", "Dispose");

        /*start timer*/
        countDownTimer = new DisposeTimer(this, 30000L, 1000L);
        // 30000 ms with 1000 ms ticks, so onTick shows roughly "00:29" down to "00:01" before
        // onFinish writes "00:00" and posts the auto dispose.
        countDownTimer.start();

        /*exit if there is no internet and no stored reasons for this side*/

        if ((AppController.customerDisposeReasons.size() == 0 && !NetworkUtils.isNetworkAvailable((BaseActivity) hostContext) && "CUSTOMER".equals(reasonFrom))
                || (AppController.agentDisposeReasons.size() == 0 && !NetworkUtils.isNetworkAvailable((BaseActivity) hostContext) && "AGENT".equals(reasonFrom))) {
            // Example: reasonFrom "AGENT", no network and AppController.agentDisposeReasons empty
            // means nothing can be shown, so the agent is logged out and the task is closed.
            logoutAndExit();
        }
    }

    /**
     * Adds one radio button to reasonGroup for each active item and tags it with the item's index
     * in the list it was given. The listener then gets that same list, so a checked id maps
     * straight back to an item. Inactive items get no button, so ids can have gaps.
     */
    public final void populateReasons(ArrayList<BusinessUnitsResponse.DisposeReasonItem> reasons) {
        for (int index = 0; index < reasons.size(); ++index) {

            BusinessUnitsResponse.DisposeReasonItem radioText = reasons.get(index);
            AppCompatRadioButton radioButton = new AppCompatRadioButton((BaseActivity) this.hostContext);

            // The unchecked state takes colorAccent1 and the checked state takes colorAccent,
            // through the tint list built below.
            int colorDefault = getResources().getColor(R.color.colorAccent1);
            int colorCustom = getResources().getColor(R.color.colorAccent);

            /* radio button color change */
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked}, // unchecked
                            new int[]{android.R.attr.state_checked}  // checked
                    },
                    new int[]{
                            colorDefault,
                            colorCustom
                    }
            );
            radioButton.setSupportButtonTintList(colorStateList);

            /*only active reasons are shown*/
            if (reasons.get(index).isActive) {
                radioButton.setText(radioText.callEndReason);
                radioButton.setTextColor(getResources().getColor(R.color.textcolor));
                radioButton.setTypeface(Typeface.createFromAsset(((BaseActivity) hostContext).getAssets(), "Poppins_Regular.otf"));
                // The list index is used as the view id, so the ids only make sense together with
                // the list handed to ReasonSelectedListener.
                radioButton.setId(index);
                // The height is 50 dp.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.getInstance().dpToPx(50, hostContext));
                // The curved top and bottom backgrounds are picked by position in the full list,
                // counting inactive items, not by position among the buttons shown.
                if (reasons.indexOf(radioText) == 0) {
                    radioButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_radio_button_upperr_curve_bottomsheet));
                } else if (reasons.indexOf(radioText) == reasons.size() - 1) {
                    radioButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_radio_button_lower_curve_bottomsheet));
                } else {
                    radioButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_radio_button_bottomsheet));
                }
                reasonGroup.addView(radioButton, params);
            }
        }

        // Attached after the loop, once, for the list just drawn.
        reasonGroup.setOnCheckedChangeListener(new ReasonSelectedListener(this, reasons));


        // Debug output only: it dumps the fetched lists and the AppController lists and changes no
        // state.
        for (int i = 0; i < agentReasons.size(); ++i) {
            Log.d("mAgentDisposeReal", agentReasons.get(i).callEndReason);
        }

        for (int i = 0; i < customerReasons.size(); ++i) {
            Log.d("mCustomerDisposeReal", customerReasons.get(i).callEndReason);
        }

        for (int i = 0; i < AppController.agentDisposeReasons.size(); ++i) {
            Log.d("mAgentDispose", AppController.agentDisposeReasons.get(i).callEndReason);
        }

        for (int i = 0; i < AppController.customerDisposeReasons.size(); ++i) {
            Log.d("mCustomerDispose", AppController.customerDisposeReasons.get(i).callEndReason);
        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.confirm_button) {
            // The toast path sends no log, so a submit with no reason chosen leaves no trace on
            // the server.
            if (selectedIndex == -1) {
                ((BaseActivity) getActivity()).showToast(getResources().getString(R.string.reason_alert));
            } else {
                // With no valid call id no request is made, although the submit log below still
                // runs; that log then skips itself for the same reason.
                if (callId > 0) {
                    String path = StringBuildUtils.buildPath("/api/v1/assist/interaction/", callId);
                    HashMap map = StringBuildUtils.buildMap("agentRemark", "", "disposeReasonMaster", disposeReason);
                    // Added to the map from buildMap, which already holds an empty agentRemark and
                    // the chosen reason; the result comes back as code 114.
                    map.put("status", "AGENT_REMARK");
                    ApiClient.apiService.postDynamicRequest(path, map)
                            .enqueue(new ApiResponseCallback<>((BaseActivity) hostContext, this, 114, false));
                }

                sendLog(StringBuildUtils.newBuilder("Android_AGENT : going to submit dispose reason normal").append(disposeReason).toString());
            }
        }

    }

    /**
     * Clears AGENT_ON_CALL and resets CALL_TYPE to PRECALL before logging out, then finishAffinity
     * closes every activity in the task.
     */
    public final void logoutAndExit() {
        SharedPreferences.Editor onCallEditor = PrefsManager.getInstance().prefs.edit();
        onCallEditor.putBoolean("AGENT_ON_CALL", false);
        onCallEditor.apply();


        SharedPreferences.Editor editor = PrefsManager.getInstance().prefs.edit();
        editor.putString("CALL_TYPE", "PRECALL");
        editor.apply();

        CommonUtils.getInstance().logout(null, null);

        ((BaseActivity) getActivity()).finishAffinity();
    }

    /*sends a log message to the server and saves it through CommonUtils*/
    public void sendLog(String message) {
        // Network check, enqueue and file write all run off the main thread; the enqueued post
        // reports back as code 122, which no handler branch acts on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callId > 0) {
                    // Example: callId 57 gives "/api/v1/assist/interaction/57", which goes with
                    // the message into the log request.
                    String path = StringBuildUtils.newBuilder("/api/v1/assist/interaction/").append(callId).toString();
                    if (NetworkUtils.isNetworkAvailable((BaseActivity) hostContext)) {
                        ApiClient.apiService.postLog(NetworkUtils
                                .buildLogRequest(message, path))
                                .enqueue(new ApiResponseCallback<>((BaseActivity) hostContext
                                        , DisposeReasonFragment.this, 122, false));
                    }

                    // The message is written through CommonUtils even when offline, but never when
                    // callId is 0 or less.
                    CommonUtils.getInstance().writeLog(message);

                } else {
                    Log.d("CommonUtils_Cyrador", "run: sendLogDataToServer call id is 0");
                }
            }
        }).start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A timer left running would auto-dispose the call from this dead sheet. It is made
        // with the view, which a sheet may never have had.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Writes the call id and the current epoch milliseconds to the log as the point where the
        // agent is ready again.
        new CommonUtils().writeLog(StringBuildUtils.newBuilder(" agent_ready from last call end: ").append(callId).append(" Time : ").append(System.currentTimeMillis()).toString());

        SharedPreferences.Editor onCallEditor = PrefsManager.getInstance().prefs.edit();
        // Cleared here for both the manual dismiss and the auto dismiss, so the flag is false
        // whichever way the sheet closes.
        onCallEditor.putBoolean("AGENT_ON_CALL", false);
        onCallEditor.apply();

        CommonUtils.getInstance().setDisposeScreenActive(false);
        // Runs after the dispose-screen flag is turned off, so other code sees the screen as
        // closed before the call state is reset.
        CommonUtils.getInstance().resetCallState();
        // The sheet is gone, so it takes no more connectivity callbacks.
        if (ConnectivityReceiver.listener == this) {
            ConnectivityReceiver.listener = null;
        }
    }

    /**
     * Handles error responses that carry a status code, routing by the request code of the call
     * that failed.
     */
    @Override
    public void showApiError(String message, int requestCode, int statusCode) {

        /*show response message*/
        ((BaseActivity) getActivity()).showToast(message);

        /*fall back to the reasons held by AppController if the request failed*/
        if (requestCode == 111) {
            // A failed fetch draws the reasons held by AppController instead, so the agent still
            // has a list when it has entries.
            populateReasons(AppController.agentDisposeReasons);
        } else if (requestCode == 112) {
            populateReasons(AppController.customerDisposeReasons);
        } else if (requestCode == 114) {
            // A rejected manual dispose with 400 or 403 starts a logout request, whose result
            // returns as 106; any other status goes to onSessionResult as a 401.
            if (statusCode == 400 || statusCode == 403) {
                sendLogoutRequest();
            } else {
                ((BaseActivity) getActivity()).onSessionResult((BaseActivity) hostContext, 401, message);
            }
        }

        /*auto dispose request failed*/
        if (requestCode == 121) {
            if (statusCode == 400 || statusCode == 403) {
                sendLogoutRequest();
            } else {
                ((BaseActivity) getActivity()).onSessionResult((BaseActivity) hostContext, 401, message);
            }
        }

        // If the logout request itself fails, the session result path still runs, so the agent
        // still leaves the session.
        if (requestCode == 106) {
            ((BaseActivity) getActivity()).onSessionResult((BaseActivity) hostContext, 401, message);
        }
    }

    /**
     * Handles requests that failed with no response. Unlike showApiError, dispose failures (114,
     * 121) here skip the status check and go straight to onSessionResult.
     */
    @Override
    public void logError(Throwable throwable, int requestCode) {

        /*show response message*/
        ((BaseActivity) getActivity()).showToast(throwable.getMessage());

        /*fall back to the reasons held by AppController if the request failed*/
        if (requestCode == 111) {
            populateReasons(AppController.agentDisposeReasons);
        } else if (requestCode == 112) {
            populateReasons(AppController.customerDisposeReasons);
        } else if (requestCode == 114) {
            ((BaseActivity) getActivity()).onSessionResult((BaseActivity) hostContext, 401, throwable.getMessage());

        }

        /*auto dispose request failed*/
        if (requestCode == 121) {
            ((BaseActivity) getActivity()).onSessionResult((BaseActivity) hostContext, 401, throwable.getMessage());
        }

        if (requestCode == 106) {
            ((BaseActivity) getActivity()).onSessionResult((BaseActivity) hostContext, 401, throwable.getMessage());
        }
    }

    /**
     * Handles success callbacks, and these callbacks drive every exit: a manual dispose, an auto
     * dispose and a logout each close the sheet or the app from here.
     */
    @Override
    public void handleSuccess(Object response, int requestCode) {

        if (requestCode == 111) {
            //if id is agent
            BusinessUnitsResponse agentReasonResponse = (BusinessUnitsResponse) response;

            // Only the first successful response fills agentReasons. Any later one renders
            // AppController.agentDisposeReasons instead.
            if (agentReasons != null && agentReasons.size() == 0) {
                agentReasons.addAll(agentReasonResponse.embedded.items);
                populateReasons(agentReasons);

            } else {
                populateReasons(AppController.agentDisposeReasons);

            }
        } else if (requestCode == 112) {
            /*typecast response*/
            BusinessUnitsResponse customerReasonResponse = (BusinessUnitsResponse) response;
            // Same rule as the agent branch, falling back to AppController.customerDisposeReasons.
            if (customerReasons != null && customerReasons.size() == 0) {
                customerReasons.addAll(customerReasonResponse.embedded.items);
                populateReasons(customerReasons);

            } else {
                populateReasons(AppController.customerDisposeReasons);

            }

        } else if (requestCode == 114) {
            /*Agent Sending Dispose With remark*/
            sendLog("Android_AGENT : submitted dispose reason as normal");
            // Cancel before dismiss so onFinish cannot post an auto dispose after a manual one has
            // succeeded.
            countDownTimer.cancel();
            // dismiss leads to onDestroy, which clears AGENT_ON_CALL and the dispose-screen flag
            // for this path.
            dismiss();
        } else if (requestCode == 121) {
            // Reached only from the request DisposeTimer.onFinish posts when the countdown ends.
            sendLog("Android_AGENT : submit dispose reason as auto dispose");
            /*Auto Dispose If Agent Not Selected any reason*/
            countDownTimer.cancel();
            // The auto path clears AGENT_ON_CALL here, while the manual path leaves it to onDestroy.
            SharedPreferences.Editor onCallEditor = PrefsManager.getInstance().prefs.edit();
            onCallEditor.putBoolean("AGENT_ON_CALL", false);
            onCallEditor.apply();
            dismiss();
        } else if (requestCode == 106) {
            // Logout succeeded, so the task is finished and the countdown is stopped so onFinish
            // cannot fire afterwards.
            logoutAndExit();
            countDownTimer.cancel();
        }
    }

    @Override
    public void onInternetStatusChanged(boolean isConnected) {
        ((BaseActivity) getActivity()).updateInternetDialog((BaseActivity) hostContext, isConnected);

        // Reconnecting only hides the message; the reason list is not fetched again here.
        if (isConnected) {
            noDataText.setVisibility(View.GONE);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets the flag to true again whenever the sheet comes back to the foreground, pairing
        // with the reset in onDestroy.
        CommonUtils.getInstance().setDisposeScreenActive(true);

    }

    @Override
    public void onStart() {
        super.onStart();

        /* check call logout flag*/

        boolean mIsCallLogout = PrefsManager.getInstance().prefs.getBoolean("CALL_LOGOUT", false);
        // The flag is cleared before logging out, so a pending call logout is acted on once.
        if (mIsCallLogout) {

            SharedPreferences.Editor editor = PrefsManager.getInstance().prefs.edit();
            editor.putBoolean("CALL_LOGOUT", false);
            editor.apply();

            CommonUtils.getInstance().logout("message_logout", "Msg_Logout");
        }

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onNetworkTypeChanged(String type) {

    }

    /**
     * Sends the logout request; its result comes back with request code 106.
     */
    public final void sendLogoutRequest() {
        // The last argument is true here, the same as for the reason fetches, while the dispose
        // and log posts pass false.
        ApiClient.apiService.logout().enqueue(new ApiResponseCallback<>((BaseActivity) hostContext, this, 106, true));

    }
}
