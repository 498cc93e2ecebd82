// Stand-in for the vivo push SDK (com.vivo.push): the base of the app's receiver for what the vivo push service
// sends. onReceive turns a broadcast of action com.vivo.pushclient.action.RECEIVE into the callback its extra
// "vivo_push_type" names: "reg_id" (extra "reg_id") goes to onReceiveRegId, "transmission" (extra "message") to
// onTransmissionMessage, which is dropped while the app's push is turned off.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.PushClient;
import com.vivo.push.model.UnvarnishedMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("vivo_push_type");
        if ("reg_id".equals(type)) {
            onReceiveRegId(context, intent.getStringExtra("reg_id"));
        } else if ("transmission".equals(type) && context.getSharedPreferences(PushClient.PREFS_NAME,
                Context.MODE_PRIVATE).getBoolean(PushClient.KEY_PUSH_ON, false)) {
            onTransmissionMessage(context, new UnvarnishedMessage(intent.getStringExtra("message")));
        }
    }

    public abstract void onReceiveRegId(Context context, String regId);

    public void onTransmissionMessage(Context context, UnvarnishedMessage message) { }
}
