/*
 * Lets the agent pick a dispose reason for the interaction whose id arrives in the intent, and
 * posts that choice to the server. setupViews tears down the peer connection and socket, fetches
 * agent or customer reasons (or uses AppController's stored lists when offline), and
 * addReasonOptions turns them into radio buttons. Confirming posts the chosen reason; if nothing
 * is confirmed in time, the countdown posts an auto-dispose instead. Every API result comes back
 * through the ApiResultHandler methods, routed by request code. The screen also shares state
 * through preference flags such as AGENT_ON_CALL, CALL_TYPE and CALL_LOGOUT, and through the
 * dispose-screen flag in CommonUtils.
 */
package com.zalsarel.cyrador.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.utils.AppController;

import app.base.BaseActivity;
import app.call.ui.DisposeReasonListener;
import app.model.BusinessUnitsResponse;
import app.net.ApiClient;
import app.net.ApiResponseCallback;
import app.net.ApiResultHandler;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import common.util.NetworkUtils;

import io.antmedia.webrtcandroidframework.WebSocketHandler;
import io.antmedia.webrtcandroidframework.apprtc.PeerConnectionClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Request codes tie each enqueued call to its callback: 111 and 112 fetch agent and customer
 * reasons, 114 posts the chosen reason, 121 the auto-dispose, 122 a log entry and 106 a logout.
 */
public class DisposeReason extends BaseActivity implements ApiResultHandler {
    /**
     * Zero when the intent has no call_id extra; every server post in this class is skipped unless
     * it is above zero.
     */
    public int callId;

    /**
     * Each list is filled only by the first successful fetch for its side; on an error or when
     * offline, the screen shows AppController's stored lists instead.
     */
    public ArrayList<BusinessUnitsResponse.DisposeReasonItem> agentDisposeReasons, customerDisposeReasons;

    /**
     * reasonFrom comes from the REASON_FROM extra; only CUSTOMER or AGENT start a fetch.
     * selectedReason is sent as the disposeReasonMaster value.
     */
    public String reasonFrom = "", selectedReason;
    /**
     * Starts at -1, and confirm refuses to submit while it still holds that value.
     */
    public int checkedRadioButtonId = -1;
    public Button confirmButton;
    public RadioGroup reasonRadioGroup;
    public TextView disposeReasonText, noDataText, chronometerText;
    public LinearLayout dataAvailableLayout;
    /**
     * Started at the end of setupViews, and cancelled on a successful submit, a logout or destroy.
     */
    public CountDownTimer autoDisposeTimer;

    @Override
    public int getLayoutResId() {
        return R.layout.dispose_layout;
    }

    @Override
    public void setupViews() {
        reasonRadioGroup = findViewById(R.id.dispose_reason_radio_group);
        confirmButton = findViewById(R.id.confirm_button);
        disposeReasonText = findViewById(R.id.mDisposeReason);
        dataAvailableLayout = findViewById(R.id.dispose_data_available);
        noDataText = findViewById(R.id.no_data_text);
        chronometerText = findViewById(R.id.mChronometer);

        agentDisposeReasons = new ArrayList<BusinessUnitsResponse.DisposeReasonItem>();
        customerDisposeReasons = new ArrayList<BusinessUnitsResponse.DisposeReasonItem>();

        // Any exception from this teardown is logged and swallowed, so the reason screen still
        // finishes its setup.
        try {
            PeerConnectionClient peerConnectionClient =
                    new PeerConnectionClient(null, null, null, null, null);
            peerConnectionClient.close();
            new WebSocketHandler(null, null).stopPingPongTimer();
            new WebSocketHandler(null, null).disconnect(false);
            new WebSocketHandler(null, null).disconnect(true);
        } catch (Exception e) {
            Log.e("CommonUtils_Cyrador", "disposeRequireStuff: " + e.getMessage());
        }

        Intent intent = getIntent();
        reasonFrom = intent.getStringExtra("REASON_FROM");

        confirmButton.setOnClickListener(this::onClicks);
        callId = intent.getIntExtra("call_id", 0);
        // Must come after callId is read on the line above, because the log thread drops the
        // message when callId is 0.
        sendLogDataToServer("Agent landed on dispose reason class");
        chronometerText.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Regular.otf"));
        // The network is checked once here, and this same value decides both the visible layout
        // and whether reasons are fetched or taken from the stored lists.
        boolean connectionAvailable = NetworkUtils.isNetworkAvailable(DisposeReason.this);
        disposeReasonText.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Regular.otf"));
        confirmButton.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Regular.otf"));
        CommonUtils.getInstance().setDisposeScreenActive(true);
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int audioMode = audioManager.getMode();
        // Only a communication mode left from the call is reset to normal; any other audio mode is
        // left alone.
        if (AudioManager.MODE_IN_COMMUNICATION == audioMode) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        if (connectionAvailable) {
            noDataText.setVisibility(View.GONE);
            dataAvailableLayout.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText(getResources().getString(R.string.no_internet));
            dataAvailableLayout.setVisibility(View.GONE);
        }

        switch (reasonFrom) {
            case "CUSTOMER":
                if (connectionAvailable) {
                    // On success handleSuccess builds the buttons; on failure showApiError or
                    // logError falls back to the stored customer list, so the screen still gets
                    // options.
                    ApiClient.apiService.getCustomerDisposeReasons().enqueue(new ApiResponseCallback<BusinessUnitsResponse>(this, DisposeReason.this, 112, true));
                } else {
                    addReasonOptions(AppController.customerDisposeReasons);
                }
                break;

            case "AGENT":
                if (connectionAvailable) {
                    ApiClient.apiService.getAgentDisposeReasons().enqueue(new ApiResponseCallback<BusinessUnitsResponse>(this, DisposeReason.this, 111, true));
                } else {
                    addReasonOptions(AppController.agentDisposeReasons);
                }
                break;

            // Any other REASON_FROM value fetches nothing and adds no buttons, though the timer
            // below still starts.
            default:
                showToast(getResources().getString(R.string.not_selected_by_from));
                break;
        }

        // Clears the hold flag and resets CALL_TYPE to PRECALL before the countdown begins.
        SharedPreferences.Editor editorIsOnHold = PrefsManager.getInstance().prefs.edit();
        editorIsOnHold.putBoolean("IS_ON_HOLD", false);
        editorIsOnHold.apply();

        SharedPreferences.Editor editor = PrefsManager.getInstance().prefs.edit();
        editor.putString("CALL_TYPE", "PRECALL");
        editor.apply();

        // Submits the call as auto-disposed if no reason is confirmed within 30 seconds
        autoDisposeTimer = new CountDownTimer(30000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                DecimalFormat twoDigits = new DecimalFormat("00");
                // At 30000 ms left, min is 0 and sec is 30, shown as 00:30; at 29000 ms it shows
                // 00:29. Minutes stay 0 for this whole 30-second timer.
                long min = (millisUntilFinished / 60000) % 60;
                long sec = (millisUntilFinished / 1000) % 60;
                chronometerText.setText(twoDigits.format(min) + ":" + twoDigits.format(sec));
            }

            @Override
            public void onFinish() {
                try {
                    chronometerText.setText("00:00");
                    autoDisposeTimer.cancel();
                    // The network is checked again here, since it may have changed during the 30
                    // seconds.
                    if (NetworkUtils.isNetworkAvailable(DisposeReason.this)) {
                        // With no call id nothing is posted, and the screen stays on 00:00 until
                        // the agent confirms.
                        if (callId > 0) {
                            String url = "/api/v1/assist/interaction/" + callId;
                            ApiClient.apiService.postDynamicSession(url, NetworkUtils.buildAutoDisposeRequest()).enqueue(new ApiResponseCallback<Object>(DisposeReason.this, DisposeReason.this, 121, false));
                            sendLogDataToServer("Android_AGENT : Submit reason with auto dispose");
                        }
                    } else {
                        // Offline at timeout, the session-expired dialog is shown instead of
                        // posting.
                        DisposeReason.this.showSessionExpiredDialog("No Internet, ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // Offline, with no stored reasons for this side, there is nothing to choose from, so the
        // session ends at once.
        if (((AppController.customerDisposeReasons.size() == 0 && !NetworkUtils.isNetworkAvailable(DisposeReason
                .this) && "CUSTOMER".equals(reasonFrom)) || (AppController.agentDisposeReasons.size() == 0 && !NetworkUtils.isNetworkAvailable(DisposeReason
                .this) && "AGENT".equals(reasonFrom)))) {
            endCallSession();
        }
    }

    /**
     * Adds one tinted radio button for each active item. Inactive items are skipped but still use
     * up their index, because each button's id is its position in items; for example, items
     * active, inactive, active give buttons with ids 0 and 2. Each call appends to the group and
     * does not clear earlier buttons.
     */
    public final void addReasonOptions(ArrayList<BusinessUnitsResponse.DisposeReasonItem> items) {
        for (int i = 0; i < items.size(); i++) {
            BusinessUnitsResponse.DisposeReasonItem item = items.get(i);
            AppCompatRadioButton radioButton = new AppCompatRadioButton(this, null, R.attr.radioButtonStyle);
            int color1 = this.getResources().getColor(R.color.colorAccent1);
            int color2 = this.getResources().getColor(R.color.colorAccent);
            // The first state matches unchecked buttons, tinted colorAccent1; checked buttons use
            // colorAccent.
            int[][] states = new int[][]{
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_checked}
            };
            int[] colors = new int[]{color1, color2};
            radioButton.setSupportButtonTintList(new ColorStateList(states, colors));
            if (items.get(i).isActive) {
                radioButton.setText(item.callEndReason);
                radioButton.setTextColor(getResources().getColor(R.color.textcolor));
                radioButton.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Regular.otf"));
                radioButton.setId(i);
                reasonRadioGroup.addView(radioButton);
            }
        }
        // The listener is set only after all buttons are added, and is replaced on every call.
        reasonRadioGroup.setOnCheckedChangeListener(new DisposeReasonListener(this, items));

        // These four loops only write the local and stored lists to the debug log.
        for (int j = 0; j < agentDisposeReasons.size(); j++) {
            Log.d("mAgentDisposeReal", agentDisposeReasons.get(j).callEndReason);
        }

        for (int j = 0; j < customerDisposeReasons.size(); j++) {
            Log.d("mCustomerDisposeReal", customerDisposeReasons.get(j).callEndReason);
        }

        for (int j = 0; j < AppController.agentDisposeReasons.size(); j++) {
            Log.d("mAgentDispose", AppController.agentDisposeReasons.get(j).callEndReason);
        }

        for (int j = 0; j < AppController.customerDisposeReasons.size(); j++) {
            Log.d("mCustomerDispose", AppController.customerDisposeReasons.get(j).callEndReason);
        }
    }

    /**
     * Marks the agent off call, resets CALL_TYPE to PRECALL, logs out through CommonUtils and then
     * closes every activity in the task with finishAffinity.
     */
    public final void endCallSession() {
        SharedPreferences.Editor editorIsCallOff = PrefsManager.getInstance().prefs.edit();
        editorIsCallOff.putBoolean("AGENT_ON_CALL", false);
        editorIsCallOff.apply();

        Log.d("CommonUtils_Cyrador", "getApiResponse3: AGENT_ON_CALL False");

        SharedPreferences.Editor editor = PrefsManager.getInstance().prefs.edit();
        editor.putString("CALL_TYPE", "PRECALL");
        editor.apply();

        CommonUtils.getInstance().logout(null, null);
        finishAffinity();
    }

    /**
     * Runs on a new thread each time. With a call id it posts the message as request 122 when
     * online and always writes it to the local log; with callId 0 it only notes that in the debug
     * log.
     */
    public void sendLogDataToServer(final String mLogData) {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (callId > 0) {
                    String url = "/api/v1/assist/interaction/" + callId;
                    if (NetworkUtils.isNetworkAvailable(DisposeReason.this)) {
                        ApiClient.apiService.postLog(NetworkUtils.buildLogRequest(mLogData, url)).enqueue(new ApiResponseCallback<Object>(DisposeReason.this, DisposeReason.this, 122, false));
                    }
                    CommonUtils.getInstance().writeLog(mLogData);
                } else
                    Log.d("CommonUtils_Cyrador", "run: sendLogDataToServer call id is 0");
            }
        });
        thread.start();
    }

    @Override
    public void showApiError(String message, int requestId, int statusCode) {
        showToast(message);
        if (requestId == 111) {
            addReasonOptions(AppController.agentDisposeReasons);
        } else if (requestId == 112) {
            addReasonOptions(AppController.customerDisposeReasons);
        } else if (requestId == 114) {
            if (statusCode == 400 || statusCode == 403) {
                ApiClient.apiService.logout().enqueue(new ApiResponseCallback<Object>(this, this, 106, true));
            } else {
                onSessionResult(DisposeReason.this, 401, message);
            }
        }
        if (requestId == 121) {
            if (statusCode == 400 || statusCode == 403) {
                ApiClient.apiService.logout().enqueue(new ApiResponseCallback<Object>(this, this, 106, true));
            } else {
                onSessionResult(DisposeReason.this, 401, message);
            }
        }
        if (requestId == 106) {
            onSessionResult(DisposeReason.this, 401, message);
        }
    }

    @Override
    public void logError(Throwable throwable, int requestId) {
        showToast(throwable.getMessage());
        if (requestId == 111) {
            addReasonOptions(AppController.agentDisposeReasons);
        } else if (requestId == 112) {
            addReasonOptions(AppController.customerDisposeReasons);
        } else if (requestId == 114) {
            onSessionResult(DisposeReason.this, 401, throwable.getMessage());
        }
        if (requestId == 121) {
            onSessionResult(DisposeReason.this, 401, throwable.getMessage());
        }
        if (requestId == 106) {
            onSessionResult(DisposeReason.this, 401, throwable.getMessage());
        }
    }

    @Override
    public void onInternetStatusChanged(boolean isAvailable) {
        // Only the available case changes the layout; when the connection is lost, the layout
        // stays as it is apart from the dialog update.
        updateInternetDialog(DisposeReason.this, isAvailable);
        if (isAvailable) {
            // Update UI or perform actions when internet is available
            noDataText.setVisibility(View.GONE);
            dataAvailableLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onNetworkTypeChanged(String networkType) {
    }

    @Override
    public void handleSuccess(Object result, int requestCode) {
        if (requestCode == 111) {
            BusinessUnitsResponse response = (BusinessUnitsResponse) result;
            // Only the first agent response fills the list. If the list already has items, the
            // screen shows AppController.agentDisposeReasons instead.
            if (agentDisposeReasons != null && agentDisposeReasons.size() == 0) {
                agentDisposeReasons.addAll(response.embedded.items);
                addReasonOptions(agentDisposeReasons);
            } else {
                addReasonOptions(AppController.agentDisposeReasons);
            }

        } else if (requestCode == 112) {
            BusinessUnitsResponse response = (BusinessUnitsResponse) result;
            // Same rule for customers, with AppController.customerDisposeReasons as the list shown instead.
            if (customerDisposeReasons != null && customerDisposeReasons.size() == 0) {
                customerDisposeReasons.addAll(response.embedded.items);
                addReasonOptions(customerDisposeReasons);
            } else {
                addReasonOptions(AppController.customerDisposeReasons);
            }
        } else if (requestCode == 114) {
            sendLogDataToServer("Android_AGENT : submitted dispose reason as normal");
            autoDisposeTimer.cancel();

            SharedPreferences.Editor editor = PrefsManager.getInstance().prefs.edit();
            editor.putBoolean("AGENT_ON_CALL", false);
            editor.apply();

            Log.d("CommonUtils_Cyrador", "getApiResponse1: AGENT_ON_CALL False");
            // After a normal submit, finish closes only this screen, while the auto-dispose branch
            // below clears the whole task with finishAffinity.
            startActivity(new Intent(this, DashboardActivity.class));
            finish();
        } else if (requestCode == 121) {
            sendLogDataToServer("Android_AGENT : submit dispose reason as auto dispose");
            autoDisposeTimer.cancel();

            SharedPreferences.Editor editor = PrefsManager.getInstance().prefs.edit();
            editor.putBoolean("AGENT_ON_CALL", false);
            editor.apply();

            Log.d("CommonUtils_Cyrador", "getApiResponse2: AGENT_ON_CALL False");

            startActivity(new Intent(this, DashboardActivity.class));
            finishAffinity();
        } else if (requestCode == 106) {
            // The activity ends inside endCallSession, so onDestroy will also cancel the timer.
            endCallSession();
            autoDisposeTimer.cancel();
        }

    }

    @Override
    public void onBackPressed() {
        showToast("Please select dispose reason.");
    }

    @Override
    public void onClicks(View v) {
        switch (v.getId()) {
            case R.id.confirm_button:
                if (checkedRadioButtonId == -1) {
                    showToast(getResources().getString(R.string.reason_alert));
                } else {
                    // Without a call id the request is skipped, and the log thread drops the
                    // message too, so the tap has no visible effect beyond that.
                    if (callId > 0) {
                        String url = "/api/v1/assist/interaction/" + callId;
                        // The body sends an empty remark, the chosen reason and the AGENT_REMARK
                        // status.
                        HashMap<String, String> selectedReasonsList = new HashMap<>();
                        selectedReasonsList.put("agentRemark", "");
                        selectedReasonsList.put("disposeReasonMaster", selectedReason);
                        selectedReasonsList.put("status", "AGENT_REMARK");
                        ApiClient.apiService.postDynamicRequest(url, selectedReasonsList).enqueue(new ApiResponseCallback<Object>(this, this, 114, false));
                    }
                    sendLogDataToServer("Android_AGENT : going to submit dispose reason normal" + selectedReason);
                }

                break;
        }
    }

    @Override
    public void onDestroy() {
        // Clears AGENT_ON_CALL and the dispose-screen flag, and resets call state in CommonUtils,
        // whichever path closed the screen.
        super.onDestroy();
        // A timer left running would auto-dispose the call from this dead screen.
        autoDisposeTimer.cancel();
        new CommonUtils().writeLog(" agent_ready from last call end: " + callId + " Time : " + System.currentTimeMillis());
        SharedPreferences.Editor editor = PrefsManager.getInstance().prefs.edit();
        editor.putBoolean("AGENT_ON_CALL", false);
        editor.apply();

        Log.d("CommonUtils_Cyrador", "getApiResponse4: AGENT_ON_CALL False");

        CommonUtils.getInstance().setDisposeScreenActive(false);
        CommonUtils.getInstance().clearCallState();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the flag again on each return to the screen, so it stays true until onDestroy
        // clears it.
        CommonUtils.getInstance().setDisposeScreenActive(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // CALL_LOGOUT is reset to false before logging out, so the flag triggers only one logout.
        boolean isCallLogout = PrefsManager.getInstance().prefs.getBoolean("CALL_LOGOUT", false);

        if (isCallLogout) {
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
}
