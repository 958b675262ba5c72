/*
 * Receives PubNub subscription events for the socket service and turns them into app actions.
 * Messages are routed by a substring of their channel name. Call requests and participant events
 * go to the AppController singleton as the raw message string. Call-end and audio-call requests
 * become local broadcasts, and logout events trigger logout handling. Status events set the
 * service's contentText and log the connection category, reconnecting only after a timeout;
 * signals refresh a shared heartbeat timestamp in CommonUtils, and the other event types are
 * ignored.
 */
package app.pubnub;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zalsarel.cyrador.socket.PubnubSocketService;
import com.zalsarel.cyrador.utils.AppController;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.objects_api.channel.PNChannelMetadataResult;
import com.pubnub.api.models.consumer.objects_api.membership.PNMembershipResult;
import com.pubnub.api.models.consumer.objects_api.uuid.PNUUIDMetadataResult;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.pubnub.api.models.consumer.pubsub.PNSignalResult;
import com.pubnub.api.models.consumer.pubsub.files.PNFileEventResult;
import com.pubnub.api.models.consumer.pubsub.message_actions.PNMessageActionResult;

import app.prefs.CommonUtils;
import app.text.StringBuildUtils;

public class PubnubSubscribeCallback extends SubscribeCallback {
    /**
     * Supplies the application context for local broadcasts and receives the status text written
     * by status().
     */
    public final PubnubSocketService service;

    public PubnubSubscribeCallback(PubnubSocketService service) {
        this.service = service;
    }


    @Override
    public void message(PubNub pubnub, PNMessageResult message) {

        try {
            if (pubnub.getConfiguration().getUuid().equalsIgnoreCase(pubnub.getConfiguration().getUuid()) == true) {
                Log.e("PubNub", "Received message from self " + message);
                // getAsString expects the payload to be a JSON primitive such as a plain string;
                // an object payload throws and is logged by the catch below.
                String channelMsg = message.getMessage().getAsString();
                // Dispatch by the channel the message arrived on
                if (message.getChannel().contains("incoming-call-request")) {
                    // Only this branch and the participant branch pass the body on; the other
                    // channels act on arrival alone. Because matching uses contains(), a channel
                    // name holding several markers is handled by the first branch in this order.
                    AppController.getInstance().handleResponseMessage(channelMsg);
                } else if (message.getChannel().contains("call-end-event")) {
                    // Local broadcasts stay inside this process, so receivers must register for
                    // exactly the action string call_end_event.
                    Intent intent = new Intent("call_end_event");
                    LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(intent);
                } else if (message.getChannel().contains("request-audio-call")) {
                    Intent intent = new Intent("request_audio_call");
                    LocalBroadcastManager.getInstance(service.getApplicationContext()).sendBroadcast(intent);
                } else if (message.getChannel().contains("logout-event")) {
                    AppController.getInstance().handleLogout();
                } else if (message.getChannel().contains("participant-event")) {
                    AppController.getInstance().broadcastParticipantEvent(channelMsg);
                }
                return;
            } else {
                Log.e("CommonUtils_Cyrador", "Received message from remote " + message);
                return;
            }

        } catch (Exception e) {
            // Any failure, including a null configured uuid or a non-string payload, is logged
            // here and the message is dropped.
            StringBuildUtils.logException(e, new StringBuilder("message: "), "CommonUtils_Cyrador");
        }
    }

    /**
     * File, presence, object-metadata, membership and message-action events have empty handlers,
     * so these events are dropped.
     */
    @Override
    public void file(PubNub pubnub, PNFileEventResult file) {

    }

    @Override
    public void presence(PubNub pubnub, PNPresenceEventResult presence) {
    }

    @Override
    public void status(final PubNub pubnub, final PNStatus status) {
        // contentText is overwritten on every status event, so it reflects only the latest one: an
        // error status gives the failure text, any other status the normal label.
        if (status.isError()) {
            service.contentText = "Pubnub socket is not connecting!";
            // getErrorData() is read only when isError() is true.
            Log.e("CommonUtils_Cyrador", " Appcntrlr_new status error : " + status.getErrorData().getInformation());
        } else {
            service.contentText = "Virtual Face Interaction";
        }
        // Every category except timeout is only logged here.
        switch (status.getCategory()) {

            case PNConnectedCategory: {
                Log.d("CommonUtils_Cyrador", "Pubnub Connected " + status.getCategory().name());
                break;
            }
            case PNReconnectedCategory: {
                Log.d("CommonUtils_Cyrador", "Pubnub reconnected " + status.getCategory().name());
                break;
            }
            case PNDisconnectedCategory: {
                Log.d("CommonUtils_Cyrador", "Pubnub disconnected " + status.getCategory().name());
                break;
            }
            case PNUnexpectedDisconnectCategory: {
                Log.d("CommonUtils_Cyrador", "Pubnub Unexcpected disconnect " + status.getCategory().name());
                break;
            }
            case PNNetworkIssuesCategory: {
                Log.d("CommonUtils_Cyrador", "Pubnub Network Issue " + status.getCategory().name());
                break;
            }
            case PNTimeoutCategory: {
                Log.d("CommonUtils_Cyrador", "Pubnub Timeout " + status.getCategory().name());
                // Try again after a timeout
                pubnub.reconnect();
                break;
            }
            default: {
                Log.d("CommonUtils_Cyrador", "Pubnub " + status.getCategory().name());
                break;
            }
        }
    }

    @Override
    public void signal(PubNub pubnub, PNSignalResult pnSignalResult) {
        Log.e("CommonUtils_Cyrador", " Signal status : " + pnSignalResult.toString());
        // Any signal on any subscribed channel counts as a heartbeat; the field holds wall-clock
        // milliseconds.
        CommonUtils.getInstance().lastHeartbeatTime = System.currentTimeMillis();
    }

    @Override
    public void uuid(PubNub pubnub, PNUUIDMetadataResult pnUUIDMetadataResult) {

    }

    @Override
    public void channel(PubNub pubnub, PNChannelMetadataResult pnChannelMetadataResult) {

    }

    @Override
    public void membership(PubNub pubnub, PNMembershipResult pnMembershipResult) {

    }

    @Override
    public void messageAction(PubNub pubnub, PNMessageActionResult pnMessageActionResult) {

    }

}
