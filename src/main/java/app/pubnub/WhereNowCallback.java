/*
 * Handles the result of a PubNub where-now query and repairs the service's channel subscriptions
 * for the given action. For READY the expected set is the logout channel plus the incoming-call
 * channel, and for PAUSE only the logout channel. The reported channel list is checked by size and
 * content. When it does not match, the service unsubscribes everything and subscribes the expected
 * channels again. A failure while reading the result falls back to that same full reset.
 */
package app.pubnub;

import android.util.Log;

import com.zalsarel.cyrador.socket.PubnubSocketService;
import com.pubnub.api.callbacks.PNCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.presence.PNWhereNowResult;

import app.text.StringBuildUtils;

public class WhereNowCallback implements PNCallback<PNWhereNowResult> {

    /**
     * Provides the subscribe and unsubscribe operations used to reset channels.
     */
    public final PubnubSocketService service;
    /**
     * Compared case-insensitively; values other than READY or PAUSE make onResponse only log the
     * result.
     */
    public  final String action;

    public WhereNowCallback(PubnubSocketService service, String action) {
        this.service = service;
        this.action = action;
    }

    @Override
    public void onResponse(PNWhereNowResult result, PNStatus status) {

        Log.d("CommonUtils_Cyrador", "onResponse: RESULTTT "+result);

        if(action.equalsIgnoreCase("READY"))
        {
            try{

                // A null result throws here and is handled by the catch as a full reset. A null
                // channel list subscribes both channels without unsubscribing first.
                if (result.getChannels()==null)
                {
                    Log.d("CommonUtils_Cyrador", "onResponse: channel is null");
                    service.subscribeLogoutEvent();
                    service.subscribeIncomingCallRequest();

                } else if (result.getChannels().isEmpty()){
                    Log.d("CommonUtils_Cyrador", "onResponse: channel is empty");
                    service.unsubscribeAllChannels();
                    service.subscribeLogoutEvent();
                    service.subscribeIncomingCallRequest();

                }else if(result.getChannels().size()>2){

                    // More than two channels are dropped entirely and the two expected channels
                    // restored.
                    service.unsubscribeAllChannels();
                    service.subscribeLogoutEvent();
                    service.subscribeIncomingCallRequest();

                }else if(result.getChannels().size()==2){
                    // Resubscribe once when neither channel is the incoming call channel
                    for (int i = 0; i < result.getChannels().size(); i++) {
                        // Example: [x-logout-event, x-incoming-call-request] matches at i=1 and
                        // breaks with no change; [a, b] reaches i=1, the last index, without a
                        // match and resets.
                        if (result.getChannels().get(i).contains("incoming-call-request")) {
                            break;
                        }else if (i == result.getChannels().size() - 1) {
                            service.unsubscribeAllChannels();
                            service.subscribeLogoutEvent();
                            service.subscribeIncomingCallRequest();

                        }
                    }

                }


                else {
                    // Under READY a list of exactly one channel is only logged and left unchanged.
                    Log.d("CommonUtils_Cyrador", "onResponse: "+result.getChannels());
                }

            }catch (Exception e){
                // Any exception while inspecting the list ends in the same reset as a mismatch.
                e.printStackTrace();
                StringBuildUtils.logException(e, new StringBuilder().append("onResponse: "), "CommonUtils_Cyrador");
                service.unsubscribeAllChannels();
                service.subscribeLogoutEvent();
                service.subscribeIncomingCallRequest();
            }

        }else if(action.equalsIgnoreCase("PAUSE"))
        {
            try{

                // Under PAUSE a null or empty list gets the logout channel subscribed, and a
                // single channel is left untouched whatever its name.
                if (result.getChannels()==null)
                {
                    service.subscribeLogoutEvent();


                } else if (result.getChannels().isEmpty()){
                    Log.d("CommonUtils_Cyrador", "onResponse: channel is empty");
                    service.unsubscribeAllChannels();
                    service.subscribeLogoutEvent();

                }else if(result.getChannels().size()>1){

                    // Two or more channels are cut back to the logout channel alone.
                    service.unsubscribeAllChannels();
                    service.subscribeLogoutEvent();

                }

            }catch (Exception e){
                e.printStackTrace();
                service.unsubscribeAllChannels();
                service.subscribeLogoutEvent();
            }

        }

    }

}
