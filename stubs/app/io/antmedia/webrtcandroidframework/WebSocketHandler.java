package io.antmedia.webrtcandroidframework;

import android.os.Handler;

import io.antmedia.webrtcandroidframework.websocket.AntMediaSignallingEvents;

/**
 * Stand-in for {@code WebSocketHandler} of the modified Ant Media WebRTC SDK the app was written
 * against, which no registry serves. There is no media server here, so this handler never opens a
 * signalling socket nor starts a ping-pong timer; the app only builds one to stop its timer and
 * disconnect, which therefore have nothing to stop. {@code AntMediaSignallingEvents} is the served
 * SDK's interface.
 */
public class WebSocketHandler {

    public WebSocketHandler(AntMediaSignallingEvents signallingListener, Handler handler) {
    }

    /** No socket was opened, so no ping-pong timer runs. */
    public void stopPingPongTimer() {
    }

    /** No socket was opened, so there is no connection to close. */
    public void disconnect(boolean waitForQueue) {
    }
}
