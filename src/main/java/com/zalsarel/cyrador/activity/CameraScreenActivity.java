/*
 * Runs the agent's side of a live video call. It reads the room and call ids from its launch
 * intent. When no room id is given and the call id is positive, it first accepts the interaction
 * through the API. It then starts a heartbeat watchdog and the socket service, registers broadcast
 * receivers, checks camera and microphone permissions and posts CallInitRunnable to connect.
 * Conference callbacks (publish, play, participant joined or left, data-channel messages) set the
 * visibility of renderers, mic badges and video-off overlays in three layouts (grid, brand and
 * focus), chosen by CommonUtils.viewType. Screen sharing runs a second ConferenceManager on a
 * media-projection stream with a foreground service, a floating view and picture-in-picture, and
 * teardown goes through disposeRequiredResources. API replies return by integer request code to
 * handleSuccess, showApiError and logError.
 */
package com.zalsarel.cyrador.activity;

import android.Manifest;
import android.app.PictureInPictureParams;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Rational;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.service.FloatingViewService;
import com.zalsarel.cyrador.service.LiveCallService;
import com.zalsarel.cyrador.service.ScreenShareService;
import com.zalsarel.cyrador.socket.PubnubSocketService;
import com.zalsarel.cyrador.utils.AppController;
import pl.bclogic.pulsator4droid.library.PulsatorLayout;
import com.google.android.material.snackbar.Snackbar;

import common.util.NetworkUtils;

import de.tavendo.autobahn.WebSocket;

import app.base.BaseActivity;
import app.call.ui.CustomerSelectListener;
import app.call.ui.BackPressListener;
import app.call.ui.CallEndCallback;
import app.call.ui.CallInitRunnable;
import app.call.ui.CustomerTimeoutTimer;
import app.call.ui.InteractionDropRunnable;
import app.call.ui.NoOpDialogListener;
import app.call.ui.OverlayPermissionRunnable;
import app.call.ui.StreamWaitTimer;
import app.calendar.meeting.CustomerInfoDialog;
import app.callback.IntCallback;
import app.invite.InviteDialog;
import app.model.ButtonAction;
import app.model.Field;
import app.model.FieldCategory;
import app.model.InteractionInfo;
import app.model.ParticipantInvitation;
import app.net.ApiClient;
import app.net.ApiResponseCallback;
import app.net.ApiResultHandler;
import app.prefs.CallSession;
import app.prefs.CommonUtils;
import app.prefs.DeclineClickListener;
import app.prefs.JoinSuccessClickListener;
import app.prefs.PrefsManager;
import app.prefs.SessionCallback;
import app.prefs.SharedState;
import app.receiver.ScreenStateReceiver;
import app.viewtype.ViewType;

import io.antmedia.webrtcandroidframework.IDataChannelObserver;
import io.antmedia.webrtcandroidframework.IParticipantJoined;
import io.antmedia.webrtcandroidframework.IParticipantLeft;
import io.antmedia.webrtcandroidframework.IWebRTCListener;
import io.antmedia.webrtcandroidframework.StreamInfo;
import io.antmedia.webrtcandroidframework.WebSocketHandler;
import io.antmedia.webrtcandroidframework.apprtc.ConferenceManager;
import io.antmedia.webrtcandroidframework.apprtc.PeerConnectionClient;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

/**
 * The activity is its own listener for the conference library (publish, play, participant and
 * data-channel callbacks), for API results, for screen-state changes and for the
 * permission-session answers. Every event therefore lands in one of the methods below, and they
 * all share the same fields.
 */
public class CameraScreenActivity extends BaseActivity implements IWebRTCListener, IDataChannelObserver,
        ApiResultHandler, ScreenStateReceiver.ScreenStateListener, SessionCallback,
        IParticipantJoined, IParticipantLeft {
    private static final String TAG = "CommonUtils_CSA ";

    public static final int DEFAULT_ID = 0;

    /**
     * Grid containers for remote slots 1–5. The brand layout numbers the same participants one
     * higher, so rendererLayout2Brand is slot 1. Brand position 1 holds the agent's own preview,
     * which is toggled together with playViewRenderer6.
     */
    public RelativeLayout rendererLayout1;
    public RelativeLayout rendererLayout2;
    public RelativeLayout focusRendererLayout2;
    public RelativeLayout rendererLayout3;
    public RelativeLayout rendererLayout4;
    public RelativeLayout rendererLayout5;
    /**
     * Only one of these two roots is visible at a time. Grid mode shows gridViewLayout, while
     * brand and focus modes both show brandViewLayout; the More menu sets which.
     */
    public RelativeLayout brandViewLayout, gridViewLayout;
    public RelativeLayout rendererLayout2Brand, rendererLayout3Brand, rendererLayout4Brand,
            rendererLayout5Brand, rendererLayout6Brand;

    /**
     * firstViewLayout is hidden once any participant joins, and applyViewModeVisibility shows it
     * again in grid mode. participantTopLayout wraps slots 1–2 and participantLayout5 wraps slots
     * 3–4. onParticipantLeft hides each row when its counter reaches zero, but hides the top row
     * only while the left row still has someone.
     */
    public LinearLayout firstViewLayout, participantTopLayout;

    public LinearLayout participantLayout5, footerLayout;
    public LinearLayout headerLayout;
    /**
     * Covers the agent's own grid preview while the local camera is off. It is shown and hidden
     * together with brandVideoHide1 whenever the video is toggled or paused.
     */
    public LinearLayout publisherVideoHideLayout;
    /**
     * Video-off overlays for grid slots 1–5. setParticipantMediaVisibility shows an overlay when a
     * customer reports the camera off and hides it when the camera comes back.
     */
    public LinearLayout videoHideLayout1;
    public LinearLayout videoHideLayout2;
    public LinearLayout videoHideLayout3;
    public LinearLayout videoHideLayout4;
    public LinearLayout videoHideLayout5;

    /**
     * Toolbar buttons. Their clicks are wired in startCallSession and dispatched by view id in
     * onClicks.
     */
    public LinearLayout moreLayout;
    public LinearLayout moreInfoLayout;
    public LinearLayout inviteLayout;
    public LinearLayout muteUnmuteLayout;
    public LinearLayout stopVideoLayout;
    public LinearLayout shareScreenLayout;

    /**
     * Brand-layout video-off overlays. Index 1 belongs to the agent and indexes 2–6 match remote
     * slots 1–5, so slot N uses brandVideoHide N+1.
     */
    public LinearLayout brandVideoHide1;
    public LinearLayout brandVideoHide2;
    public LinearLayout brandVideoHide3;
    public LinearLayout brandVideoHide4;
    public LinearLayout brandVideoHide5;
    public LinearLayout brandVideoHide6;
    public LinearLayout focusVideoHide2;

    /**
     * Brand-layout muted badges, numbered the same way: brandMicImage1 is the agent and 2–6 are
     * remote slots 1–5. focusMicImage2 is the focus-mode badge for slot 1.
     */
    public ImageView brandMicImage1;
    public ImageView brandMicImage2;
    public ImageView focusMicImage2;
    public ImageView brandMicImage3;
    public ImageView brandMicImage4;
    public ImageView brandMicImage5;
    public ImageView brandMicImage6;

    /**
     * Brand and focus name labels for the remote slots. onParticipantJoined fills them from the
     * part of the stream id after its underscore.
     */
    public TextView brandNameText2;
    public TextView brandNameText3;
    public TextView brandNameText4;
    public TextView brandNameText5;
    public TextView brandNameText6;
    public TextView focusNameText2;

    public TextView shareScreenText;
    public TextView infoText;
    public TextView moreText;

    /**
     * Grid muted badges for remote slots 1–5. A visible badge means that participant's microphone
     * is off.
     */
    public ImageView micImage1;
    public ImageView micImage2;
    public ImageView micImage3;
    public ImageView micImage4;
    public ImageView micImage5;
    public ImageView callEndButton;

    /**
     * speakerIcon is the image of the agent's own microphone toggle and stopVideoImage the image
     * of the camera toggle. onClicks, pauseLocalMedia and phoneCallReceiver switch their drawables
     * between the on and toggled-off variants.
     */
    public ImageView switchCameraIcon;
    public ImageView speakerIcon;
    public ImageView stopVideoImage;
    public ImageView shareScreenIcon;
    public ImageView settingsIcon;

    /**
     * playViewRenderer1–5 show the remote grid slots, and playViewRenderer6 shows the agent's
     * preview in grid mode. brandRenderer1 is the agent in brand mode and brandRenderer2–6 are
     * remote slots 1–5. In focus mode, focusPlayRenderer2 takes brandRenderer2's place for slot 1.
     */
    public SurfaceViewRenderer playViewRenderer1, brandRenderer1;
    public SurfaceViewRenderer playViewRenderer2, brandRenderer2, focusPlayRenderer2;
    public SurfaceViewRenderer playViewRenderer3, brandRenderer3;
    public SurfaceViewRenderer playViewRenderer4, brandRenderer4;
    public SurfaceViewRenderer playViewRenderer5, brandRenderer5;
    public SurfaceViewRenderer playViewRenderer6, brandRenderer6;

    /**
     * The agent's own muted badge in the grid layout, visible while the local microphone is
     * disabled.
     */
    public ImageView publisherMicImage;

    /**
     * Grid name labels for slots 1–5, set in onParticipantJoined.
     */
    public TextView rendererName1;
    public TextView rendererName2;
    public TextView rendererName3;
    public TextView rendererName4;
    public TextView rendererName5;

    /**
     * Root of the call screen, used as the anchor for the admit/ignore snackbar.
     */
    public FrameLayout callLayout;

    /**
     * conferenceManager carries the main call; it is null before the first connect and after a
     * leave. screenShareConference is a second conference for the screen-capture stream. It is
     * non-null only while a share is being set up or is running, and leaveShareConference resets
     * it to null.
     */
    public ConferenceManager conferenceManager;
    public ConferenceManager screenShareConference;

    /**
     * Fetched only inside the delayed capture request in startScreenCapture, just before the
     * consent intent is created.
     */
    public MediaProjectionManager mediaProjectionManager;

    /**
     * Maps slot index 1–5 to the stream id playing there. onParticipantJoined fills it,
     * onParticipantLeft removes entries and restartConference clears it. handleCustomerEvent
     * reverses it with findKeyByValue to find the slot a customer's mic or camera event belongs
     * to.
     */
    public HashMap<Integer, String> participantIdMap = new HashMap<>();
    /**
     * Stays null until the first field-mapping response (request 116) arrives. From then on it is
     * non-null even when empty, so later info clicks reuse customerInfoFragment instead of
     * fetching again.
     */
    public ArrayList<Field> customerInfoList;
    public ArrayList<Field> customFieldList;
    /**
     * Created empty in setupViews and filled from the JSON array in the request-118 response.
     */
    public ArrayList<ButtonAction> actionButtons;
    public ArrayList<FieldCategory> customerInfoResponses;
    /**
     * Set when a participant takes slot 1 or 2. onParticipantLeft clears it once both the top and
     * left counters are zero.
     */
    public boolean remoteJoined = false;

    public PulsatorLayout pulsatorView;

    /**
     * Counts of occupied slots: topRendererCount for slots 1–2 and leftRendererCount for slots
     * 3–4. They decide when participantTopLayout and participantLayout5 are hidden.
     * restartConference resets both to 0 before rejoining, so new joins count from zero.
     */
    public int leftRendererCount = 0;
    public int topRendererCount = 0;

    /**
     * Call id from the launch intent, 0 when absent. The server log, stream-id report, dispose
     * notice and accept request run only when it is greater than 0.
     */
    public int callId;
    /**
     * True from the main stream's onPublishStarted until its onPublishFinished. While it is false,
     * most toolbar actions show a toast instead of acting.
     */
    public boolean publishing = false;
    /**
     * Set at the start of disposeRequiredResources. The heartbeat checker and noStreamExistsToPlay
     * test it, so a call that is already ending is not dropped or timed again.
     */
    public boolean callEnded = false;
    /**
     * Set when screen-capture consent comes back OK and cleared when the share conference is left.
     * While it is true, the delayed capture request in startScreenCapture does not ask for consent
     * again.
     */
    public boolean screenShareStarted;
    public boolean audioCall;
    /**
     * Last known connectivity. onInternetStatusChanged restarts the conference only on a change
     * from offline to online, not on every online report.
     */
    public boolean offline;
    public boolean audioRouteOn = true;
    /**
     * Flipped by pipReceiver on each broadcast. onRestart requests picture-in-picture only while
     * it is false.
     */
    public boolean inBackground;
    public String roomId = "";
    public String savedLabel = "";
    public String screenShareId = "";
    /**
     * setupViews replaces this with the server_url extra; getStringExtra returns null when that
     * extra is missing. The screen-share conference is built from this value.
     */
    public String serverUrl = "wss://media.callservice.example:5443/WebRTCAppEE/websocket";
    public String interactionUuid = "";
    /**
     * Reset in startCallSession. While the call is 20 s old or less, the heartbeat and stream
     * checks use the shorter 15 s timeout; after that they use 25 s.
     */
    public long callStartTime = System.currentTimeMillis();

    /**
     * Last TelephonyManager call state received by phoneCallReceiver.
     */
    public int phoneCallState = 0;

    public TextView muteText;
    public TextView stopVideoText;
    public TextView errorText;
    public TextView connectingText;
    public TextView shareCallText;

    /**
     * Registered in startCallSession. unregisterReceivers sets it back to null, so a second
     * unregister pass skips it.
     */
    public ScreenStateReceiver screenStateReceiver;
    public CustomerInfoDialog customerInfoFragment;
    /**
     * The single pending stream timeout started by noStreamExistsToPlay. It is cancelled and
     * cleared when a stream plays or is reported as existing.
     */
    public CountDownTimer streamWaitTimer;

    /**
     * Rebuilt with a 150:200 aspect ratio each time picture-in-picture is entered.
     */
    public PictureInPictureParams.Builder pipParamsBuilder = new PictureInPictureParams.Builder();

    public final IntCallback intCallback = new CustomerSelectListener(this);

    /**
     * Handles the "stop_share_screen" local broadcast: it leaves the share conference, re-enables
     * the share button and brings this activity back to the front.
     */
    public BroadcastReceiver stopShareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "shareScreen:13 ");
            leaveShareConference();
            shareScreenLayout.setEnabled(true);
            // FLAG_ACTIVITY_REORDER_TO_FRONT moves the existing instance to the top of its task
            // instead of creating a second call screen.
            Intent frontIntent = new Intent(context, CameraScreenActivity.class);
            frontIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(frontIntent);
        }
    };

    /**
     * Each "pip_screen" broadcast flips inBackground. The first one brings the screen forward and
     * then moves the whole task behind other apps; the next one only brings it forward again.
     * Example: broadcasts A, B and C leave the task in the background, in front, then in the
     * background.
     */
    public BroadcastReceiver pipReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!inBackground) {
                inBackground = true;
                Intent frontIntent = new Intent(context, CameraScreenActivity.class);
                frontIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(frontIntent);
                // moveTaskToBack(true) sends the entire task back, whether or not this activity is
                // the task's root.
                moveTaskToBack(true);
                Log.d(TAG, "onReceive: false");
            } else {
                inBackground = false;
                Intent frontIntent = new Intent(context, CameraScreenActivity.class);
                frontIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(frontIntent);
                Log.d(TAG, "onReceive: true");
            }

        }
    };

    /**
     * On "call_end_event" the call is dropped through InteractionDropRunnable. Posting it to the
     * main looper runs the drop as a separate message after onReceive returns, rather than inside
     * onReceive.
     */
    public BroadcastReceiver callEndReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendLogToServer("Android_AGENT : Call end by customer");
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new InteractionDropRunnable(CameraScreenActivity.this);
            mainHandler.post(myRunnable);
        }
    };

    /**
     * Registered for the "request_audio_call" action. It only shows a toast and does not change
     * the call.
     */
    public BroadcastReceiver weakConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showToast("Customer's Connection is weak.");
        }
    };

    /**
     * Registered with the system context, not LocalBroadcastManager, for
     * "phoneCallBroadcastOnCall". Every broadcast first stores CALL_TYPE as ONCALL, then reacts to
     * the TelephonyManager state in its "message" extra. Other state values change nothing
     * further.
     */
    public BroadcastReceiver phoneCallReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            phoneCallState = intent.getExtras().getInt("message");
            Log.e("newmesage", phoneCallState + "");
            sendLogToServer("Android_AGENT : Recv phoneCall state broadast rcvr " + phoneCallState);
            SharedPreferences.Editor callTypeEditor = PrefsManager.getInstance().preferences.edit();
            callTypeEditor.putString("CALL_TYPE", "ONCALL");
            callTypeEditor.apply();
            switch (phoneCallState) {

                // Ringing and off-hook are handled alike. IS_ON_HOLD is set, which makes the mute
                // and camera buttons in onClicks do nothing, and the conference is told the agent
                // is getting a call. The microphone and camera are turned off only if they were
                // on, and screen sharing is disabled and ended.
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (conferenceManager != null) {
                        SharedPreferences.Editor holdEditor = PrefsManager.getInstance().preferences.edit();
                        holdEditor.putBoolean("IS_ON_HOLD", true);
                        holdEditor.apply();

                        conferenceManager.agentGettingCall();
                        resetAudioMode();
                        // The microphone, camera and screen-share changes apply only while the
                        // main conference is joined. Otherwise only the hold flag, the conference
                        // notice and the audio-mode reset take effect.
                        if (conferenceManager.isJoined()) {

                            if (conferenceManager.isPublisherAudioOn()) {
                                conferenceManager.disableAudio();
                                speakerIcon.setImageResource(R.drawable.ic_mic_toggle);
                                publisherMicImage.setVisibility(View.VISIBLE);
                                brandMicImage1.setVisibility(View.VISIBLE);
                            }

                            if (conferenceManager.isPublisherVideoOn()) {
                                conferenceManager.disableVideo();
                                stopVideoImage.setImageResource(R.drawable.ic_camera_toggle);
                                publisherVideoHideLayout.setVisibility(View.VISIBLE);
                                brandVideoHide1.setVisibility(View.VISIBLE);
                                playViewRenderer6.setVisibility(View.GONE);
                                brandRenderer1.setVisibility(View.GONE);
                            }

                            shareScreenLayout.setEnabled(false);
                            shareScreenLayout.setClickable(false);
                            leaveShareConference();
                        }
                    }
                    break;

                // Back to idle: IS_ON_HOLD is cleared. While joined, the microphone and camera are
                // switched on whenever they are off, whatever state the agent had chosen before
                // the phone call, and the share button is enabled again.
                case TelephonyManager.CALL_STATE_IDLE:
                    SharedPreferences.Editor holdEditor = PrefsManager.getInstance().preferences.edit();
                    holdEditor.putBoolean("IS_ON_HOLD", false);
                    holdEditor.apply();
                    if (conferenceManager != null && conferenceManager.isJoined()) {

                        if (!conferenceManager.isPublisherAudioOn()) {
                            conferenceManager.enableAudio();
                            speakerIcon.setImageResource(R.drawable.ic_unmuted_mike);
                            publisherMicImage.setVisibility(View.GONE);
                            brandMicImage1.setVisibility(View.GONE);
                        }

                        if (!conferenceManager.isPublisherVideoOn()) {
                            conferenceManager.enableVideo();
                            stopVideoImage.setImageResource(R.drawable.ic_camera);
                            publisherVideoHideLayout.setVisibility(View.GONE);
                            brandVideoHide1.setVisibility(View.GONE);
                            playViewRenderer6.setVisibility(View.VISIBLE);
                            brandRenderer1.setVisibility(View.VISIBLE);
                        }

                        shareScreenLayout.setEnabled(true);
                        shareScreenLayout.setClickable(true);
                    }
                    break;
            }
        }
    };

    // Shows an indefinite snackbar that lets the agent admit or ignore a waiting participant.
    public BroadcastReceiver participantEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String participantName = intent.getStringExtra("participantName");
            int id = intent.getIntExtra("id", 0);

            // A new CallSession is created for each broadcast, holding the layout, this activity,
            // the id (0 when the extra is missing) and the name. The admit and ignore listeners
            // below receive this same session.
            CallSession callSession = new CallSession(callLayout, CameraScreenActivity.this, id, participantName);
            if (callSession.snackbar == null) {
                // LENGTH_INDEFINITE keeps the snackbar on screen until it is dismissed in code; it
                // does not time out by itself.
                callSession.snackbar = Snackbar.make(callLayout, "", Snackbar.LENGTH_INDEFINITE);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) callSession.snackbar.getView();
                // Padding is cleared so the inflated snackbar_offline view, added with
                // MATCH_PARENT width, fills the whole snackbar.
                snackbarLayout.setPadding(0, 0, 0, 0);
                View view = ((LayoutInflater) callSession.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.snackbar_offline, null);
                ((TextView) view.findViewById(R.id.txt_title))
                        .setText(callSession.participantName + " " + callSession.context.getResources().getString(R.string.waiting_message));
                // DeclineClickListener handles Ignore and JoinSuccessClickListener handles Admit;
                // both get the session built above.
                view.findViewById(R.id.btnIgnore).setOnClickListener(new DeclineClickListener(callSession));
                view.findViewById(R.id.btnAdmit).setOnClickListener(new JoinSuccessClickListener(callSession));
                snackbarLayout.addView(view, params);
                callSession.snackbar.show();
            }
        }
    };

    /**
     * Main-thread handler that runs heartbeatChecker. disposeRequiredResources removes its pending
     * callbacks.
     */
    public final Handler heartbeatHandler = new Handler(Looper.getMainLooper());
    // Drops the call when the customer's heartbeat stops arriving.
    public Runnable heartbeatChecker = new Runnable() {
        @Override
        public void run() {

            long currentTimeMill = System.currentTimeMillis();
            // lastHeartbeatTime is shared through CommonUtils. It is refreshed by PubNub signals,
            // startCallSession, by camera and VIDEO_BLOCKED events from the customer, and by
            // reconnection after an outage, so each of these counts as a heartbeat here.
            long deltaOfHeartbeat = currentTimeMill - CommonUtils.getInstance().lastHeartbeatTime;
            Log.d(TAG, "run: deltaOfHeartbeat " + deltaOfHeartbeat);
            // Two phases, chosen by call age. After the first 20 s, a heartbeat gap above 25 s
            // ends the call locally with disposeCall("CUSTOMER"). Within the first 20 s, a gap
            // above 15 s instead sends a drop event (request 130). Example: the call starts at 0 s
            // and the last heartbeat is at 14 s, so at a check near 40 s the gap is 26 s and the
            // call is disposed.
            if ((currentTimeMill - callStartTime) > 20000L) {
                Log.d(TAG, "run:b deltaOfHeartbeat " + deltaOfHeartbeat);
                // drop call
                if (deltaOfHeartbeat > 25000L) {
                    Log.d(TAG, "run: deltaOfHeartbeat is not coming in 25 seconds " + deltaOfHeartbeat);
                    if (!callEnded) {

                        CommonUtils.getInstance().showToast(getApplicationContext(), "Customer has left call.");

                        disposeCall("CUSTOMER");

                    }
                } else {
                    // Re-posts itself every second only while the gap is within the limit. Once a
                    // timeout fires, the checker stops scheduling itself.
                    heartbeatHandler.postDelayed(this, 1000L);
                }

            } else {
                // Early-phase example: the heartbeat was last refreshed at 2 s, so a check at 18 s
                // finds a 16 s gap, above 15 s, and the drop event is sent. With no heartbeat at
                // all after startCallSession, this fires at about 16 s.
                if (deltaOfHeartbeat > 15000L) {
                    Log.d(TAG, "run: deltaOfHeartbeat is not coming in 15 seconds");
                    if (!callEnded) {

                        // AGENT_ON_CALL is cleared before the drop request is sent.
                        SharedPreferences.Editor onCallEditor = PrefsManager.getInstance().preferences.edit();
                        onCallEditor.putBoolean("AGENT_ON_CALL", false);
                        onCallEditor.apply();
                        Log.d(TAG, "getApiResponse5: AGENT_ON_CALL False");

                        CommonUtils.getInstance().showToast(getApplicationContext(), "Customer has left call.");

                        String url = "/api/v1/assist/interaction/drop/event?interactionUid=" + interactionUuid;
                        // Request code 130 comes back to handleSuccess, showApiError or logError.
                        // All three dispose the call and go to the dashboard.
                        ApiClient.apiService.getDynamicUrl(url).enqueue(new ApiResponseCallback<>(CameraScreenActivity.this, CameraScreenActivity.this, 130, true));

                    }
                } else {
                    heartbeatHandler.postDelayed(this, 1000L);
                }

            }

        }
    };

    /**
     * Shows or hides a remote slot's mic badge (isAudio true) or video-off overlay (isAudio
     * false). isShow true means the media is on, so the indicator is hidden; false makes it
     * visible. Grid slot N also updates brand index N+1, and slot 1 updates the focus view too.
     * Indexes outside 1–5 change nothing. Example: (3, false, true) shows micImage3 and
     * brandMicImage4.
     */
    public void setParticipantMediaVisibility(int participantIndex, boolean isShow, boolean isAudio) {

        if (participantIndex == 1) {
            if (isAudio) {
                if (isShow) {
                    micImage1.setVisibility(View.GONE);
                    brandMicImage2.setVisibility(View.GONE);
                    focusMicImage2.setVisibility(View.GONE);
                } else {
                    micImage1.setVisibility(View.VISIBLE);
                    brandMicImage2.setVisibility(View.VISIBLE);
                    focusMicImage2.setVisibility(View.VISIBLE);
                }
            } else {
                if (isShow) {
                    videoHideLayout1.setVisibility(View.GONE);
                    brandVideoHide2.setVisibility(View.GONE);
                    focusVideoHide2.setVisibility(View.GONE);
                } else {
                    videoHideLayout1.setVisibility(View.VISIBLE);
                    brandVideoHide2.setVisibility(View.VISIBLE);
                    focusVideoHide2.setVisibility(View.VISIBLE);
                }
            }
        } else if (participantIndex == 2) {

            if (isAudio) {
                if (isShow) {
                    micImage2.setVisibility(View.GONE);
                    brandMicImage3.setVisibility(View.GONE);
                } else {
                    micImage2.setVisibility(View.VISIBLE);
                    brandMicImage3.setVisibility(View.VISIBLE);

                }
            } else {
                if (isShow) {
                    videoHideLayout2.setVisibility(View.GONE);
                    brandVideoHide3.setVisibility(View.GONE);

                } else {
                    videoHideLayout2.setVisibility(View.VISIBLE);
                    brandVideoHide3.setVisibility(View.VISIBLE);
                }
            }


        } else if (participantIndex == 3) {

            if (isAudio) {
                if (isShow) {
                    micImage3.setVisibility(View.GONE);
                    brandMicImage4.setVisibility(View.GONE);
                } else {
                    micImage3.setVisibility(View.VISIBLE);
                    brandMicImage4.setVisibility(View.VISIBLE);
                }
            } else {
                if (isShow) {
                    videoHideLayout3.setVisibility(View.GONE);
                    brandVideoHide4.setVisibility(View.GONE);

                } else {
                    videoHideLayout3.setVisibility(View.VISIBLE);
                    brandVideoHide4.setVisibility(View.VISIBLE);
                }
            }


        } else if (participantIndex == 4) {

            if (isAudio) {
                if (isShow) {
                    micImage4.setVisibility(View.GONE);
                    brandMicImage5.setVisibility(View.GONE);
                } else {
                    micImage4.setVisibility(View.VISIBLE);
                    brandMicImage5.setVisibility(View.VISIBLE);
                }
            } else {
                if (isShow) {
                    videoHideLayout4.setVisibility(View.GONE);
                    brandVideoHide5.setVisibility(View.GONE);

                } else {
                    videoHideLayout4.setVisibility(View.VISIBLE);
                    brandVideoHide5.setVisibility(View.VISIBLE);
                }
            }


        } else if (participantIndex == 5) {

            if (isAudio) {
                if (isShow) {
                    micImage5.setVisibility(View.GONE);
                    brandMicImage6.setVisibility(View.GONE);
                } else {
                    micImage5.setVisibility(View.VISIBLE);
                    brandMicImage6.setVisibility(View.VISIBLE);
                }
            } else {
                if (isShow) {
                    videoHideLayout5.setVisibility(View.GONE);
                    brandVideoHide6.setVisibility(View.GONE);

                } else {
                    videoHideLayout5.setVisibility(View.VISIBLE);
                    brandVideoHide6.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.camera_screen;
    }

    /**
     * Binds every view, starts the waiting pulse, applies fonts and lock-screen window flags, and
     * reads the launch extras. It then either starts the call session at once or, when there is no
     * room id, first accepts the interaction through the API.
     */
    @Override
    public void setupViews() {

        Log.i(TAG, "callback : onUI");

        headerLayout = findViewById(R.id.header_screen);
        infoText = findViewById(R.id.info_text);
        moreText = findViewById(R.id.more_text);
        LinearLayout muteBgLayout = findViewById(R.id.mMute_bg);
        callLayout = findViewById(R.id.call_layout);

        LinearLayout stopVideoBgLayout = findViewById(R.id.mStop_video_bg);
        LinearLayout shareScreenBgLayout = findViewById(R.id.mShare_screen_bg);
        muteUnmuteLayout = findViewById(R.id.mute_unmute_call);
        stopVideoLayout = findViewById(R.id.stop_video);
        callEndButton = findViewById(R.id.call_end);
        settingsIcon = findViewById(R.id.ic_settings);
        moreLayout = findViewById(R.id.mMoreListener);
        moreInfoLayout = findViewById(R.id.mInfoListener);
        inviteLayout = findViewById(R.id.mInviteListener);
        shareScreenLayout = findViewById(R.id.share_screen);
        shareScreenIcon = findViewById(R.id.share_screen_icon);
        switchCameraIcon = findViewById(R.id.ic_switch_camera);
        footerLayout = findViewById(R.id.footer_screen);
        connectingText = findViewById(R.id.publish_call_text);
        TextView playCallText = findViewById(R.id.play_call_text);
        shareCallText = findViewById(R.id.share_call_text);
        errorText = findViewById(R.id.error_call_text);
        playViewRenderer6 = findViewById(R.id.play_view_renderer6);
        muteText = findViewById(R.id.mute_unmute_call_text);
        stopVideoText = findViewById(R.id.stop_video_text);
        shareScreenText = findViewById(R.id.share_screen_text);
        speakerIcon = findViewById(R.id.speaker_on_off);
        stopVideoImage = findViewById(R.id.stop_video_image);

        pulsatorView = findViewById(R.id.image_pulsator);

        gridViewLayout = findViewById(R.id.rl_grid_view);
        playViewRenderer1 = findViewById(R.id.play_view_renderer1);
        playViewRenderer2 = findViewById(R.id.play_view_renderer2);
        playViewRenderer3 = findViewById(R.id.play_view_renderer3);
        playViewRenderer4 = findViewById(R.id.play_view_renderer4);
        playViewRenderer5 = findViewById(R.id.play_view_renderer5);


        participantLayout5 = findViewById(R.id.ll_participant_5);
        participantTopLayout = findViewById(R.id.ll_participant_top);
        firstViewLayout = findViewById(R.id.ll_first_view);
        rendererLayout1 = findViewById(R.id.rl_renderer_1);
        rendererLayout2 = findViewById(R.id.rl_renderer_2);
        rendererLayout3 = findViewById(R.id.rl_renderer_3);
        rendererLayout4 = findViewById(R.id.rl_renderer_4);
        rendererLayout5 = findViewById(R.id.rl_renderer_5);


        rendererName1 = findViewById(R.id.txt_renderer1);
        rendererName2 = findViewById(R.id.txt_renderer2);
        rendererName3 = findViewById(R.id.txt_renderer3);
        rendererName4 = findViewById(R.id.txt_renderer4);
        rendererName5 = findViewById(R.id.txt_renderer5);

        micImage1 = findViewById(R.id.img_mic_1);
        micImage2 = findViewById(R.id.img_mic_2);
        micImage3 = findViewById(R.id.img_mic_3);
        micImage4 = findViewById(R.id.img_mic_4);
        micImage5 = findViewById(R.id.img_mic_5);


        publisherMicImage = findViewById(R.id.img_mic_pub);

        videoHideLayout1 = findViewById(R.id.ll_video_hide1);
        videoHideLayout2 = findViewById(R.id.ll_video_hide2);
        videoHideLayout3 = findViewById(R.id.ll_video_hide3);
        videoHideLayout4 = findViewById(R.id.ll_video_hide4);
        videoHideLayout5 = findViewById(R.id.ll_video_hide5);

        publisherVideoHideLayout = findViewById(R.id.ll_video_hidepub);

        /*brand view layout*/

        brandViewLayout = findViewById(R.id.rl_brnd_view);
        brandRenderer1 = findViewById(R.id.play_view_renderer1_brnd_view);
        brandRenderer2 = findViewById(R.id.play_view_renderer2_brnd_view);
        brandRenderer3 = findViewById(R.id.play_view_renderer3_brnd_view);
        brandRenderer4 = findViewById(R.id.play_view_renderer4_brnd_view);
        brandRenderer5 = findViewById(R.id.play_view_renderer5_brnd_view);
        brandRenderer6 = findViewById(R.id.play_view_renderer6_brnd_view);


        RelativeLayout rendererLayout1Brand = findViewById(R.id.rl_renderer1_brnd_view);
        rendererLayout2Brand = findViewById(R.id.rl_renderer_2_brnd_view);
        rendererLayout3Brand = findViewById(R.id.rl_renderer_3_brnd_view);
        rendererLayout4Brand = findViewById(R.id.rl_renderer_4_brnd_view);
        rendererLayout5Brand = findViewById(R.id.rl_renderer_5_brnd_view);
        rendererLayout6Brand = findViewById(R.id.rl_renderer_6_brnd_view);


        TextView brandNameText1 = findViewById(R.id.txt_renderer1_brnd_view);
        brandNameText2 = findViewById(R.id.txt_renderer2_brnd_view);
        brandNameText3 = findViewById(R.id.txt_renderer3_brnd_view);
        brandNameText4 = findViewById(R.id.txt_renderer4_brnd_view);
        brandNameText5 = findViewById(R.id.txt_renderer5_brnd_view);
        brandNameText6 = findViewById(R.id.txt_renderer6_brnd_view);


        brandMicImage1 = findViewById(R.id.img_mic_1_brnd_view);
        brandMicImage2 = findViewById(R.id.img_mic_2_brnd_view);
        brandMicImage3 = findViewById(R.id.img_mic_3_brnd_view);
        brandMicImage4 = findViewById(R.id.img_mic_4_brnd_view);
        brandMicImage5 = findViewById(R.id.img_mic_5_brnd_view);
        brandMicImage6 = findViewById(R.id.img_mic_6_brnd_view);

        brandVideoHide1 = findViewById(R.id.ll_video_hide1_brnd_view);
        brandVideoHide2 = findViewById(R.id.ll_video_hide2_brnd_view);
        brandVideoHide3 = findViewById(R.id.ll_video_hide3_brnd_view);
        brandVideoHide4 = findViewById(R.id.ll_video_hide4_brnd_view);
        brandVideoHide5 = findViewById(R.id.ll_video_hide5_brnd_view);
        brandVideoHide6 = findViewById(R.id.ll_video_hide6_brnd_view);

        /*focus view layout*/

        focusRendererLayout2 = findViewById(R.id.rl_renderer_2_focus_view);
        focusPlayRenderer2 = findViewById(R.id.play_view_renderer2_focus_view);
        focusNameText2 = findViewById(R.id.txt_renderer2_focus_view);
        focusMicImage2 = findViewById(R.id.img_mic_2_focus_view);
        focusVideoHide2 = findViewById(R.id.ll_video_hide2_focus_view);


        ImageView brandImageView = findViewById(R.id.img_brnd_view);


        // The pulse animation runs until the first participant joins; onParticipantJoined stops
        // it.
        if (!pulsatorView.isStarted()) {
            pulsatorView.start();
        }

        // customerInfoList is left null here, so the first info click fetches the fields.
        actionButtons = new ArrayList<>();
        customFieldList = new ArrayList<>();

        // A missing or unreadable font asset is caught and printed. Those labels keep their
        // default typeface and setup continues.
        try {

            muteText.setTypeface(Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf"));
            stopVideoText.setTypeface(Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf"));
            shareScreenText.setTypeface(Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf"));
            infoText.setTypeface(Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf"));
            moreText.setTypeface(Typeface.createFromAsset(getAssets(), "Montserrat_Medium.ttf"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        NetworkUtils.isNetworkAvailable(this);
        CommonUtils.getInstance().setCallScreenActive(true);

        CommonUtils.getInstance().prepareCallScreen();
        // These flags let the call screen appear over the lock screen, dismiss a non-secure
        // keyguard, and switch the display on and keep it on while this window is showing.
        this.getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        this.getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        logAudioMode("onUI");
        Intent launchIntent = getIntent();

        // getStringExtra returns null for a missing extra, and a null room_id is what sends setup
        // down the accept path below.
        roomId = launchIntent.getStringExtra("room_id");
        serverUrl = launchIntent.getStringExtra("server_url");
        callId = launchIntent.getIntExtra("call_id", 0);
        interactionUuid = launchIntent.getStringExtra("interactionUUID");
        audioCall = launchIntent.getBooleanExtra("isAudioCall", audioCall);

        if (audioCall) {
            audioRouteOn = true;
        } else {
            audioRouteOn = true;
        }
        // interactionUUID is stored now, possibly as null. On the accept path, the request-113
        // response rewrites it.
        SharedPreferences.Editor uuidEditor = PrefsManager.getInstance().preferences.edit();
        uuidEditor.putString("interactionUUID", interactionUuid);
        uuidEditor.apply();

        sendLogToServer("Android_AGENT : get data from incoming call room id " + roomId + " server_url " + serverUrl + " call id " + callId + " interactionUUID " + interactionUuid + "  is audio call " + audioCall);
        sendLogToServer("Android_AGENT : call picked with call id " + callId + " Time : " + CommonUtils.getInstance().getCurrentTime());
        // Three outcomes. A room id starts the session directly. With no room id and a positive
        // call id, status ACCEPTED is posted as request 113, and its success stores roomId and
        // interactionUuid and then calls startCallSession. A call id of 0 only shows a toast, so
        // nothing connects.
        if (roomId == null) {
            if (callId > 0) {
                HashMap<String, Object> body = new HashMap<>();
                // The userLoginActivity value comes from the AGENT_SELF_HREF preference, and is an
                // empty string if that was never stored.
                body.put("userLoginActivity", PrefsManager.getInstance().preferences.getString("AGENT_SELF_HREF", ""));
                body.put("status", "ACCEPTED");
                ApiClient.apiService.postDynamicBusinessUnit("/api/v1/assist/interaction/" + callId, body)
                        .enqueue(new ApiResponseCallback<>(this, this, 113, true));
            } else {
                CommonUtils.getInstance().showToast(getApplicationContext(), "Call id is 0. you can end call.");
            }
        } else {
            startCallSession();


        }

    }

    /**
     * Begins the live part of the call. It restarts the heartbeat clock, schedules the first check
     * one second out, notifies the socket service, wires the toolbar and registers every broadcast
     * receiver. It checks permissions last, which leads to the conference connect.
     */
    public final void startCallSession() {
        callStartTime = System.currentTimeMillis();
        // Resetting lastHeartbeatTime to now gives the watchdog a fresh window, instead of
        // measuring from an older heartbeat.
        CommonUtils.getInstance().lastHeartbeatTime = System.currentTimeMillis();
        heartbeatHandler.postDelayed(heartbeatChecker, 1000L);

        try {
            // A failure to start the socket service is printed and does not stop the session from
            // starting.
            Intent socketIntent = new Intent(AppController.appContext, PubnubSocketService.class);
            socketIntent.setAction("SRAE");
            AppController.appContext.startService(socketIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        logAudioMode("onUI");
        // Toolbar listeners are attached only here, so they are not wired before the session
        // starts, for example while the accept request is pending.
        muteUnmuteLayout.setOnClickListener(this);
        stopVideoLayout.setOnClickListener(this);
        callEndButton.setOnClickListener(this);
        shareScreenLayout.setOnClickListener(this);
        switchCameraIcon.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        moreInfoLayout.setOnClickListener(this);
        inviteLayout.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
        CommonUtils.getInstance().writeLog("Android_AGENT : " + Build.MODEL + " " + Build.DEVICE + " " + Build.BRAND + " Build version : " + Build.VERSION.RELEASE + " Application version : " + "1.1.7");
        sendLogToServer("Android_AGENT : " + Build.MODEL + " " + Build.DEVICE + " " + Build.BRAND + " Build version : " + Build.VERSION.RELEASE + " Application version : " + "1.1.7");
        // Five receivers go through LocalBroadcastManager, and two (phone call and screen state)
        // go through the system context. unregisterReceivers removes each one through the same
        // manager it was registered with.
        LocalBroadcastManager.getInstance(this).registerReceiver(stopShareReceiver, new IntentFilter("stop_share_screen"));
        LocalBroadcastManager.getInstance(this).registerReceiver(pipReceiver, new IntentFilter("pip_screen"));
        LocalBroadcastManager.getInstance(this).registerReceiver(callEndReceiver, new IntentFilter("call_end_event"));
        LocalBroadcastManager.getInstance(this).registerReceiver(weakConnectionReceiver, new IntentFilter("request_audio_call"));
        LocalBroadcastManager.getInstance(this).registerReceiver(participantEventReceiver, new IntentFilter("participant-event"));
        registerReceiver(phoneCallReceiver, new IntentFilter("phoneCallBroadcastOnCall"));

        // Screen on, screen off and user-present broadcasts are delivered to ScreenStateReceiver,
        // which is given this activity as its listener.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // Listening for User Present event
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // Initialize the receiver
        screenStateReceiver = new ScreenStateReceiver(this);

        // Registering the receiver
        registerReceiver(screenStateReceiver, filter);

        // The permission check runs after every receiver is registered, so they are in place
        // before its success path connects to the conference.
        checkPermissionsAndStart();
    }

    /**
     * Sends the socket service its start action only when a network is available. When offline,
     * nothing is sent and no retry is scheduled here.
     */
    public final void startSocketService() {

        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

            try {
                Intent socketIntent = new Intent(AppController.appContext, PubnubSocketService.class);
                socketIntent.setAction("SCEE");
                AppController.appContext.startService(socketIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Besides logging, it pauses the local microphone, camera and screen share when the device is
     * ringing or in a telephony call; in any other mode it only logs. Called from setupViews,
     * startCallSession and onPause.
     */
    @Deprecated
    public final void logAudioMode(String tag) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getMode()) {
            case AudioManager.MODE_RINGTONE:
                pauseLocalMedia();
                Log.d(TAG, " device is in ringing mode, some incoming is being signalled " + tag);
                break;
            case AudioManager.MODE_IN_CALL:
                Log.d(TAG, " device is in a telephony call " + tag);
                pauseLocalMedia();
                break;
            default:
                Log.d(TAG, " device is in normal mode, no incoming and no audio being played " + tag);
                break;
        }
    }

    /**
     * Stops the share foreground service and the floating view, resets the share button to its
     * idle icon and "Share" label, re-enables it, and tells the main conference the share has
     * stopped. If any step throws, the exception is logged and the rest are skipped.
     */
    public final void closeScreenShareOverlay() {
        try {

            stopScreenShareService();
            stopService(new Intent(this, FloatingViewService.class));
            shareScreenIcon.setImageResource(R.drawable.ic_screen_share);
            shareScreenText.setText("Share");
            shareScreenLayout.setEnabled(true);
            if (conferenceManager != null) {
                conferenceManager.agentStopingScreenShare();
            }
        } catch (Exception e) {
            Log.e(TAG, "closeScreenShareFloatViewAndNotification: " + e.getMessage());
        }
    }

    /**
     * If a share conference exists, it is left and cleared, both sharing flags are reset and the
     * call screen is brought forward. closeScreenShareOverlay then runs whether or not a share
     * existed. When nothing is shared, calling this only resets the share UI and services.
     */
    public final void leaveShareConference() {
        try {

            if (screenShareConference != null) {

                screenShareConference.leaveFromConference();
                screenShareConference = null;
                CommonUtils.isScreenSharing = false;
                screenShareStarted = false;

                Intent intent = new Intent(getApplicationContext(), CameraScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);

            }
            closeScreenShareOverlay();
        } catch (Exception e) {
            Log.e(TAG, "completeCloseConferenceShareManager: " + e.getMessage());
        }

    }

    /**
     * onAntMediaMessage decodes and routes data-channel messages; the channel label is not used.
     */
    @Override
    public void onMessage(DataChannel.Buffer buffer, String label) {
        onAntMediaMessage(buffer);
    }

    /**
     * The sent message is logged whether or not delivery succeeded.
     */
    @Override
    public void onMessageSent(DataChannel.Buffer buffer, boolean successful) {
        onMessageSentLog(buffer);

    }


    /**
     * For request code 2, an OK result continues to toggleScreenShare. Any other result cancels
     * the share, re-enables the button, shows the draw-permission toast and stops the share
     * service. Request code 1 is the screen-capture consent started in startScreenCapture.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {

            if (resultCode == RESULT_OK) {
                Log.d(TAG, "shareScreen:10 ");
                toggleScreenShare();

            } else {
                Log.d(TAG, "shareScreen:11 ");
                if (conferenceManager != null) {
                    conferenceManager.agentStopingScreenShare();
                }
                shareScreenLayout.setEnabled(true);
                Toast toast = Toast.makeText(this, getResources().getString(R.string.draw_permission_alert), Toast.LENGTH_LONG);
                toast.show();
                shareCallText.setVisibility(View.GONE);
                try {
                    stopScreenShareService();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "shareScreen:12 ");
                        // screenShareStarted is set first, so the delayed capture request does not
                        // ask for consent again. Any earlier share conference is left before a new
                        // one is built.
                        screenShareStarted = true;
                        if (screenShareConference != null) {
                            screenShareConference.leaveFromConference();
                            screenShareConference = null;
                        }
                        Log.d(TAG, "shareScreen:7 ");
                        // Capture settings for the share stream are written onto this activity's
                        // own intent, which is then handed to the new ConferenceManager. They are
                        // texture capture, screen capture, 360×640 frames, 5 fps and a bitrate
                        // value of 220 in the library's units.
                        getIntent().putExtra("org.appspot.apprtc.CAPTURETOTEXTURE", true);
                        getIntent().putExtra("org.appspot.apprtc.VIDEO_WIDTH", 360);
                        getIntent().putExtra("org.appspot.apprtc.VIDEO_HEIGHT", 640);
                        getIntent().putExtra("org.appspot.apprtc.SCREENCAPTURE", true);
                        getIntent().putExtra("org.appspot.apprtc.VIDEO_FPS", 5);
                        getIntent().putExtra("org.appspot.apprtc.VIDEO_BITRATE", 220);
                        getIntent().putExtra("org.appspot.apprtc.VIDEO_CALL", true);

                        sendLogToServer("Android_AGENT : " + getResources().getString(R.string.call_initiaise_share_screen));

                        // The share stream id contains "screenshareId". The publish, play and
                        // no-stream callbacks test for that text to tell the share stream from the
                        // main one.
                        screenShareId = generateStreamId("screenshareId");

                        // resultCode and data carry the projection grant from the consent dialog.
                        // The share conference joins the same room and server as the call.
                        screenShareConference = new ConferenceManager(CameraScreenActivity.this, CameraScreenActivity.this,
                                getIntent(), serverUrl, roomId, resultCode, data, screenShareId,
                                CameraScreenActivity.this, "");
                        screenShareConference.setOpenFrontCamera(false);
                        if (!screenShareConference.isJoined()) {
                            Log.d(TAG, "shareScreen:8 ");
                            screenShareConference.joinTheConference();
                            sendLogToServer("Android_AGENT : " + getResources().getString(R.string.call_joined_screen_share_room));
                            // The new stream id is reported to the server as an AGENT stream for
                            // this interaction.
                            sendStreamIdToServer(screenShareId);
                        } else {
                            Log.d(TAG, "shareScreen:9 Alert ");

                        }

                    }
                });

            } else {
                // Consent was refused. The conference is told sharing stopped, the button is
                // re-enabled, the share service is stopped and a toast explains how to share.
                try {

                    Log.d(TAG, "shareScreen:13 ");
                    if (conferenceManager != null) {
                        conferenceManager.agentStopingScreenShare();
                    }

                    shareScreenLayout.setEnabled(true);
                    stopScreenShareService();
                    shareCallText.setVisibility(View.GONE);
                    showToast("If you want to share screen please press start now");
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Back does not leave the call directly: super is not called. A non-cancelable dialog asks
     * first, with YES handled by BackPressListener and NO by NoOpDialogListener.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CameraScreenActivity.this);
        builder.setMessage("Do you want to end call?");
        builder.setCancelable(false);
        builder.setNegativeButton("NO", new NoOpDialogListener(this));
        builder.setPositiveButton("YES", new BackPressListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Going to the background while the device rings or is in a phone call pauses local media
        // through logAudioMode.
        logAudioMode("pause");
        Log.i(TAG, "callback : onPause ");
    }


    @Override
    public void onPictureInPictureModeChanged(
            boolean isInPictureInPictureMode, Configuration newConfig) {


        // Picture-in-picture shows only the video. hidePipControls removes the header, footer and
        // buttons, and leaving picture-in-picture restores each of them.
        if (isInPictureInPictureMode) {
            hidePipControls();

        } else {
            headerLayout.setVisibility(View.VISIBLE);
            switchCameraIcon.setVisibility(View.VISIBLE);
            callEndButton.setVisibility(View.VISIBLE);
            stopVideoLayout.setVisibility(View.VISIBLE);
            muteUnmuteLayout.setVisibility(View.VISIBLE);
            shareScreenLayout.setVisibility(View.VISIBLE);
            footerLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Clears the landing-page details, stamps LAST_INCOMING_CALL_TIME and runs the full dispose
     * before stopping the socket service. Exceptions are logged, so super.onDestroy still runs.
     */
    @Override
    public void onDestroy() {

        try {

            SharedPreferences.Editor timeEditor = PrefsManager.getInstance().preferences.edit();
            timeEditor.putLong("LAST_INCOMING_CALL_TIME", System.currentTimeMillis());
            timeEditor.apply();
            SharedPreferences.Editor nameEditor = PrefsManager.getInstance().preferences.edit();
            nameEditor.putString("landingPageDetailName", "");
            nameEditor.apply();
            SharedPreferences.Editor phoneEditor = PrefsManager.getInstance().preferences.edit();
            phoneEditor.putString("landingPageDetailPhone", "");
            phoneEditor.apply();
            SharedPreferences.Editor emailEditor = PrefsManager.getInstance().preferences.edit();
            emailEditor.putString("landingPageDetailEmail", "");
            emailEditor.apply();
            sendLogToServer("Android_AGENT : on destroy");
            disposeRequiredResources();


            if (!callEnded) {
                sendLogToServer("Android_AGENT : " + getResources().getString(R.string.call_dispose_by_destroy));
                CommonUtils.getInstance().logout("message_logout", "CALL_KILL");

            }
            stopSocketService();


        } catch (Exception e) {
            Log.e(TAG, "onDestroy: " + e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * When pipReceiver has not marked the screen as backgrounded, onRestart calls onUserLeaveHint
     * itself. Coming back to the screen during a screen share therefore enters picture-in-picture
     * again.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (!inBackground) {
            onUserLeaveHint();
        }
        Log.i(TAG, "callback : onReStart");
    }

    @Override
    public void onResume() {
        // Each resume marks the call screen active and sets AGENT_ON_CALL. onStop clears only the
        // call-screen flag, so AGENT_ON_CALL stays set while the screen is hidden.
        super.onResume();
        CommonUtils.getInstance().setCallScreenActive(true);


        SharedPreferences.Editor onCallEditor = PrefsManager.getInstance().preferences.edit();
        onCallEditor.putBoolean("AGENT_ON_CALL", true);
        onCallEditor.apply();
        Log.i(TAG, "callback : onResume");
    }

    @Override
    public void onStop() {

        CommonUtils.getInstance().setCallScreenActive(false);

        super.onStop();
        Log.i(TAG, "callback : onStop");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "callback : onStart");
    }

    /**
     * A stream id containing "screenshareId" is the share stream. Once its conference is joined,
     * sharing is flagged, the controls are hidden, the floating view service starts and the screen
     * shrinks to picture-in-picture. Any other id is the main stream, and publishing is set so the
     * toolbar actions work.
     */
    @Override
    public void onPublishStarted(String streamId) {
        Log.d(TAG, "onMessage_antmedia : onPublishStarted: " + streamId);
        sendLogToServer("Android_AGENT : " + getResources().getString(R.string.call_stream_publish_started) + " " + streamId);

        if (streamId.contains("screenshareId")) {
            if (screenShareConference != null && screenShareConference.isJoined()) {
                CommonUtils.isScreenSharing = true;

                hidePipControls();

                startService(new Intent(this, FloatingViewService.class));
                if (CommonUtils.isScreenSharing) {
                    pipParamsBuilder = new PictureInPictureParams.Builder();
                    // 150:200 is a 0.75 portrait ratio, inside the range that picture-in-picture
                    // accepts.
                    Rational rational = new Rational(150, 200);
                    pipParamsBuilder.setAspectRatio(rational).build();
                    enterPictureInPictureMode(pipParamsBuilder.build());

                }
                // The "Sharing please wait.." text set in startScreenCapture is hidden once the
                // share stream is live.
                shareCallText.setVisibility(View.GONE);

            }
        } else {
            connectingText.setVisibility(View.VISIBLE);
            publishing = true;

        }
    }

    public final void hidePipControls() {

        switchCameraIcon.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        callEndButton.setVisibility(View.GONE);
        stopVideoLayout.setVisibility(View.GONE);
        muteUnmuteLayout.setVisibility(View.GONE);
        shareScreenLayout.setVisibility(View.GONE);
        footerLayout.setVisibility(View.GONE);

    }

    /**
     * When the share stream ends, the share is torn down. When the main stream ends, publishing is
     * cleared (so toolbar actions show a toast again), the connecting text is shown and the live
     * call service is stopped.
     */
    @Override
    public void onPublishFinished(String streamId) {
        Log.d(TAG, "onMessage_antmedia: onPublishFinished: " + streamId);
        sendLogToServer("Android_AGENT : " + getResources().getString(R.string.call_publish_stream_finish) + " " + streamId);

        if (streamId.contains("screenshareId")) {
            leaveShareConference();
        } else {
            publishing = false;
            connectingText.setVisibility(View.VISIBLE);
            connectingText.setText(getResources().getString(R.string.connecting));
            stopLiveCallService();

        }
    }

    /**
     * Any pending stream timeout is cancelled because a stream is playing. For a non-share stream
     * while the main conference is joined, LiveCallService is started in the foreground, and a
     * start failure is logged.
     */
    @Override
    public void onPlayStarted(String streamId) {
        connectingText.setVisibility(View.VISIBLE);
        connectingText.setText("Connected.");
        if (streamWaitTimer != null) {
            streamWaitTimer.cancel();
            streamWaitTimer = null;
        }
        sendLogToServer("Android_AGENT : " + getResources().getString(R.string.call_stream_play_started) + " " + streamId);
        Log.d(TAG, " onMessage_antmedia : onPlayStarted: " + streamId);

        if (!streamId.contains("screenshareId")) {
            if (conferenceManager != null && conferenceManager.isJoined()) {

                try {
                    Intent intent = new Intent(this, LiveCallService.class);
                    intent.setAction("ACTION_START_FOREGROUND_SERVICE");
                    startService(intent);

                } catch (Exception e) {
                    Log.e(TAG, "startLiveCallService: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Asks LiveCallService to leave the foreground by sending the stop action through
     * startService; a failure is logged.
     */
    public final void stopLiveCallService() {
        try {

            Intent intent = new Intent(this, LiveCallService.class);
            intent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
            startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "stopLiveCallService: " + e.getMessage());
        }

    }

    /**
     * Only a main stream, with neither a share nor a participant id, brings "connecting" back on
     * screen when it ends; every end is logged.
     */
    @Override
    public void onPlayFinished(String streamId) {

        if (!streamId.contains("screenshareId") && !streamId.contains("participant")) {
            connectingText.setVisibility(View.VISIBLE);
            connectingText.setText(getResources().getString(R.string.connecting));
        }
        Log.d(TAG, "onMessage_antmedia: onPlayFinished: " + streamId);
        sendLogToServer("Android_AGENT : " + getResources().getString(R.string.call_stream_play_finish) + " " + streamId);

    }

    /**
     * Errors are logged locally and to the server; no recovery is attempted here.
     */
    @Override
    public void onError(String description) {

        sendLogToServer("Android_AGENT onMessage_antmedia: " + getResources().getString(R.string.call_error) + " " + description);
        Log.e(TAG, "Critical error: " + description);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NetworkUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults, this);
    }

    /**
     * The status argument is not used; the base class always receives false.
     */
    @Override
    public void handlePreCallState(int requestCode, boolean status) {
        super.handlePreCallState(requestCode, false);
    }

    /**
     * While the call is live, a missing stream starts one countdown that ticks every second. It is
     * CustomerTimeoutTimer for 15 s during the first 20 s of the call, and StreamWaitTimer for 25
     * s after that. A missing share stream also tears the share down. After the call has ended, a
     * report only stops the room-info polling.
     */
    @Override
    public void noStreamExistsToPlay(String streamId) {
        if (!callEnded) {
            connectingText.setVisibility(View.VISIBLE);

            if ((System.currentTimeMillis() - callStartTime) > 20000L) {
                // Only one timer runs at a time. A stream that plays cancels and clears it, so a
                // later missing-stream report starts a new one.
                if (streamWaitTimer == null) {
                    streamWaitTimer = new StreamWaitTimer(CameraScreenActivity.this, 25000L, 1000L).start();
                }
            } else {
                if (streamWaitTimer == null) {
                    streamWaitTimer = new CustomerTimeoutTimer(CameraScreenActivity.this, 15000L, 1000L).start();
                }
            }

            if (streamId.contains("screenshareId")) {
                closeScreenShareOverlay();
                leaveShareConference();
            }
        } else {

            if (conferenceManager != null) {
                conferenceManager.clearGetRoomInfoSchedule();
            }


        }
    }

    /**
     * Cancelling and clearing the timer means a later missing-stream report starts a full new
     * countdown.
     */
    @Override
    public void streamExistsToPlay(String streamId) {
        if (streamWaitTimer != null) {
            streamWaitTimer.cancel();
            streamWaitTimer = null;
        }
    }


    /**
     * The renderer the library picked identifies the slot: grid slot N, brand slot N+1, or the
     * focus renderer for slot 1. The slot's stream id is recorded, its name labels are set, its
     * views are shown, and for slots 1–4 the top or left counter is raised.
     */
    @Override
    public void onParticipantJoined(SurfaceViewRenderer renderer, String streamId) {

        // The waiting pulse stops at the first join.
        if (pulsatorView.isStarted()) {
            pulsatorView.stop();
        }

        Log.e("name", "::" + streamId);
        firstViewLayout.setVisibility(View.GONE);
        if (playViewRenderer1 == renderer || brandRenderer2 == renderer || focusPlayRenderer2 == renderer) {
            participantIdMap.put(1, streamId);
            // The display name is the part after the underscore, used only when there is exactly
            // one underscore: "12345_Guest" shows "Guest". An id with no underscore, or with two,
            // leaves the labels unchanged.
            String[] split = streamId.split("_");
            if (split != null && split.length == 2) {
                String tempName = split[1];
                rendererName1.setText(tempName);
                brandNameText2.setText(tempName);
                focusNameText2.setText(tempName);

            }

            rendererLayout1.setVisibility(View.VISIBLE);
            playViewRenderer1.setVisibility(View.VISIBLE);
            remoteJoined = true;
            // Counters count the joined slots: the top counter covers slots 1–2 and the left
            // counter covers slots 3–4. Slot 5 changes neither.
            topRendererCount++;
            participantTopLayout.setVisibility(View.VISIBLE);
            // Slot 1 shows either the brand renderer or the focus renderer, depending on the
            // current view type; in grid mode neither is touched.
            if (CommonUtils.viewType == ViewType.BRANDVIEW) {
                rendererLayout2Brand.setVisibility(View.VISIBLE);
                brandRenderer2.setVisibility(View.VISIBLE);
                focusRendererLayout2.setVisibility(View.GONE);
                focusPlayRenderer2.setVisibility(View.GONE);

            } else if (CommonUtils.viewType == ViewType.FOCUSVIEW) {
                rendererLayout2Brand.setVisibility(View.GONE);
                brandRenderer2.setVisibility(View.GONE);

                focusRendererLayout2.setVisibility(View.VISIBLE);
                focusPlayRenderer2.setVisibility(View.VISIBLE);
            }

        } else if (playViewRenderer2 == renderer || brandRenderer3 == renderer) {
            participantIdMap.put(2, streamId);
            String[] split = streamId.split("_");
            if (split != null && split.length == 2) {
                String tempName = split[1];
                rendererName2.setText(tempName);
                brandNameText3.setText(tempName);
            }
            rendererLayout2.setVisibility(View.VISIBLE);
            playViewRenderer2.setVisibility(View.VISIBLE);
            remoteJoined = true;
            topRendererCount++;
            participantTopLayout.setVisibility(View.VISIBLE);
            rendererLayout3Brand.setVisibility(View.VISIBLE);
            brandRenderer3.setVisibility(View.VISIBLE);
        } else if (playViewRenderer3 == renderer || brandRenderer4 == renderer) {
            participantIdMap.put(3, streamId);
            String[] split = streamId.split("_");
            if (split != null && split.length == 2) {
                String tempName = split[1];
                rendererName3.setText(tempName);
                brandNameText4.setText(tempName);
            }
            rendererLayout3.setVisibility(View.VISIBLE);
            playViewRenderer3.setVisibility(View.VISIBLE);
            // Slots 3 and 4 reveal the left row container and raise leftRendererCount.
            participantLayout5.setVisibility(View.VISIBLE);
            leftRendererCount++;
            rendererLayout4Brand.setVisibility(View.VISIBLE);
            brandRenderer4.setVisibility(View.VISIBLE);
        } else if (playViewRenderer4 == renderer || brandRenderer5 == renderer) {
            participantIdMap.put(4, streamId);
            String[] split = streamId.split("_");
            if (split != null && split.length == 2) {
                String tempName = split[1];
                rendererName4.setText(tempName);
                brandNameText5.setText(tempName);

            }

            rendererLayout4.setVisibility(View.VISIBLE);
            playViewRenderer4.setVisibility(View.VISIBLE);
            participantLayout5.setVisibility(View.VISIBLE);
            leftRendererCount++;
            rendererLayout5Brand.setVisibility(View.VISIBLE);
            brandRenderer5.setVisibility(View.VISIBLE);
        } else if (playViewRenderer5 == renderer || brandRenderer6 == renderer) {

            // Slot 5 changes neither counter, does not set remoteJoined and does not touch a row
            // container.
            participantIdMap.put(5, streamId);
            String[] split = streamId.split("_");
            if (split != null && split.length == 2) {
                String tempName = split[1];
                rendererName5.setText(tempName);
                brandNameText6.setText(tempName);
            }
            rendererLayout5.setVisibility(View.VISIBLE);
            playViewRenderer5.setVisibility(View.VISIBLE);
            rendererLayout6Brand.setVisibility(View.VISIBLE);
            brandRenderer6.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the slot of the departing renderer, forgets its stream id and lowers its counter, then
     * hides rows that are empty. Example: slots 1 and 3 are occupied (top 1, left 1). Slot 1
     * leaves, so top becomes 0 while left is 1: participantTopLayout is hidden and
     * participantLayout5 stays.
     */
    @Override
    public void onParticipantLeft(SurfaceViewRenderer renderer, String streamId) {

        // Renderers are matched as in onParticipantJoined: grid slot N, brand N+1, focus for slot 1.
        if (playViewRenderer1 == renderer || brandRenderer2 == renderer || focusPlayRenderer2 == renderer) {
            participantIdMap.remove(1);
            playViewRenderer1.setVisibility(View.GONE);
            rendererLayout1.setVisibility(View.GONE);
            // Slot 1 hides only the brand or focus renderer of the current view type, mirroring
            // onParticipantJoined.
            if (CommonUtils.viewType == ViewType.BRANDVIEW) {
                brandRenderer2.setVisibility(View.GONE);

                rendererLayout2Brand.setVisibility(View.GONE);
            } else if (CommonUtils.viewType == ViewType.FOCUSVIEW) {
                focusPlayRenderer2.setVisibility(View.GONE);

                focusRendererLayout2.setVisibility(View.GONE);
            }
            topRendererCount--;
        } else if (playViewRenderer2 == renderer || brandRenderer3 == renderer) {
            participantIdMap.remove(2);
            playViewRenderer2.setVisibility(View.GONE);
            rendererLayout2.setVisibility(View.GONE);
            topRendererCount--;
            brandRenderer3.setVisibility(View.GONE);
            rendererLayout3Brand.setVisibility(View.GONE);
        } else if (playViewRenderer3 == renderer || brandRenderer4 == renderer) {
            participantIdMap.remove(3);
            playViewRenderer3.setVisibility(View.GONE);
            rendererLayout3.setVisibility(View.GONE);
            leftRendererCount--;
            brandRenderer4.setVisibility(View.GONE);

            rendererLayout4Brand.setVisibility(View.GONE);
        } else if (playViewRenderer4 == renderer || brandRenderer5 == renderer) {
            participantIdMap.remove(4);
            playViewRenderer4.setVisibility(View.GONE);
            rendererLayout4.setVisibility(View.GONE);
            leftRendererCount--;
            brandRenderer5.setVisibility(View.GONE);
            rendererLayout5Brand.setVisibility(View.GONE);
        } else if (playViewRenderer5 == renderer || brandRenderer6 == renderer) {
            participantIdMap.remove(5);
            playViewRenderer5.setVisibility(View.GONE);
            rendererLayout5.setVisibility(View.GONE);
            brandRenderer6.setVisibility(View.GONE);

            rendererLayout6Brand.setVisibility(View.GONE);
        }

        // With both counters at zero, the top row is left as it is and only remoteJoined is reset.
        if (leftRendererCount == 0) {
            participantLayout5.setVisibility(View.GONE);
        }
        if (topRendererCount == 0) {
            if (leftRendererCount == 0) {
                if (remoteJoined) {
                    remoteJoined = false;
                    Log.e("countPlayRenderTopView", " :: " + topRendererCount);
                    Log.d(TAG, "AA initialise: participant left");
                }
            } else {
                participantTopLayout.setVisibility(View.GONE);

            }
        }

    }

    /**
     * Dispatches toolbar clicks by view id; unknown ids are ignored.
     */
    @Override
    public void onClicks(View view) {
        switch (view.getId()) {

            // Ending the call needs confirmation; CallEndCallback handles the answer.
            case R.id.call_end:
                CommonUtils.getInstance().showConfirmDialog(this, getResources().getString(R.string.end_call_alert), new CallEndCallback(this));

                break;

            // The camera toggle needs publishing, no phone-call hold and a joined conference.
            // While IS_ON_HOLD is set the click does nothing, not even a toast. Each change
            // updates the icon and the agent's grid and brand previews and overlays, stores
            // AGENT_CAMERA_ENABLE_DISABLE and logs to the server. An exception shows the same
            // toast as a refused action.
            case R.id.stop_video: {
                if (publishing) {
                    try {
                        if (!PrefsManager.getInstance().preferences.getBoolean("IS_ON_HOLD", false)) {
                            if (conferenceManager != null && conferenceManager.isJoined()) {
                                if (conferenceManager.isPublisherVideoOn()) {
                                    conferenceManager.disableVideo();
                                    stopVideoImage.setImageResource(R.drawable.ic_camera_toggle);
                                    publisherVideoHideLayout.setVisibility(View.VISIBLE);
                                    playViewRenderer6.setVisibility(View.GONE);
                                    brandRenderer1.setVisibility(View.GONE);

                                    brandVideoHide1.setVisibility(View.VISIBLE);
                                    SharedPreferences.Editor cameraEditor = PrefsManager.getInstance().preferences.edit();
                                    cameraEditor.putString("AGENT_CAMERA_ENABLE_DISABLE", "DISABLE");
                                    cameraEditor.apply();
                                    sendLogToServer("Android_AGENT : " + getResources().getString(R.string.call_disable_video));
                                } else {

                                    conferenceManager.enableVideo();
                                    stopVideoImage.setImageResource(R.drawable.ic_camera);
                                    publisherVideoHideLayout.setVisibility(View.GONE);
                                    brandVideoHide1.setVisibility(View.GONE);
                                    playViewRenderer6.setVisibility(View.VISIBLE);
                                    brandRenderer1.setVisibility(View.VISIBLE);
                                    SharedPreferences.Editor cameraEditor = PrefsManager.getInstance().preferences.edit();
                                    cameraEditor.putString("AGENT_CAMERA_ENABLE_DISABLE", "ENABLE");
                                    cameraEditor.apply();
                                    sendLogToServer("Android_AGENT : " + getResources().getString(R.string.call_enable_video));
                                }
                            } else {
                                showToast("You can't perform this action right now.");
                            }
                        }
                    } catch (Exception e) {
                        showToast("You can't perform this action right now.");
                    }
                } else {
                    showToast("You can't perform this action right now.");
                }
            }
            break;

            // The microphone toggle uses the same guards as the camera toggle: publishing, no hold
            // (a silent no-op while on hold) and a joined conference. Each change updates the mic
            // icon and both of the agent's mute badges, stores AGENT_MIC_MUTE_UNMUTE and logs to
            // the server.
            case R.id.mute_unmute_call:

                if (publishing) {
                    try {
                        Log.e("ISONHOLD", PrefsManager.getInstance().preferences.getBoolean("IS_ON_HOLD", false) + "");
                        if (!PrefsManager.getInstance().preferences.getBoolean("IS_ON_HOLD", false)) {
                            if (conferenceManager != null && conferenceManager.isJoined()) {

                                if (conferenceManager.isPublisherAudioOn()) {
                                    conferenceManager.disableAudio();
                                    speakerIcon.setImageResource(R.drawable.ic_mic_toggle);
                                    publisherMicImage.setVisibility(View.VISIBLE);
                                    brandMicImage1.setVisibility(View.VISIBLE);
                                    sendLogToServer("Android_AGENT : " + getResources().getString(R.string.call_diable_audio));
                                    SharedPreferences.Editor micEditor = PrefsManager.getInstance().preferences.edit();
                                    micEditor.putString("AGENT_MIC_MUTE_UNMUTE", "UNMUTE");
                                    micEditor.apply();
                                } else {
                                    conferenceManager.enableAudio();
                                    speakerIcon.setImageResource(R.drawable.ic_unmuted_mike);
                                    publisherMicImage.setVisibility(View.GONE);
                                    brandMicImage1.setVisibility(View.GONE);
                                    SharedPreferences.Editor micEditor = PrefsManager.getInstance().preferences.edit();
                                    micEditor.putString("AGENT_MIC_MUTE_UNMUTE", "MUTE");
                                    micEditor.apply();
                                    sendLogToServer("Android_AGENT : " + getResources().getString(R.string.call_enable_audio));
                                }
                            } else {
                                showToast("You can't perform this action right now.");
                            }
                        }
                    } catch (Exception e) {
                        showToast("You can't perform this action right now.");
                    }
                } else {
                    showToast("You can't perform this action right now.");
                }
                break;

            // The share button is disabled at once, so repeated taps cannot start a second share.
            // The cancel and stop paths in onActivityResult, stopShareReceiver and
            // closeScreenShareOverlay enable it again.
            case R.id.share_screen:
                if (publishing) {

                    shareScreenLayout.setEnabled(false);
                    runOnUiThread(new OverlayPermissionRunnable(this));
                } else {
                    showToast("You can't perform this action right now.");
                }
                break;

            // The first click fetches the custom fields (request 116), and handleSuccess builds
            // and shows the dialog. Later clicks re-show that dialog if it is not already added.
            // The business unit id comes from BUSINES_UNIT_UID and is empty if unset.
            case R.id.mInfoListener:

                if (publishing) {
                    if (customerInfoList == null) {
                        String businessUnitUid = PrefsManager.getInstance().preferences.getString("BUSINES_UNIT_UID", "");
                        if (SharedState.instance == null) {
                            SharedState.instance = new SharedState();
                        }
                        String url = "api/v1/assist/fieldMapping/getCustomFieldsForUI?screenName=CUSTOM_DATA&businessUnitUID=" + businessUnitUid;

                        if (NetworkUtils.isNetworkAvailable(this)) {
                            ApiClient.apiService.getDynamicList(url)
                                    .enqueue(new ApiResponseCallback<>(this, this, 116, true));
                        } else {
                            CommonUtils.getInstance().showToast(getApplicationContext(), getResources().getString(R.string.no_internet));
                        }
                    } else {
                        if (customerInfoFragment != null && !customerInfoFragment.isAdded()) {
                            customerInfoFragment.show(getSupportFragmentManager(), "Customer Information Fragment");
                        }
                    }
                } else {
                    showToast("You can't perform this action right now.");
                }
                break;

            // Invites need only a network, not publishing. A request-131 success stores the link
            // code, notifies the socket service and opens InviteDialog with the invitation id and
            // url.
            case R.id.mInviteListener:

                if (NetworkUtils.isNetworkAvailable(this)) {
                    HashMap<String, Object> body = new HashMap<>();
                    body.put("linkGeneratedFrom", "AGENT");
                    body.put("interaction", "https://auth.callservice.example//api/v1/assist/interaction/" + callId);
                    body.put("participantName", "");
                    body.put("messageForParticipant", "");
                    ApiClient.apiService.createInvitationLink(body)
                            .enqueue(new ApiResponseCallback<>(this, this, 131, true));
                } else {
                    CommonUtils.getInstance().showToast(AppController.appContext, getResources().getString(R.string.no_internet));
                }
                break;

            // The More menu switches the view type by menu title: "Grid", "Brand", or any other
            // title for focus, which reuses the brand container. Each choice restarts the
            // conference, so the call reconnects under the new layout.
            case R.id.mMoreListener:
                if (publishing) {
                    PopupMenu popupMenu = new PopupMenu(this, moreLayout);
                    popupMenu.getMenuInflater().inflate(R.menu.popupmenu, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            if ("Grid".contentEquals(item.getTitle())) {
                                gridViewLayout.setVisibility(View.VISIBLE);
                                brandViewLayout.setVisibility(View.GONE);
                                CommonUtils.viewType = ViewType.GRIDVIEW;
                                restartConference();


                            } else if ("Brand".contentEquals(item.getTitle())) {
                                gridViewLayout.setVisibility(View.GONE);
                                brandViewLayout.setVisibility(View.VISIBLE);
                                CommonUtils.viewType = ViewType.BRANDVIEW;
                                restartConference();


                            } else  {
                                gridViewLayout.setVisibility(View.GONE);
                                brandViewLayout.setVisibility(View.VISIBLE);
                                CommonUtils.viewType = ViewType.FOCUSVIEW;
                                restartConference();

                            }
                            return true;
                        }
                    });

                    popupMenu.show();
                } else {
                    showToast("You can't perform this action right now.");
                }

                break;

            // Switching camera needs publishing, a joined conference and the local camera on. If
            // the camera is off, its own message is shown instead.
            case R.id.ic_switch_camera:
                if (publishing) {
                    try {
                        if (conferenceManager != null) {
                            if (conferenceManager.isJoined()) {
                                if (conferenceManager.isPublisherVideoOn()) {
                                    conferenceManager.switchCamera();
                                    sendLogToServer("Android_AGENT : " + getResources().getString(R.string.call_switch_video));
                                } else {
                                    showToast(getResources().getString(R.string.action_not_done_due_to_video_off));
                                }
                            } else {
                                showToast("You can't perform this action right now.");
                            }
                        } else {
                            showToast("You can't perform this action right now.");
                        }
                    } catch (Exception ex) {
                        showToast("You can't perform this action right now.");
                    }
                } else {
                    showToast("You can't perform this action right now.");
                }

                break;

            default:
                break;
        }
    }


    /**
     * Resets the indicators of the active layout before a rejoin. In brand and focus modes, every
     * brand and focus mic badge and video overlay is hidden. In grid mode, the waiting view
     * returns, both participant rows are hidden, and every grid badge and overlay is hidden.
     * restartConference calls it after clearing the slot map and counters.
     */
    public void applyViewModeVisibility() {


        if (CommonUtils.viewType == ViewType.BRANDVIEW) {
            brandMicImage1.setVisibility(View.GONE);
            brandMicImage2.setVisibility(View.GONE);
            brandMicImage3.setVisibility(View.GONE);
            brandMicImage4.setVisibility(View.GONE);
            brandMicImage5.setVisibility(View.GONE);
            brandMicImage6.setVisibility(View.GONE);

            brandVideoHide1.setVisibility(View.GONE);
            brandVideoHide2.setVisibility(View.GONE);
            brandVideoHide3.setVisibility(View.GONE);
            brandVideoHide4.setVisibility(View.GONE);
            brandVideoHide5.setVisibility(View.GONE);
            brandVideoHide6.setVisibility(View.GONE);
        } else if (CommonUtils.viewType == ViewType.GRIDVIEW) {
            firstViewLayout.setVisibility(View.VISIBLE);
            participantTopLayout.setVisibility(View.GONE);
            participantLayout5.setVisibility(View.GONE);

            micImage1.setVisibility(View.GONE);
            micImage2.setVisibility(View.GONE);
            micImage3.setVisibility(View.GONE);
            micImage4.setVisibility(View.GONE);
            micImage5.setVisibility(View.GONE);

            videoHideLayout1.setVisibility(View.GONE);
            videoHideLayout2.setVisibility(View.GONE);
            videoHideLayout3.setVisibility(View.GONE);
            videoHideLayout4.setVisibility(View.GONE);
            videoHideLayout5.setVisibility(View.GONE);

        } else {

            brandMicImage1.setVisibility(View.GONE);
            brandMicImage2.setVisibility(View.GONE);
            focusMicImage2.setVisibility(View.GONE);

            brandMicImage3.setVisibility(View.GONE);
            brandMicImage4.setVisibility(View.GONE);
            brandMicImage5.setVisibility(View.GONE);
            brandMicImage6.setVisibility(View.GONE);

            brandVideoHide1.setVisibility(View.GONE);
            brandVideoHide2.setVisibility(View.GONE);
            focusVideoHide2.setVisibility(View.GONE);

            brandVideoHide3.setVisibility(View.GONE);
            brandVideoHide4.setVisibility(View.GONE);
            brandVideoHide5.setVisibility(View.GONE);
            brandVideoHide6.setVisibility(View.GONE);

        }
    }

    /**
     * Returns the five remote renderers of the active layout in slot order, so list position i is
     * slot i+1. It also sets their scaling, and the agent's own preview's, to
     * SCALE_ASPECT_BALANCED. Focus mode differs from brand only in using focusPlayRenderer2 for
     * slot 1. The order must match the renderer checks in onParticipantJoined and
     * onParticipantLeft.
     */
    public ArrayList collectRenderers() {
        ArrayList<SurfaceViewRenderer> arrayList = new ArrayList<>();


        if (CommonUtils.viewType == ViewType.BRANDVIEW) {
            arrayList.add(brandRenderer2);
            arrayList.add(brandRenderer3);
            arrayList.add(brandRenderer4);
            arrayList.add(brandRenderer5);
            arrayList.add(brandRenderer6);

            brandRenderer1.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            brandRenderer2.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            brandRenderer3.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            brandRenderer4.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            brandRenderer5.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            brandRenderer6.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);


        } else if (CommonUtils.viewType == ViewType.GRIDVIEW) {
            arrayList.add(playViewRenderer1);
            arrayList.add(playViewRenderer2);
            arrayList.add(playViewRenderer3);
            arrayList.add(playViewRenderer4);
            arrayList.add(playViewRenderer5);

            playViewRenderer1.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            playViewRenderer2.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            playViewRenderer3.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            playViewRenderer4.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            playViewRenderer5.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            playViewRenderer6.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);

        } else {
            arrayList.add(focusPlayRenderer2);
            arrayList.add(brandRenderer3);
            arrayList.add(brandRenderer4);
            arrayList.add(brandRenderer5);
            arrayList.add(brandRenderer6);

            brandRenderer1.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            focusPlayRenderer2.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            brandRenderer3.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            brandRenderer4.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            brandRenderer5.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            brandRenderer6.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);

        }

        return arrayList;
    }

    public void checkPermissionsAndStart() {
        // Nothing starts when the SDK is below M or either permission is missing. onConfirm calls
        // this again, and onCancel (all granted) starts the connection directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && NetworkUtils.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Permissions are granted. Good to go!");
            sendLogToServer("Android_AGENT : Permissions are already granted. ");
            // The connect and socket start run on a new thread; connectWhenOnline still posts the
            // connect to the main looper.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    connectWhenOnline();
                    startSocketService();

                }
            }).start();
        }

    }

    /**
     * When online, CallInitRunnable runs on the main thread one second later. When offline, a
     * toast appears and nothing is scheduled here.
     */
    public final void connectWhenOnline() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            new Handler(getMainLooper()).postDelayed(new CallInitRunnable(this), 1000);
        } else {
            showToast(getResources().getString(R.string.no_internet));
        }

    }

    /**
     * Clears the shared call state and opens the dashboard. finishAffinity then closes this
     * activity and the ones beneath it in the task.
     */
    public final void goToDashboard() {
        CommonUtils.getInstance().clearCallState();
        Intent intent = new Intent(this, DashboardActivityV1.class);
        startActivity(intent);
        finishAffinity();
    }

    /**
     * Only while joined, mutes the microphone and turns off the camera if each is on, updating the
     * agent's own icons and overlays. Screen sharing is ended whether or not the conference is
     * joined.
     */
    public final void pauseLocalMedia() {
        if (conferenceManager != null && conferenceManager.isJoined()) {

            if (conferenceManager.isPublisherAudioOn()) {
                conferenceManager.disableAudio();
                speakerIcon.setImageResource(R.drawable.ic_mic_toggle);
                publisherMicImage.setVisibility(View.VISIBLE);
                brandMicImage1.setVisibility(View.VISIBLE);
            }

            if (conferenceManager.isPublisherVideoOn()) {
                conferenceManager.disableVideo();
                stopVideoImage.setImageResource(R.drawable.ic_camera_toggle);
                publisherVideoHideLayout.setVisibility(View.VISIBLE);
                brandVideoHide1.setVisibility(View.VISIBLE);
                playViewRenderer6.setVisibility(View.GONE);
                brandRenderer1.setVisibility(View.GONE);
            }


        }

        leaveShareConference();


    }

    /**
     * Builds a stream id from the current time and the first word of the UER_NAME preference, or
     * "Agent" when that is empty. "Local" gives agent-Android<millis>_<first>, "screenshareId"
     * gives <millis>Android-<first>_screenshareId, and any other mode gives the literal "null".
     * Example: the name "Agent One" at 1700000000000 in share mode gives
     * 1700000000000Android-Agent_screenshareId.
     */
    public final String generateStreamId(String mode) {
        String currentTime = String.valueOf(System.currentTimeMillis());
        String name = "agent-Android";
        try {
            if (!TextUtils.isEmpty(PrefsManager.getInstance().preferences.getString("UER_NAME", ""))) {
                String fullName = PrefsManager.getInstance().preferences.getString("UER_NAME", "");
                if (fullName != null) {
                    name = fullName.split("\\s+")[0];

                } else {
                    name = "Agent";
                }
            } else {
                name = "Agent";

            }
        } catch (Exception e) {
        }

        Log.d(TAG, "initUI: first_name " + currentTime);
        // When the first name has no underscore, the Local id has exactly one, which is the shape
        // onParticipantJoined splits to show a name.
        if (mode.equals("Local")) {
            try {
                return "agent-Android" + String.valueOf(System.currentTimeMillis()) + "_" + name;
            } catch (Exception e) {
                return "agent-Android" + String.valueOf(System.currentTimeMillis());
            }
        } else if (mode.equals("screenshareId")) {
            try {
                return currentTime.concat("Android-" + name + "_screenshareId");
            } catch (Exception e) {
                return currentTime.concat("Android-" + name + "_screenshareId");
            }
        } else {
            return "null";
        }
    }

    /**
     * With no share conference, or one that has not joined, a capture starts; a joined share is
     * stopped.
     */
    public void toggleScreenShare() {
        System.gc();
        if (screenShareConference == null) {
            Log.d(TAG, "shareScreen:2 ");
            startScreenCapture();
        } else if (screenShareConference.isJoined()) {
            Log.d(TAG, "shareScreen:3 ");
            sendLogToServer("Android_AGENT : " + getResources().getString(R.string.call_stop_sharescreen));
            leaveShareConference();
        } else {
            Log.d(TAG, "shareScreen:4 ");
            startScreenCapture();
        }
    }


    /**
     * Starts the share foreground service and tells the main conference a share is beginning. If
     * that throws (for example, with no main conference), the message is shown and nothing else
     * happens. Otherwise the status text appears and, after 2 s, screen-capture consent is
     * requested with request code 1 unless a share has already started.
     */
    public final void startScreenCapture() {
        try {
            startScreenShareService();
            Log.d(TAG, "shareScreen:5 ");
            conferenceManager.agentStartingScreenShare();

        } catch (Exception e) {
            showToast(e.getMessage());
            shareCallText.setVisibility(View.GONE);
            Log.e(TAG, "screenCapture: " + e.getMessage());
            return;
        }
        Log.d(TAG, "shareScreen:6 ");
        shareCallText.setVisibility(View.VISIBLE);
        shareCallText.setText("Sharing please wait..");
        sendLogToServer("Android_AGENT : " + getResources().getString(R.string.call_start_sharescreen));


        /*
        * initial screen share after 2 seconds
        * */
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!screenShareStarted) {
                                        mediaProjectionManager = (MediaProjectionManager) getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                                        startActivityForResult(
                                                mediaProjectionManager.createScreenCaptureIntent(), 1);
                                    } else {
                                        Log.d(TAG, "run: already media projection started ");
                                    }

                                }
                            }
                , 2000);


    }

    /**
     * Bitrate reports are logged only.
     */
    @Override
    public void onBitrateMeasurement(String streamId, int targetBitrate, int videoBitrate, int audioBitrate) {
        Log.d(TAG, "onMessage_antmedia: streamId " + streamId + "  targetBitrate: " + targetBitrate + "  audioBitrate: " + audioBitrate);
    }

    @Override
    public void onStreamInfoList(String streamId, ArrayList<StreamInfo> arrayList) {
        Log.d(TAG, "onMessage_antmedia: onStreamInfoList streamId " + streamId + "  streamInfoList: " + arrayList.size());
    }

    /**
     * Nothing is done here; connectivity changes are handled in onInternetStatusChanged.
     */
    @Override
    public void onDisconnected() {

    }

    @Override
    public void onStreamsetInfo(String streams) {
        Log.d(TAG, "onMessage_antmedia: onStreamInfoList streams " + streams);
        sendLogToServer("Android_AGENT : StreamSset " + streams);
    }

    /**
     * Enters picture-in-picture only while a screen share is running and the activity is not
     * already in picture-in-picture. The system calls this when the user leaves the app, and
     * onRestart calls it too.
     */
    @Override
    public void onUserLeaveHint() {
        if (CommonUtils.isScreenSharing) {
            if (!isInPictureInPictureMode()) {
                pipParamsBuilder = new PictureInPictureParams.Builder();
                Rational rational = new Rational(150, 200);
                pipParamsBuilder.setAspectRatio(rational).build();
                enterPictureInPictureMode(pipParamsBuilder.build());
            }
        }
    }


    /**
     * Releases every bound renderer, grid and brand, including both local previews. Views that
     * were never found are skipped by the null checks.
     */
    public void releaseRenderers() {
        if (brandRenderer1 != null) {
            brandRenderer1.release();
        }

        if (focusPlayRenderer2 != null) {
            focusPlayRenderer2.release();
        }

        if (brandRenderer2 != null) {
            brandRenderer2.release();
        }


        if (brandRenderer3 != null) {
            brandRenderer3.release();
        }

        if (brandRenderer4 != null) {
            brandRenderer4.release();
        }

        if (brandRenderer5 != null) {
            brandRenderer5.release();
        }

        if (brandRenderer6 != null) {
            brandRenderer6.release();
        }
        if (playViewRenderer1 != null) {
            playViewRenderer1.release();
        }

        if (playViewRenderer2 != null) {
            playViewRenderer2.release();
        }


        if (playViewRenderer3 != null) {
            playViewRenderer3.release();
        }

        if (playViewRenderer4 != null) {
            playViewRenderer4.release();
        }

        if (playViewRenderer5 != null) {
            playViewRenderer5.release();
        }

        if (playViewRenderer6 != null) {
            playViewRenderer6.release();
        }

    }

    @Override
    public void onNetworkTypeChanged(String networkType) {
        Log.e("NetworkType", networkType);
    }

    /**
     * Only MODE_IN_COMMUNICATION is switched to normal. Any other mode, such as an active
     * telephony call, is left alone.
     */
    public final void resetAudioMode() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getMode();
        if (AudioManager.MODE_IN_COMMUNICATION == mode) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    /**
     * Tears the call down. callEnded is set first, so the heartbeat checker and
     * noStreamExistsToPlay stop reacting. Preferences and shared call state go back to their
     * pre-call values, receivers are unregistered, both conferences are left, the renderers are
     * released and the server is told the agent disposed the call. onDestroy, disposeCall and the
     * request-130 results all call it, so it can run more than once for one call.
     */
    public final void disposeRequiredResources() {
        screenShareStarted = false;
        callEnded = true;
        heartbeatHandler.removeCallbacks(heartbeatChecker);
        SharedPreferences.Editor nameEditor = PrefsManager.getInstance().preferences.edit();
        nameEditor.putString("landingPageDetailName", "");
        nameEditor.apply();
        SharedPreferences.Editor phoneEditor = PrefsManager.getInstance().preferences.edit();
        phoneEditor.putString("landingPageDetailPhone", "");
        phoneEditor.apply();
        SharedPreferences.Editor emailEditor = PrefsManager.getInstance().preferences.edit();
        emailEditor.putString("landingPageDetailEmail", "");
        emailEditor.apply();

        // Two separate actions are sent to the socket service, each in its own try, so a failure
        // of the first does not skip the second.
        try {
            Intent socketIntent = new Intent(AppController.appContext, PubnubSocketService.class);
            socketIntent.setAction("USRAE");
            AppController.appContext.startService(socketIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Intent socketIntent = new Intent(AppController.appContext, PubnubSocketService.class);
            socketIntent.setAction("USCEE");
            AppController.appContext.startService(socketIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CommonUtils.getInstance().clearCallState();
        stopSocketService();

        // IS_ON_HOLD, the stored customer info list and CALL_TYPE are reset, so the next call
        // starts from PRECALL.
        SharedPreferences.Editor holdEditor = PrefsManager.getInstance().preferences.edit();
        holdEditor.putBoolean("IS_ON_HOLD", false);
        holdEditor.apply();

        SharedPreferences.Editor infoListEditor = PrefsManager.getInstance().preferences.edit();
        infoListEditor.remove("CUSTOMER_INFO_LIST");
        infoListEditor.apply();

        SharedPreferences.Editor callTypeEditor = PrefsManager.getInstance().preferences.edit();
        callTypeEditor.putString("CALL_TYPE", "PRECALL");
        callTypeEditor.apply();

        CommonUtils.getInstance().callActive = false;
        CommonUtils.getInstance().setCallScreenActive(false);
        // Conference teardown runs inside one try. An exception stops the remaining steps,
        // including the server notice below, and is only logged.
        try {

            if (conferenceManager != null) {
                conferenceManager.clearGetRoomInfoSchedule();
            }

            // The share conference is left before the main one.
            leaveShareConference();

            if (conferenceManager != null) {
                conferenceManager.leaveFromConference();
                conferenceManager = null;
            }
            stopLiveCallService();
            releaseRenderers();
            resetAudioMode();
            unregisterReceivers();


            try {
                PeerConnectionClient peerConnectionClient = new PeerConnectionClient(null,
                        null, null, null, null);
                peerConnectionClient.close();
                new WebSocketHandler(null, null).stopPingPongTimer();
                new WebSocketHandler(null, null).disconnect(false);
                new WebSocketHandler(null, null).disconnect(true);


            } catch (Exception e) {
                Log.d(TAG, "disposeRequireStuff: " + e.getMessage());
                conferenceManager = null;
                screenShareConference = null;
            }

            // Status DISPOSED, from AGENT, is posted as request 115. Its success is only logged,
            // and no error branch handles 115.
            if (callId > 0) {
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("status", "DISPOSED");
                hashMap.put("interactionTerminateFrom", "AGENT");
                ApiClient.apiService.postDynamicAction("/api/v1/assist/interaction/" + callId, hashMap).enqueue(new ApiResponseCallback<>(this, this, 115, false));
            } else {
                Log.d(TAG, "disposeRequireStuff: call id is less than 0");
            }
        } catch (Exception e) {
            Log.e(TAG, "disposeRequireStuff: " + e.getMessage());
        }


    }


    /**
     * Both share-service helpers send a start or stop action through startService and log
     * failures.
     */
    public final void startScreenShareService() {
        try {
            Intent intent = new Intent(this, ScreenShareService.class);
            intent.setAction("ACTION_START_FOREGROUND_SERVICE");
            startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "startScreenShareService: " + e.getMessage());
        }

    }

    public final void stopScreenShareService() {
        try {
            Intent intent = new Intent(this, ScreenShareService.class);
            intent.setAction("ACTION_STOP_FOREGROUND_SERVICE");
            startService(intent);
        } catch (Exception e) {
            Log.e(TAG, "stopScreenShareService: " + e.getMessage());
        }

    }

    /**
     * Routes a customer event to the slot whose stream id matches; an empty map or an unknown
     * stream id changes no view. Camera events and VIDEO_BLOCKED also count as a heartbeat; mic
     * events do not, and unknown event types are ignored. Example: MIC_MUTED for the stream in
     * slot 2 shows micImage2 and brandMicImage3.
     */
    public final void handleCustomerEvent(String action, String streamId) {
        switch (action) {
            case "MIC_UNMUTED":
                sendLogToServer("Android_AGENT : onrecievedMessage: MIC_ON from customer");
                if (participantIdMap != null && participantIdMap.size() > 0 && findKeyByValue(participantIdMap, streamId) != null) {
                    int viewIndex = findKeyByValue(participantIdMap, streamId);
                    setParticipantMediaVisibility(viewIndex, true, true);
                }
                break;
            case "MIC_MUTED":
                sendLogToServer("Android_AGENT : onrecievedMessage: MIC_OFF from customer");
                if (participantIdMap != null && participantIdMap.size() > 0 && findKeyByValue(participantIdMap, streamId) != null) {
                    int viewIndex = findKeyByValue(participantIdMap, streamId);
                    setParticipantMediaVisibility(viewIndex, false, true);
                }
                break;
            case "CAM_TURNED_ON":
                sendLogToServer("Android_AGENT : onrecievedMessage: CAM_TURNED_ON from customer");

                CommonUtils.getInstance().lastHeartbeatTime = System.currentTimeMillis();
                CommonUtils.getInstance().lastHeartbeatTime = System.currentTimeMillis();
                if (participantIdMap != null && participantIdMap.size() > 0 && findKeyByValue(participantIdMap, streamId) != null) {
                    int viewIndex = findKeyByValue(participantIdMap, streamId);
                    setParticipantMediaVisibility(viewIndex, true, false);
                }
                break;

            case "CAM_TURNED_OFF": {
                sendLogToServer("Android_AGENT : onrecievedMessage: CAM_TURNED_OFF from customer");


                CommonUtils.getInstance().lastHeartbeatTime = System.currentTimeMillis();
                CommonUtils.getInstance().lastHeartbeatTime = System.currentTimeMillis();
                if (participantIdMap != null && participantIdMap.size() > 0 && findKeyByValue(participantIdMap, streamId) != null) {
                    int viewIndex = findKeyByValue(participantIdMap, streamId);
                    setParticipantMediaVisibility(viewIndex, false, false);
                }
            }
            break;

            case "VIDEO_BLOCKED": {
                sendLogToServer("Android_AGENT :  VIDEO_BLOCKED");
                Log.d(TAG, "eventController: VIDEO_BLOCKED");

                CommonUtils.getInstance().lastHeartbeatTime = System.currentTimeMillis();
            }
            break;

            case "INTERACTION_CREATED": {
                sendLogToServer("Android_AGENT : Interaction Created");
                Log.d(TAG, "eventController: INTERACTION_CREATED");
            }
            break;


        }


    }

    /**
     * Codes 0 and 1 turn the camera back on when joined. Code 2 turns it off if it is on and ends
     * any screen share. Other codes are ignored. Unlike the toolbar, these changes do not update
     * the camera icon or the preview overlays.
     */
    public void handleCallAction(int action) {
        switch (action) {
            case 0:
            case 1:
                Log.e("In on receive", "In Method:  ACTION_USER_PRESENT0");

                if (conferenceManager != null && conferenceManager.isJoined()) {
                    conferenceManager.enableVideo();
                    sendLogToServer("Android_AGENT : " + getResources().getString(R.string.call_enable_video));
                }
                break;

            case 2:
                if (conferenceManager != null && conferenceManager.isJoined() && conferenceManager.isPublisherVideoOn()) {
                    conferenceManager.disableVideo();
                    sendLogToServer("Android_AGENT : " + getResources().getString(R.string.call_disable_video));
                }
                leaveShareConference();
                break;
        }
    }

    /**
     * Each call starts its own thread. With a positive call id, the line is posted to the
     * interaction's log endpoint when online (request 122, results only logged) and is written to
     * the local log either way; with call id 0 nothing is stored. Because each line uses a
     * separate thread, entries may reach the server out of order.
     */
    public void sendLogToServer(String log) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callId > 0) {
                    String requestUrl = "/api/v1/assist/interaction/" + callId;
                    if (NetworkUtils.isNetworkAvailable(CameraScreenActivity.this)) {
                        ApiClient.apiService.postLog(NetworkUtils.buildLogRequest(log, requestUrl)).enqueue(new ApiResponseCallback<>(CameraScreenActivity.this, CameraScreenActivity.this, 122, false));
                    }
                    CommonUtils.getInstance().writeLog(log);
                    Log.e("AGENT_ON_CALL", PrefsManager.getInstance().preferences.getBoolean("AGENT_ON_CALL", false) + "");
                } else {
                    Log.d(TAG, "sendLogDataToServer : call id is 0");
                }
            }
        }).start();


    }

    /**
     * Reports a stream id for this interaction only when online and the call id is positive;
     * request-120 results are only logged.
     */
    public final void sendStreamIdToServer(String streamId) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (callId > 0) {
                String interactionUrl = "https://api.callservice.example/api/v1/assist/interaction/" + callId;
                HashMap<String, Object> body = new HashMap<>();
                body.put("streamType", "AGENT");
                body.put("status", "CREATED");
                body.put("streamId", streamId);
                body.put("interaction", interactionUrl);
                ApiClient.apiService.postStreamId(body).enqueue(new ApiResponseCallback<>(this, this, 120, false));
            } else {
                Log.d(TAG, "sendStreamIdToServer: call id is 0");
            }
        }
    }

    /**
     * A linear scan that returns the key of the first entry whose value equals the given one, or
     * null when none does. Objects.equals lets a null value match a null entry. With a HashMap,
     * "first" follows the map's iteration order. Example: {1="a_x", 3="b_y"} and "b_y" give 3.
     */
    public static <T, E> T findKeyByValue(Map<T, E> map, E value) {
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (Objects.equals(value, entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }


    /**
     * Rejoins the call from scratch. It stops room-info polling, clears the slot map and counters,
     * resets the active layout's indicators, leaves the main and share conferences, and reconnects
     * through connectWhenOnline one second later. The view-mode menu and reconnection after an
     * outage use it; exceptions are printed.
     */
    public final void restartConference() {
        try {
            if (conferenceManager != null) {
                conferenceManager.clearGetRoomInfoSchedule();
            }
            Log.d(TAG, "onMessage_antmedia: refresh join ");
            Log.d(TAG, "AA initialise: refreshjoin ");
            participantIdMap.clear();
            topRendererCount = 0;
            leftRendererCount = 0;

            applyViewModeVisibility();
            if (conferenceManager != null) {
                conferenceManager.leaveFromConference();
                conferenceManager = null;
            }
            stopLiveCallService();
            leaveShareConference();
            connectWhenOnline();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes the buffer's whole backing array as UTF-8 and logs it locally and to the server.
     */
    public final void onMessageSentLog(DataChannel.Buffer buffer) {

        ByteBuffer data = buffer.data;
        String strData = new String(data.array(), StandardCharsets.UTF_8);
        Log.d(TAG, "onMessage_antmedia: " + strData);
        sendLogToServer("Android_AGENT : onMessageSent: " + strData);


        Log.e(getClass().getSimpleName(), "SentEvent: " + strData);


    }


    /**
     * Expects a JSON object with string fields eventType and streamId and hands both to
     * handleCustomerEvent. Invalid JSON or a missing key is logged and the message is dropped.
     * Example: {"eventType":"CAM_TURNED_OFF","streamId":"12345_Guest"} shows the video-off overlay
     * of that stream's slot and refreshes the heartbeat.
     */
    public final void onAntMediaMessage(DataChannel.Buffer buffer) {
        ByteBuffer data = buffer.data;
        String strData = new String(data.array(), StandardCharsets.UTF_8);
        try {
            JSONObject jsonObject = new JSONObject(strData);

            String eventType = jsonObject.getString("eventType");
            String streamId = jsonObject.getString("streamId");
            sendLogToServer("Android_AGENT : " + "messageGetViaAntMediaSocketMethodDisplay" + eventType + "  " + streamId);
            Log.d(TAG, "onMessage_antmedia: " + eventType + "  streamId: " + streamId);
            handleCustomerEvent(eventType, streamId);

        } catch (Exception error) {
            Log.e(TAG, "messageGetViaAntMediaSocketMethodDisplay: " + error.getMessage());
        }
    }

    /**
     * Sends the socket service its stop action only when a network is available.
     */
    public final void stopSocketService() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {

            try {
                Intent socketIntent = new Intent(AppController.appContext, PubnubSocketService.class);
                socketIntent.setAction("USIL");
                AppController.appContext.startService(socketIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every change shows the connecting text. Going offline ends any share, marks offline and
     * shows the error. Coming back online hides the error and, only if offline was marked,
     * refreshes the heartbeat and restarts the conference. Example: a drop followed by recovery
     * restarts once; a second online report without a drop restarts nothing.
     */
    @Override
    public void onInternetStatusChanged(boolean isOnline) {
        Log.d(TAG, "NetworkTypeName :" + NetworkUtils.getNetworkTypeName(this));
        connectingText.setVisibility(View.VISIBLE);
        connectingText.setText(getResources().getString(R.string.connecting));

        if (isOnline) {
            errorText.setVisibility(View.GONE);
            if (offline) {
                // The heartbeat is refreshed first, so the gap built up during the outage does not
                // drop the call while it reconnects.
                CommonUtils.getInstance().lastHeartbeatTime = System.currentTimeMillis();
                try {

                    Log.d(TAG, "AA initialise: internet off ");
                    restartConference();
                } catch (Exception e) {
                    e.printStackTrace();
                }


                Log.d(TAG, "Internet :" + isOnline);
                sendLogToServer("Android_AGENT : Internet Connected Again");
            }
            if (offline) {
                offline = false;
            }


        } else {
            if (screenShareConference != null) {
                leaveShareConference();
            }

            if (!offline) {
                offline = true;
                Log.d(TAG, "Internet :" + isOnline);
            }

            shareCallText.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText(R.string.no_internet);

        }

    }

    /**
     * SessionCallback's "all permissions granted" answer.
     */
    @Override
    public void onCancel() {
        // Connects and starts the socket service without checking the permissions again.
        sendLogToServer("Android_AGENT : re permission granted");

        connectWhenOnline();
        startSocketService();
    }

    @Override
    public void onConfirm() {
        // Re-runs the permission check; if the camera or microphone permission is still missing,
        // nothing starts.
        sendLogToServer("Android_AGENT : permission are denying");

        checkPermissionsAndStart();
    }

    /**
     * Mirrors logError by request code. 113 (accept) clears the on-call and ringing flags and
     * closes the task. 130 (drop event) disposes the call and goes to the dashboard. 116 and 131
     * show the message, and the rest are only logged.
     */
    @Override
    public void showApiError(String s, int requestCode, int errorCode) {
        // A failed accept closes this task. The on-call flag, the ringing flag and the pending
        // response id are reset first, since no room was obtained.
        if (requestCode == 113) {
            SharedPreferences.Editor onCallEditor = PrefsManager.getInstance().preferences.edit();
            onCallEditor.putBoolean("AGENT_ON_CALL", false);
            onCallEditor.apply();
            SharedPreferences.Editor responseIdEditor = PrefsManager.getInstance().preferences.edit();
            responseIdEditor.putInt("INCOMING_PUBNUB_RESPONSE_ID", 0);
            responseIdEditor.apply();
            SharedPreferences.Editor ringEditor = PrefsManager.getInstance().preferences.edit();
            ringEditor.putBoolean("IS_CALL_ONRING", false);
            ringEditor.apply();
            CommonUtils.getInstance().clearCallState();
            finishAffinity();
        }
        if (requestCode == 116) {
            showToast(s);
            Log.d(TAG, "getApiEror: GET_CUSTOMER_INFORMATION " + s);
        }

        if (requestCode == 119) {
            Log.d(TAG, "getApiEror: GET_ACTION_BUTTON_POST " + s);
        }
        if (requestCode == 122) {
            Log.d(TAG, "getApiEror: SEND_LOG_DATA_TO_SERVER " + s);
        }
        if (requestCode == 120) {
            Log.d(TAG, "getApiError: GET_SEND_VIDEO_STREAM_ID " + s);
        }
        // A failed drop event still disposes the call and returns to the dashboard.
        if (requestCode == 130) {
            disposeRequiredResources();
            goToDashboard();
            Log.d(TAG, "getApiError: SET_CALL_END_DIRECT " + s);
        }

        if (requestCode == 131) {
            showToast(s);
            Log.d(TAG, "getApiError: INVITATION_LINK " + s);
        }
    }

    /**
     * Transport failures for the same requests. Each code is handled as in showApiError, using the
     * throwable's message as the text.
     */
    @Override
    public void logError(Throwable throwable, int requestCode) {
        if (requestCode == 113) {
            SharedPreferences.Editor onCallEditor = PrefsManager.getInstance().preferences.edit();
            onCallEditor.putBoolean("AGENT_ON_CALL", false);
            onCallEditor.apply();
            SharedPreferences.Editor responseIdEditor = PrefsManager.getInstance().preferences.edit();
            responseIdEditor.putInt("INCOMING_PUBNUB_RESPONSE_ID", 0);
            responseIdEditor.apply();
            SharedPreferences.Editor ringEditor = PrefsManager.getInstance().preferences.edit();
            ringEditor.putBoolean("IS_CALL_ONRING", false);
            ringEditor.apply();
            CommonUtils.getInstance().clearCallState();
            finishAffinity();
        }
        if (requestCode == 116) {
            Log.d(TAG, "getApiEror: GET_CUSTOMER_INFORMATION " + throwable.getMessage());
            showToast(throwable.getMessage());
        }
        if (requestCode == 119) {
            Log.d(TAG, "getApiEror: GET_ACTION_BUTTON_POST " + throwable.getMessage());
        }
        if (requestCode == 122) {
            Log.d(TAG, "getApiEror: SEND_LOG_DATA_TO_SERVER " + throwable.getMessage());
        }
        if (requestCode == 120) {
            Log.d(TAG, "getApiError: GET_SEND_VIDEO_STREAM_ID " + throwable.getMessage());
        }
        if (requestCode == 130) {
            disposeRequiredResources();
            goToDashboard();
            Log.d(TAG, "getApiError: SET_CALL_END_DIRECT " + throwable.getMessage());
        }
        if (requestCode == 131) {
            showToast(throwable.getMessage());
            Log.d(TAG, "getApiError: INVITATION_LINK " + throwable.getMessage());
        }
    }

    @Override
    public void handleSuccess(Object data, int requestCode) {
        // The accept succeeded: the customer id, room and interaction uuid are stored and the
        // session starts, and the ringing flag is cleared afterwards.
        if (requestCode == 113) {
            InteractionInfo response = (InteractionInfo) data;
            SharedPreferences.Editor customerEditor = PrefsManager.getInstance().preferences.edit();
            customerEditor.putInt("CUSTOMER_ID", response.customerInfoId);
            customerEditor.apply();
            roomId = response.channelName;
            interactionUuid = response.interactionUuid;

            SharedPreferences.Editor uuidEditor = PrefsManager.getInstance().preferences.edit();
            uuidEditor.putString("interactionUUID", interactionUuid);
            uuidEditor.apply();

            startCallSession();
            Log.d(TAG, "getApiResponse: room_id " + roomId);
            SharedPreferences.Editor ringEditor = PrefsManager.getInstance().preferences.edit();
            ringEditor.putBoolean("IS_CALL_ONRING", false);
            ringEditor.apply();
            sendLogToServer("Android_AGENT : incoming call direct saccepted response room id" + roomId + " interaction uuid" + interactionUuid);
        }
        if (requestCode == 115) {
            Log.d(TAG, "getApiResponse: SET_CALL_END_NOTIFY_TO_SERVER");

        }
        if (requestCode == 120) {
            Log.d(TAG, "getApiResponse: GET_SEND_VIDEO_STREAM_ID");

        }
        if (requestCode == 119) {
            Log.d(TAG, "getApiResponse: GET_ACTION_BUTTON_POST");
            showToast("Success");
        }

        if (requestCode == 122) {
            Log.d(TAG, "getApiResponse: SEND_LOG_DATA_TO_SERVER");

        }
        if (requestCode == 116) {
            customerInfoResponses = (ArrayList<FieldCategory>) data;
            // Only the first category's fields are used; no category counts as no fields.
            customerInfoList = customerInfoResponses.isEmpty() ? new ArrayList<>() : customerInfoResponses.get(0).getFields();
            // The dialog is built only when fields exist. With none, customerInfoFragment keeps
            // its earlier value and a no-data toast appears.
            if (customerInfoList.size() != 0) {
                customerInfoFragment = new CustomerInfoDialog(customerInfoList);
                if (!customerInfoFragment.isAdded()) {
                    customerInfoFragment.show(getSupportFragmentManager(), "Customer Information Fragment");

                }
            } else {
                showToast(getResources().getString(R.string.no_data_available));
            }

        }

        if (requestCode == 118) {
            String dataString = (String) data;
            try {
                // Each array element must carry button_name, button_label and action_url strings;
                // a missing key or malformed JSON is caught and logged.
                JSONArray jsonArray = new JSONArray(dataString);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ButtonAction actionButton = new ButtonAction(jsonObject.getString("button_name"), jsonObject.getString("button_label"), jsonObject.getString("action_url"));
                    actionButtons.add(actionButton);
                }

                if (actionButtons.size() != 0) {
                    new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
                    throw null;
                }
            } catch (Exception e) {
                Log.e(TAG, "createActionButtonMethod: " + e.getMessage());
            }

            Log.e("Response in String", dataString);
        }

        // A confirmed drop event disposes the call and returns to the dashboard, the same as its
        // failure paths.
        if (requestCode == 130) {
            disposeRequiredResources();
            goToDashboard();

        }

        // The invitation was created. The link code is stored in preferences, the socket service
        // is notified when online and the invite dialog shows the id and url. Any failure, such as
        // an unexpected response type, is printed.
        if (requestCode == 131) {
            try {
                ParticipantInvitation participantInvitation = (ParticipantInvitation) data;
                String linkUniqueCode = participantInvitation.getLinkUniqueCode();
                SharedPreferences.Editor linkEditor = PrefsManager.getInstance().preferences.edit();
                linkEditor.putString("linkUniqueCode", linkUniqueCode);
                linkEditor.apply();
                if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                    try {
                        Intent socketIntent = new Intent(AppController.appContext, PubnubSocketService.class);
                        socketIntent.setAction("SIL");
                        AppController.appContext.startService(socketIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                InviteDialog dialog = new InviteDialog(CameraScreenActivity.this, participantInvitation.getInvitationId(), participantInvitation.getInvitationUrl());
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Disposes resources first, then replaces the task with the dashboard using NEW_TASK plus
     * CLEAR_TASK, passing the reason and call id as extras. The CUSTOMER reason also logs a
     * customer-dispose line. callId is still set at that point, so that line is still sent.
     */
    public void disposeCall(String who) {
        try {


            disposeRequiredResources();
            if (who.equals("CUSTOMER")) {
                Log.d(TAG, "disposeCall: " + who);
                sendLogToServer("Android_AGENT : " + getResources().getString(R.string.call_dispose_by_Customer));

                Intent intent = new Intent(getApplicationContext(), DashboardActivityV1.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("REASON_FROM", who);
                bundle.putInt("call_id", callId);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Log.d(TAG, "disposeCall: " + who);
                Intent intent = new Intent(getApplicationContext(), DashboardActivityV1.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Bundle bundle = new Bundle();
                bundle.putString("REASON_FROM", who);
                bundle.putInt("call_id", callId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "disposeCall: " + e.getMessage());
        }
    }


    /**
     * Local receivers are removed through LocalBroadcastManager and the other two through the
     * context, matching how startCallSession registered them. The screen-state receiver is set to
     * null after removal.
     */
    public final void unregisterReceivers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(stopShareReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pipReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callEndReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(weakConnectionReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(participantEventReceiver);
        if (phoneCallReceiver != null) {
            unregisterReceiver(phoneCallReceiver);
        }

        if (screenStateReceiver != null) {
            unregisterReceiver(screenStateReceiver);
            screenStateReceiver = null;
        }
    }


    /**
     * Track lists are not used.
     */
    @Override
    public void onTrackList(String[] streamIds) {

    }

    @Override
    public void onBufferedAmountChange(long previousAmount, String dataChannelLabel) {
        Log.d(TAG, "onMessage_antmedia: previousAmount " + previousAmount + "  dataChannelLabel: " + dataChannelLabel);
    }

    @Override
    public void onStateChange(DataChannel.State state, String dataChannelLabel) {
        Log.d(TAG, "onMessage_antmedia: state " + state + "  dataChannelLabel: " + dataChannelLabel);

    }

    /**
     * ICE state changes are only logged; they do not alter the call.
     */
    @Override
    public void onIceConnected() {
        sendLogToServer("Android_AGENT : " + getResources().getString(R.string.call_ice_connected));
        Log.d(TAG, "onMessage_antmedia: onIceConnected: ");

    }

    @Override
    public void onIceDisconnected() {
        sendLogToServer("Android_AGENT : " + getResources().getString(R.string.call_ice_disconnected));
        Log.d(TAG, "onMessage_antmedia: onIceDisconnected: ");
    }

    @Override
    public void onSignalChannelClosed(WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification reason) {
        Log.d(TAG, "onMessage_antmedia: onSignalChannelClosed: " + reason);

    }


}
