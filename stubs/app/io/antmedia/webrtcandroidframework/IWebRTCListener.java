package io.antmedia.webrtcandroidframework;

import java.util.ArrayList;

import de.tavendo.autobahn.WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification;

/**
 * Stand-in for {@code IWebRTCListener} of the modified Ant Media WebRTC SDK the app was written
 * against, which no registry serves (the served 2.17.1 build has another API). The callbacks the
 * call screen implements; the stand-in {@code apprtc.ConferenceManager} calls them as the media
 * server would. The close notification type is the served SDK's autobahn one.
 */
public interface IWebRTCListener {

    void onDisconnected();

    void onPublishStarted(String streamId);

    void onPublishFinished(String streamId);

    void onPlayStarted(String streamId);

    void onPlayFinished(String streamId);

    void noStreamExistsToPlay(String streamId);

    void streamExistsToPlay(String streamId);

    void onError(String description);

    void onSignalChannelClosed(WebSocketCloseNotification code);

    void onIceConnected();

    void onIceDisconnected();

    void onTrackList(String[] tracks);

    void onBitrateMeasurement(String streamId, int targetBitrate, int videoBitrate, int audioBitrate);

    void onStreamInfoList(String streamId, ArrayList<StreamInfo> streamInfoList);

    void onStreamsetInfo(String streams);
}
