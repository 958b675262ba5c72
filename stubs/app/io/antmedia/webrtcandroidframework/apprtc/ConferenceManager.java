package io.antmedia.webrtcandroidframework.apprtc;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.DataChannel;
import org.webrtc.SurfaceViewRenderer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.antmedia.webrtcandroidframework.IDataChannelObserver;
import io.antmedia.webrtcandroidframework.IParticipantJoined;
import io.antmedia.webrtcandroidframework.IParticipantLeft;
import io.antmedia.webrtcandroidframework.IWebRTCListener;

/**
 * Stand-in for {@code apprtc.ConferenceManager} of the modified Ant Media WebRTC SDK the app was
 * written against, which no registry serves. Only the constructors and members the call screen
 * calls.
 *
 * <p>The media server, the camera and the video renderers are hosts and devices that are not here,
 * and no native WebRTC code is called. Instead the conference rooms live in this process: a
 * manager that joins a room publishes its stream id there, and the managers joined to the same room
 * are told of each other's streams as the server would tell them. So it keeps the state the app
 * asks about (joined, audio on, video on, front camera) and calls the app's listeners back on the
 * main thread:
 * <ul>
 * <li>join: {@code onIceConnected}, {@code onPublishStarted(streamId)}; each other stream of the
 * room is played ({@code onPlayStarted}, then {@code onParticipantJoined} with the next free play
 * renderer), and the managers already in the room play the new stream the same way;</li>
 * <li>room information (until {@link #clearGetRoomInfoSchedule()}): {@code noStreamExistsToPlay}
 * or {@code streamExistsToPlay} with the room name, after a join and whenever a stream joins or
 * leaves;</li>
 * <li>leave: the others get {@code onParticipantLeft} and {@code onPlayFinished} for the stream,
 * the leaver gets {@code onDisconnected};</li>
 * <li>mic and camera changes and the agent notices go to the other members' data channels as
 * {@code {"streamId": ..., "eventType": ...}} messages ({@code MIC_MUTED}, {@code MIC_UNMUTED},
 * {@code CAM_TURNED_OFF}, {@code CAM_TURNED_ON}; the three agent notices use this stand-in's own
 * names {@code AGENT_GETTING_CALL}, {@code SCREEN_SHARE_STARTED}, {@code SCREEN_SHARE_STOPPED}).</li>
 * </ul>
 * A test may take the customer's part by joining the same room with a manager of its own.
 * Managers built with the screen-share constructor publish only; they play nothing.
 */
public class ConferenceManager {

    /** Rooms of this process: room name to the joined managers, in joining order. */
    private static final Map<String, List<ConferenceManager>> ROOMS = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IWebRTCListener webRTCListener;
    private final String roomName;
    private final ArrayList<SurfaceViewRenderer> playRenderers;
    private final String streamId;
    private final IDataChannelObserver dataChannelObserver;
    private final IParticipantJoined participantJoined;
    private final IParticipantLeft participantLeft;

    /** Streams this manager plays, with the renderer each was given. */
    private final Map<String, SurfaceViewRenderer> playing = new LinkedHashMap<>();

    private boolean joined;
    private boolean roomInfoScheduled;
    private boolean audioOn = true;
    private boolean videoOn;
    private boolean openFrontCamera = true;

    /**
     * A conference that publishes the camera and plays the other streams of the room into
     * {@code playRenderers}. The intent's {@code org.appspot.apprtc.VIDEO_CALL} extra (default
     * true) says whether video is published.
     */
    public ConferenceManager(Context context, IWebRTCListener webRTCListener, Intent intent,
                             String serverUrl, String roomName, SurfaceViewRenderer publishViewRenderer,
                             ArrayList<SurfaceViewRenderer> playViewRenderers, String streamId,
                             IDataChannelObserver dataChannelObserver, String token,
                             IParticipantJoined participantJoined, IParticipantLeft participantLeft) {
        this.webRTCListener = webRTCListener;
        this.roomName = roomName;
        this.playRenderers = playViewRenderers != null ? playViewRenderers : new ArrayList<>();
        this.streamId = streamId;
        this.dataChannelObserver = dataChannelObserver;
        this.participantJoined = participantJoined;
        this.participantLeft = participantLeft;
        this.videoOn = intent == null || intent.getBooleanExtra("org.appspot.apprtc.VIDEO_CALL", true);
    }

    /**
     * A screen-share conference: it publishes the projected screen and plays nothing.
     */
    public ConferenceManager(Context context, IWebRTCListener webRTCListener, Intent intent,
                             String serverUrl, String roomName, int mediaProjectionResultCode,
                             Intent mediaProjectionData, String streamId,
                             IDataChannelObserver dataChannelObserver, String token) {
        this(context, webRTCListener, intent, serverUrl, roomName, null, null, streamId,
                dataChannelObserver, token, null, null);
    }

    public void setOpenFrontCamera(boolean openFrontCamera) {
        this.openFrontCamera = openFrontCamera;
    }

    public boolean isJoined() {
        return joined;
    }

    public void joinTheConference() {
        if (joined) {
            return;
        }
        joined = true;
        roomInfoScheduled = true;
        List<ConferenceManager> others;
        synchronized (ROOMS) {
            List<ConferenceManager> room = ROOMS.get(roomName);
            if (room == null) {
                room = new ArrayList<>();
                ROOMS.put(roomName, room);
            }
            others = new ArrayList<>(room);
            room.add(this);
        }
        post(() -> {
            webRTCListener.onIceConnected();
            webRTCListener.onPublishStarted(streamId);
        });
        for (ConferenceManager other : others) {
            play(other.streamId);
            other.play(streamId);
            other.reportRoomInfo();
        }
        reportRoomInfo();
    }

    public void leaveFromConference() {
        if (!joined) {
            return;
        }
        joined = false;
        roomInfoScheduled = false;
        playing.clear();
        List<ConferenceManager> others;
        synchronized (ROOMS) {
            List<ConferenceManager> room = ROOMS.get(roomName);
            if (room != null) {
                room.remove(this);
                if (room.isEmpty()) {
                    ROOMS.remove(roomName);
                }
            }
            others = room != null ? new ArrayList<>(room) : new ArrayList<>();
        }
        for (ConferenceManager other : others) {
            other.stopPlaying(streamId);
            other.reportRoomInfo();
        }
        post(webRTCListener::onDisconnected);
    }

    /** Stops the room information reports. */
    public void clearGetRoomInfoSchedule() {
        roomInfoScheduled = false;
    }

    public boolean isPublisherAudioOn() {
        return audioOn;
    }

    public boolean isPublisherVideoOn() {
        return videoOn;
    }

    public void enableAudio() {
        audioOn = true;
        sendNotificationEvent("MIC_UNMUTED");
    }

    public void disableAudio() {
        audioOn = false;
        sendNotificationEvent("MIC_MUTED");
    }

    public void enableVideo() {
        videoOn = true;
        sendNotificationEvent("CAM_TURNED_ON");
    }

    public void disableVideo() {
        videoOn = false;
        sendNotificationEvent("CAM_TURNED_OFF");
    }

    /** Turns between the front and the back camera while video is published. */
    public void switchCamera() {
        if (joined && videoOn) {
            openFrontCamera = !openFrontCamera;
        }
    }

    public void agentGettingCall() {
        sendNotificationEvent("AGENT_GETTING_CALL");
    }

    public void agentStartingScreenShare() {
        sendNotificationEvent("SCREEN_SHARE_STARTED");
    }

    public void agentStopingScreenShare() {
        sendNotificationEvent("SCREEN_SHARE_STOPPED");
    }

    /** Plays a stream of the room into the next free play renderer, if this manager plays. */
    private void play(String playStreamId) {
        if (!joined || playing.containsKey(playStreamId)) {
            return;
        }
        SurfaceViewRenderer renderer = null;
        for (SurfaceViewRenderer candidate : playRenderers) {
            if (!playing.containsValue(candidate)) {
                renderer = candidate;
                break;
            }
        }
        if (renderer == null) {
            return;
        }
        playing.put(playStreamId, renderer);
        SurfaceViewRenderer playRenderer = renderer;
        post(() -> {
            webRTCListener.onPlayStarted(playStreamId);
            if (participantJoined != null) {
                participantJoined.onParticipantJoined(playRenderer, playStreamId);
            }
        });
    }

    private void stopPlaying(String playStreamId) {
        SurfaceViewRenderer renderer = playing.remove(playStreamId);
        if (renderer == null) {
            return;
        }
        post(() -> {
            if (participantLeft != null) {
                participantLeft.onParticipantLeft(renderer, playStreamId);
            }
            webRTCListener.onPlayFinished(playStreamId);
        });
    }

    /** What the room information poll reports to a manager that plays the room's streams. */
    private void reportRoomInfo() {
        if (!joined || !roomInfoScheduled || playRenderers.isEmpty()) {
            return;
        }
        boolean streamsToPlay = !playing.isEmpty();
        post(() -> {
            if (streamsToPlay) {
                webRTCListener.streamExistsToPlay(roomName);
            } else {
                webRTCListener.noStreamExistsToPlay(roomName);
            }
        });
    }

    /** Sends {"streamId", "eventType"} over the data channel to the other members of the room. */
    private void sendNotificationEvent(String eventType) {
        if (!joined) {
            return;
        }
        byte[] message;
        try {
            JSONObject json = new JSONObject();
            json.put("streamId", streamId);
            json.put("eventType", eventType);
            message = json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            post(() -> webRTCListener.onError(e.getMessage()));
            return;
        }
        List<ConferenceManager> others;
        synchronized (ROOMS) {
            List<ConferenceManager> room = ROOMS.get(roomName);
            others = room != null ? new ArrayList<>(room) : new ArrayList<>();
        }
        for (ConferenceManager other : others) {
            if (other != this && other.dataChannelObserver != null) {
                DataChannel.Buffer received = new DataChannel.Buffer(ByteBuffer.wrap(message), false);
                post(() -> other.dataChannelObserver.onMessage(received, streamId));
            }
        }
        if (dataChannelObserver != null) {
            DataChannel.Buffer sent = new DataChannel.Buffer(ByteBuffer.wrap(message), false);
            post(() -> dataChannelObserver.onMessageSent(sent, true));
        }
    }

    private void post(Runnable callback) {
        mainHandler.post(callback);
    }
}
