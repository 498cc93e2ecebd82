/*
 * Receives vivo push callbacks and only logs them: the registration id, and the pass-through
 * message text after the superclass has handled it.
 */
package com.ralbelio.pushnotificationservice;

import android.content.Context;

import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class GPushVivoPushMessageReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onReceiveRegId(Context context, String regId) {
        GPushBaseUtility.doPushServiceLogger("vivo onReceiveRegId: " + regId);
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage unvarnishedMessage) {
        super.onTransmissionMessage(context, unvarnishedMessage);
        GPushBaseUtility.doPushServiceLogger("vivo onTransmissionMessage: " + unvarnishedMessage.getMessage());
    }
}
