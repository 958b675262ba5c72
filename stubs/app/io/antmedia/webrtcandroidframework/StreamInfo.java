package io.antmedia.webrtcandroidframework;

/**
 * Stand-in for {@code StreamInfo} of the modified Ant Media WebRTC SDK the app was written
 * against, which no registry serves. The app only names the type (in
 * {@link IWebRTCListener#onStreamInfoList}) and reads none of its members.
 */
public class StreamInfo {
}
