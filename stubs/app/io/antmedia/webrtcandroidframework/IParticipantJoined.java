package io.antmedia.webrtcandroidframework;

import org.webrtc.SurfaceViewRenderer;

/**
 * Stand-in for {@code IParticipantJoined} of the modified Ant Media WebRTC SDK the app was written
 * against, which no registry serves: told which play renderer a newly played stream of the room
 * was given.
 */
public interface IParticipantJoined {

    void onParticipantJoined(SurfaceViewRenderer renderer, String streamId);
}
