/*
 * Shows a full-screen ringing screen for an incoming call. It reads the call details from the
 * launching intent, plays a ringtone and a looping ripple animation, and waits for the answer
 * button, a bottom sheet, to be swiped up to its expanded state. Results for network task 113 come
 * back through the three ApiResultHandler methods. Success stores the room and interaction ids and
 * opens CameraScreenActivity; an error clears the incoming call and closes the screen. Each of
 * these sets the shared CommonUtils callHandled flag, which onDestroy reads to decide whether an
 * unanswered call goes to HeadsUpNotificationService.
 */
package com.zalsarel.cyrador.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.service.HeadsUpNotificationService;
import com.zalsarel.cyrador.utils.AppController;
import pl.bclogic.pulsator4droid.library.PulsatorLayout;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.call.ui.CallSwipeListener;
import app.net.ApiClient;
import app.net.ApiResponseCallback;
import app.net.ApiResultHandler;
import app.model.InteractionInfo;
import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import app.prefs.RingtonePlayer;
import common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * All fields are public and filled in onCreate from intent extras. The string fields start empty,
 * but getStringExtra overwrites them with null when an extra is absent.
 */
public class IncomingCallUi extends AppCompatActivity implements ApiResultHandler {

    public PulsatorLayout pulsatorLayout;
    public TextView selectedLanguageView;
    public TextView incomingCallView;
    public TextView productNameView;
    public TextView connectingNameView;
    public LinearLayout animView;
    public ImageView callReceiveView;
    public RelativeLayout callSection;
    public RingtonePlayer ringtonePlayer;
    public BottomSheetBehavior bottomSheetBehavior;
    public String callBody = "";
    public String callTitle = "";
    public String roomId = "";
    public String interactionUuid = "";
    public String serverUrl = "";
    public String selectedLanguage = "";
    public boolean audioCall = false;
    /**
     * Stays 0 when the call_id extra is missing, and sendInteractionLog does nothing unless this
     * value is above zero.
     */
    public int callId = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @SuppressLint("ResourceType")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Hide the navigation bar.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.incoming_call);
        // Show over the lock screen and wake the screen while ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // The call screen is marked visible in CommonUtils here and again in onResume, and marked
        // hidden in onStop and onDestroy.
        CommonUtils.getInstance().setCallScreenVisible(true);
        callReceiveView = findViewById(R.id.callReceive);
        callSection = findViewById(R.id.call_section);
        incomingCallView = findViewById(R.id.mIncomingCall);
        pulsatorLayout = findViewById(R.id.image_pulsator);
        animView = findViewById(R.id.mAnimView);
        selectedLanguageView = findViewById(R.id.mselected_language);
        productNameView = findViewById(R.id.mproduct_name);
        connectingNameView = findViewById(R.id.connecting_name);

        CommonUtils.getInstance().setCurrentActivity(this);
        // The isStarted check keeps the pulse from being started twice; onDestroy stops it with
        // the same check.
        if (!pulsatorLayout.isStarted()) {
            pulsatorLayout.start();
        }
        // The ringtone starts before the extras are read. It stops on a swipe to the expanded
        // state, on volume-down, or in onDestroy.
        ringtonePlayer = new RingtonePlayer(this);
        ringtonePlayer.play();
        Intent intent = getIntent();
        callBody = intent.getStringExtra("body");
        callTitle = getIntent().getStringExtra("title");
        callId = getIntent().getIntExtra("call_id", 0);
        serverUrl = getIntent().getStringExtra("server_url");
        selectedLanguage = getIntent().getStringExtra("selected_language");
        // The field's own default, false, is the fallback, so a missing extra shows the video
        // label.
        audioCall = getIntent().getBooleanExtra("isAudioCall", audioCall);
        interactionUuid = getIntent().getStringExtra("interactionUUID");

        productNameView.setText(callBody);
        selectedLanguageView.setText(selectedLanguage);
        if (audioCall) {
            incomingCallView.setText("Incoming Audio Call..");
        } else {
            incomingCallView.setText("Incoming Video Call..");
        }

        // Shows "Agent " followed by the UER_ALIAS preference, which LoginActivity stores from the
        // token name; only "Agent " is shown when the key is absent.
        connectingNameView.setText(
                new StringBuilder()
                        .append("Agent ")
                        .append(PrefsManager.getInstance().prefs.getString("UER_ALIAS", ""))
                        .toString());
        // These log calls come after callId is read, because sendInteractionLog drops every
        // message while callId is still 0.
        sendInteractionLog("Android_AGENT : incoming call ui opened ");
        String incomingCallData = "Android_AGENT : incoming call get data  " + callBody + " " + callTitle + " " + callId + " " + serverUrl + " " + audioCall + " " + selectedLanguage;
        sendInteractionLog(incomingCallData);


        incomingCallView.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Medium.otf"));
        productNameView.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Regular.otf"));
        selectedLanguageView.setTypeface(Typeface.createFromAsset(getAssets(), "Poppins_Regular.otf"));

        View img1 = findViewById(R.id.img1);
        View img2 = findViewById(R.id.img2);
        View img3 = findViewById(R.id.img3);
        View img4 = findViewById(R.id.img4);
        View img5 = findViewById(R.id.img5);

        // Views are listed from img5 down to img1, so both the blanking and the fade-in sweep in
        // that order.
        View[] views = new View[]{img5, img4, img3, img2, img1};
        List<Animator> animations = new ArrayList<>(10);
        final AnimatorSet rippleAnimatorSet = new AnimatorSet();
        // The first five animators blank each view in 10 ms, and the next five fade each view back
        // in over 120 ms.
        for (int i = 0; i < 5; i++) {
            ObjectAnimator animatorFadeOut = ObjectAnimator.ofFloat(views[i], View.ALPHA, 1f, 0f).setDuration(10);
            animations.add(animatorFadeOut);
        }

        for (int i = 0; i < 5; i++) {
            ObjectAnimator animatorFadeIn = ObjectAnimator.ofFloat(views[i], View.ALPHA, 0f, 1f).setDuration(120);
            animations.add(animatorFadeIn);
        }
        // Restarting the set whenever it ends makes the ripple loop until the activity is
        // destroyed.
        rippleAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                if (!isDestroyed()) rippleAnimatorSet.start();
            }
        });
        // Chaining each animator before the next runs all ten in sequence: 5 × 10 ms of fade-outs,
        // then 5 × 120 ms of fade-ins, for 650 ms per loop.
        for (int i = 0; i < animations.size() - 1; i++) {
            rippleAnimatorSet.play(animations.get(i)).before(animations.get(i + 1));
        }
        rippleAnimatorSet.start();

        /**
         * call accept move layout animation
         * **/
        bottomSheetBehavior = BottomSheetBehavior.from(callReceiveView);
        // The answer button is driven as a bottom sheet, and 300 px of it stays visible while
        // collapsed.
        bottomSheetBehavior.setPeekHeight(300);
        bottomSheetBehavior.setSkipCollapsed(true);
        callReceiveView.startAnimation(AnimationUtils.loadAnimation(this, R.animator.shake));
        bottomSheetBehavior.setHideable(false);
        // It starts collapsed, so the user has to drag it up to reach STATE_EXPANDED, which is the
        // only state that triggers any action.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);


        BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                switch (newState) {
                    case BottomSheetBehavior.STATE_HIDDEN:
                        break;
                    // Expanding the sheet is the answer gesture, and it is logged to the server.
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        Log.d("BottomSheetBehavior", "STATE_EXPANDED");
                        sendInteractionLog("Android_AGENT : incoming call ui swiped up");
                        // Stop the ringtone
                        if (ringtonePlayer != null) ringtonePlayer.stop();

                        // Move the answer button up and fade it out
                        callReceiveView.setTranslationY(0);
                        // A zero duration applies the upward move and the fade at once. The
                        // CallSwipeListener built with this activity receives the animation's
                        // callbacks.
                        callReceiveView.animate().translationY(-200).alpha(0).setDuration(0).setListener(new CallSwipeListener(IncomingCallUi.this));
                        break;
                    }
                    // Collapsing back only writes a debug log; the call keeps ringing.
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        Log.d("BottomSheetBehavior", "STATE_COLLAPSED");
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        };
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);

        CommonUtils.getInstance().setCurrentActivity(this);


    }

    /**
     * The back key is swallowed, so it cannot close the ringing screen.
     */
    @Override
    public void onBackPressed() {
        // Do nothing to prevent back button press
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stop the ringtone
        if (ringtonePlayer != null) ringtonePlayer.stop();

        // Stop the pulse animation
        if (pulsatorLayout.isStarted()) {
            pulsatorLayout.stop();
        }
        CommonUtils.getInstance().setCallScreenVisible(false);
        try {
            // callHandled is set true by any task 113 result. When it is false, the screen closed
            // without an answer, and on API 26 and above the call details are passed to
            // HeadsUpNotificationService as a foreground service with ACTION_TYPE ANSWER_CALL.
            // Below API 26 nothing is started.
            if (!CommonUtils.getInstance().callHandled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Log.e("CommonUtils_Vidlink", "onDestroy: incomingcallui 1");
                    Intent serviceIntent = new Intent(this, HeadsUpNotificationService.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ACTION_TYPE", "ANSWER_CALL");
                    bundle.putInt("call_id", callId);
                    bundle.putString("body", callBody);
                    bundle.putBoolean("isAudioCall", audioCall);
                    bundle.putString("server_url", serverUrl);
                    bundle.putString("selected_language", selectedLanguage);
                    bundle.putString("interactionUUID", interactionUuid);
                    Log.e("CommonUtils_Vidlink", "onDestroy: incomingcallui 2");

                    serviceIntent.putExtras(bundle);
                    // The service is started through AppController.instance rather than through
                    // this activity.
                    ContextCompat.startForegroundService(AppController.instance, serviceIntent);
                    CommonUtils.getInstance().callHandled = false;
                    SharedPreferences.Editor editor = PrefsManager.getInstance().prefs.edit();
                    // IS_CALL_ONRING true records that the call is still ringing; each task 113
                    // callback writes false instead.
                    editor.putBoolean("IS_CALL_ONRING", true);
                    editor.apply();
                }
            } else {
                // Resets the shared flag, so the next incoming call starts out unhandled.
                CommonUtils.getInstance().callHandled = false;
                Log.d("CommonUtils_Vidlink", "onDestroy: else");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("CommonUtils_Vidlink", "onDestroy: incomingcallui 2");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume-down silences the ringtone without declining the call. The key is consumed even
        // when no player exists, so the volume level does not change.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (ringtonePlayer != null) {
                    ringtonePlayer.stop();
                    sendInteractionLog("Android_AGENT : incoming call ui silent volume button pressed");

                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Together with onStop, this keeps the visibility flag true only while the screen is in
        // the foreground.
        CommonUtils.getInstance().setCallScreenVisible(true);
    }

    @Override
    public void onStop() {
        CommonUtils.getInstance().setCallScreenVisible(false);
        super.onStop();
    }

    @Override
    public void showApiError(String message, int taskId, int statusCode) {
        // Only task 113 is acted on. Other ids, such as 122 from sendInteractionLog, pass through
        // with no effect.
        switch (taskId) {

            // An error reply counts as handled, so onDestroy will not forward the call. It clears
            // the ringing flag and the incoming call, shows the busy message, and closes the
            // screen.
            case 113: {
                SharedPreferences.Editor editor = PrefsManager.getInstance().prefs.edit();
                editor.putBoolean("IS_CALL_ONRING", false);
                editor.apply();
                Log.d("CommonUtils_Vidlink", "getApiError: " + message);
                CommonUtils.getInstance().callHandled = true;
                sendInteractionLog("Android_AGENT : incoming call ui swiped up API error");
                CommonUtils.getInstance().clearIncomingCall();
                Toast.makeText(this, getResources().getString(R.string.user_busy_alert), Toast.LENGTH_SHORT).show();
                finish();
                break;
            }
        }
    }

    @Override
    public void logError(Throwable error, int taskId) {
        // Same cleanup as showApiError, but the toast shows the throwable's message.
        switch (taskId) {

            case 113: {

                SharedPreferences.Editor editor = PrefsManager.getInstance().prefs.edit();
                editor.putBoolean("IS_CALL_ONRING", false);
                editor.apply();
                CommonUtils.getInstance().callHandled = true;
                sendInteractionLog("Android_AGENT : incoming call ui swiped up API error");
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
                CommonUtils.getInstance().clearIncomingCall();
                finish();
                break;
            }
        }
    }

    @Override
    public void handleSuccess(Object successResponse, int taskId) {
        Log.d("CommonUtils_Vidlink", "getApiResponse: " + successResponse);
        switch (taskId) {

            case 113: {
                // The response is cast to InteractionInfo. Its channelName becomes the room id,
                // and its interactionUuid replaces the one from the intent.
                InteractionInfo interactionInfo = (InteractionInfo) successResponse;
                SharedPreferences.Editor customerEditor = PrefsManager.getInstance().prefs.edit();
                customerEditor.putInt("CUSTOMER_ID", interactionInfo.customerInfoId);
                customerEditor.apply();
                roomId = interactionInfo.channelName;
                interactionUuid = interactionInfo.interactionUuid;
                // Marking the call handled before finishing keeps onDestroy from re-posting it to
                // the notification service.
                CommonUtils.getInstance().callHandled = true;
                Log.d("CommonUtils_Vidlink", "getApiResponse: room_id " + roomId);
                SharedPreferences.Editor editor = PrefsManager.getInstance().prefs.edit();
                editor.putBoolean("IS_CALL_ONRING", false);
                editor.apply();
                // The call details from the intent are passed on, together with the room id and
                // UUID just received.
                Intent intent = new Intent(this, CameraScreenActivity.class);
                intent.putExtra("body", callBody);
                intent.putExtra("title", callTitle);
                intent.putExtra("call_id", callId);
                intent.putExtra("room_id", roomId);
                intent.putExtra("isAudioCall", audioCall);
                intent.putExtra("interactionUUID", interactionUuid);
                intent.putExtra("server_url", serverUrl);
                intent.putExtra("selected_language", selectedLanguage);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity.
                finishAffinity();
                // This log is still sent after finishing, because the work runs on its own thread.
                sendInteractionLog("Android_AGENT : incoming call ui swiped up response room id" + roomId + " interaction uuid" + interactionUuid);
                break;
            }
        }
    }


    /**
     * Each message gets a new thread. When callId is above 0, the message is posted to
     * /api/v1/assist/interaction/{callId} as task 122 if a network is available, and it is written
     * to the local log through CommonUtils.writeLog even when offline. When callId is 0 or less,
     * nothing is done.
     */
    public void sendInteractionLog(String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callId > 0) {
                    String url = "/api/v1/assist/interaction/" + callId;
                    if (NetworkUtils.isNetworkAvailable(IncomingCallUi.this)) {
                        ApiClient.apiService.postLog(NetworkUtils.buildLogRequest(message, url))
                                .enqueue(new ApiResponseCallback<>(IncomingCallUi.this, IncomingCallUi.this, 122, false));
                    }
                    CommonUtils.getInstance().writeLog(message);
                }
            }
        }).start();
    }

}
