package io.antmedia.webrtcandroidframework;

import org.webrtc.DataChannel;

/**
 * Stand-in for {@code IDataChannelObserver} of the modified Ant Media WebRTC SDK the app was
 * written against, which no registry serves. The data-channel callbacks the call screen
 * implements; the stand-in {@code apprtc.ConferenceManager} delivers the room's notification
 * messages through them. {@code org.webrtc.DataChannel} comes from the served SDK.
 */
public interface IDataChannelObserver {

    void onBufferedAmountChange(long previousAmount, String dataChannelLabel);

    void onStateChange(DataChannel.State state, String dataChannelLabel);

    void onMessage(DataChannel.Buffer buffer, String dataChannelLabel);

    void onMessageSent(DataChannel.Buffer buffer, boolean successful);
}
