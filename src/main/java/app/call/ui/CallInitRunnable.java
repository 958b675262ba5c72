/*
 * Starts or restarts the activity's conference call. When a ConferenceManager already exists it is
 * restarted. Otherwise the activity's intent is given capture settings, a local stream id is made,
 * and the microphone is unmuted. A new ConferenceManager is then built with the chosen renderer
 * and joined, after which the stream id is sent to the server. In both paths the saved agent mic
 * and camera preferences are then applied to the call screen, and any exception along the way is
 * caught and only logged.
 */
package app.call.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;

import com.zalsarel.cyrador.R;
import com.zalsarel.cyrador.activity.CameraScreenActivity;
import com.zalsarel.cyrador.utils.AppController;

import io.antmedia.webrtcandroidframework.apprtc.ConferenceManager;

import app.prefs.CommonUtils;
import app.prefs.PrefsManager;
import app.text.StringBuildUtils;
import app.viewtype.ViewType;

import java.util.ArrayList;

import org.webrtc.SurfaceViewRenderer;

public final class CallInitRunnable implements Runnable {
    public final CameraScreenActivity activity;
    @Override
    public final void run() {
        CameraScreenActivity screen = this.activity;
        try {
            Log.d("CommonUtils_CSA ", "initialiseCallWithServer: null " + System.currentTimeMillis());
            ConferenceManager cm = screen.conferenceManager;
            // A non-null manager means a call was set up before, so it is restarted instead of
            // being built again.
            if (cm != null) {
                Log.d("CommonUtils_CSA ", "AA initialise: 2 ");
                screen.restartConference();
            } else {
                Log.d("CommonUtils_CSA ", "initialiseCallWithServer: null");
                // These extras go on the activity's own intent, which is the same intent handed to
                // the ConferenceManager constructor below, so they have to be set before it is
                // built.
                screen.getIntent().putExtra("org.appspot.apprtc.CAPTURETOTEXTURE", true);
                screen.getIntent().putExtra("org.appspot.apprtc.VIDEO_WIDTH", 180);
                screen.getIntent().putExtra("org.appspot.apprtc.VIDEO_HEIGHT", 180);
                screen.getIntent().putExtra("org.appspot.apprtc.NOAUDIOPROCESSING", false);
                screen.getIntent().putExtra("org.appspot.apprtc.VIDEO_CALL", screen.audioRouteOn);
                screen.getIntent().putExtra("org.appspot.apprtc.VIDEO_FPS", 500);
                screen.getIntent().putExtra("org.appspot.apprtc.SCREENCAPTURE", false);
                // savedLabel is set here because it is both the stream label given to the manager
                // and the id sent to the server after joining.
                screen.savedLabel = screen.generateStreamId("Local");
                Log.d("CommonUtils_CSA ", "AA initialise: " + screen.savedLabel);
                screen.sendLogToServer("Android_AGENT : " + screen.getResources().getString(R.string.call_initialise) + " with Room id : " + screen.roomId);
                // Gets the system AudioManager through the application-wide context and clears any
                // mic mute before the call starts.
                AudioManager am = (AudioManager) AppController.instance.getSystemService(Context.AUDIO_SERVICE);
                am.setMicrophoneMute(false);
                Intent intent = screen.getIntent();
                String serverUrl = screen.serverUrl;
                String roomId = screen.roomId;
                // Picks the main renderer from the view type: GRIDVIEW uses playViewRenderer6,
                // while BRANDVIEW and every other value use brandRenderer1.
                SurfaceViewRenderer displayRenderer = (CommonUtils.viewType == ViewType.BRANDVIEW) ? screen.brandRenderer1
                        : (CommonUtils.viewType == ViewType.GRIDVIEW) ? screen.playViewRenderer6 : screen.brandRenderer1;
                ArrayList renderers = screen.collectRenderers();
                String streamLabel = screen.savedLabel;
                screen.conferenceManager = new ConferenceManager(screen, screen, intent, serverUrl, roomId, displayRenderer, renderers, streamLabel, screen, "", screen, screen);
                screen.conferenceManager.setOpenFrontCamera(true);
                // Joining, the two server messages and the stream id upload all sit behind this
                // check, so none of them run for a manager that reports it has already joined.
                if (!screen.conferenceManager.isJoined()) {
                    screen.connectingText.setVisibility(View.VISIBLE);
                    screen.connectingText.setText(screen.getResources().getString(R.string.connecting));
                    screen.conferenceManager.joinTheConference();
                    screen.sendLogToServer("Android_AGENT : " + screen.getResources().getString(R.string.call_joined_conference));
                    screen.sendStreamIdToServer(screen.savedLabel);
                    Log.d("CommonUtils_CSA ", "initialiseCallWithServer: streamId_local " + screen.savedLabel);
                }
            }
            // Only the exact value UNMUTE changes the mic UI. A missing or other value leaves it
            // as it is.
            if (PrefsManager.getInstance().prefs.getString("AGENT_MIC_MUTE_UNMUTE", "").equals("UNMUTE")) {
                screen.speakerIcon.setImageResource(R.drawable.ic_unmuted_mike);
                screen.publisherMicImage.setVisibility(View.GONE);
                screen.brandMicImage1.setVisibility(View.GONE);
            }
            // Only DISABLE changes the camera UI.
            if (PrefsManager.getInstance().prefs.getString("AGENT_CAMERA_ENABLE_DISABLE", "").equals("DISABLE")) {
                screen.stopVideoImage.setImageResource(R.drawable.ic_camera);
                screen.playViewRenderer6.setVisibility(View.VISIBLE);
                screen.publisherVideoHideLayout.setVisibility(View.GONE);
                screen.brandVideoHide1.setVisibility(View.GONE);
                screen.brandRenderer1.setVisibility(View.VISIBLE);
            }
            Log.e("CameraScreenActivity", "Connecting");
        } catch (Exception e) {
            StringBuildUtils.logDebugException(e, StringBuildUtils.newBuilder("initialiseCallWithServer: "), "CommonUtils_CSA ");
        }
    }
    public CallInitRunnable(CameraScreenActivity activity) { this.activity = activity; }
}
