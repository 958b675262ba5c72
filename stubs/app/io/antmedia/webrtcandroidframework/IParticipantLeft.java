package io.antmedia.webrtcandroidframework;

import org.webrtc.SurfaceViewRenderer;

/**
 * Stand-in for {@code IParticipantLeft} of the modified Ant Media WebRTC SDK the app was written
 * against, which no registry serves: told which play renderer a stream that left the room had.
 */
public interface IParticipantLeft {

    void onParticipantLeft(SurfaceViewRenderer renderer, String streamId);
}
