package com.ralbelio.pushnotificationservice;

import android.content.Context;

import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class GPushVivoPushMessageReceiver extends OpenClientPushMessageReceiver {

    @Override
    public void onReceiveRegId(Context context, String s) {
        GPushBaseUtility.doPushServiceLogger("vivo onReceiveRegId: " + s);
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage unvarnishedMessage) {
        super.onTransmissionMessage(context, unvarnishedMessage);
        GPushBaseUtility.doPushServiceLogger("vivo onTransmissionMessage: " + unvarnishedMessage.getMessage());
    }
}
