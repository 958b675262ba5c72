package io.antmedia.webrtcandroidframework.apprtc;

import android.content.Context;

import org.webrtc.EglBase;

import io.antmedia.webrtcandroidframework.IDataChannelObserver;

/**
 * Stand-in for {@code apprtc.PeerConnectionClient} of the modified Ant Media WebRTC SDK the app
 * was written against, which no registry serves. No native WebRTC code is called here, so this
 * client creates no peer connection; the app only builds one to close it, which therefore has
 * nothing to close. The parameters and events types of the SDK are not used by the app (it passes
 * null) and are taken as plain objects.
 */
public class PeerConnectionClient {

    public PeerConnectionClient(Context appContext, EglBase eglBase, Object peerConnectionParameters,
                                Object events, IDataChannelObserver dataChannelObserver) {
    }

    /** No peer connection was created, so there is nothing to close. */
    public void close() {
    }
}
