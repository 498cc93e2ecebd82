// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): the base of the app's receiver for what the Mi push
// service sends. onReceive turns a broadcast of action com.xiaomi.mipush.RECEIVE_MESSAGE into the callback its
// extra "mipush_type" names:
//   "command": extras "command", "command_arguments" (ArrayList<String>), "result_code" (long) go to
//              onCommandResult, and a "register" command also to onReceiveRegisterResult;
//   "notification_arrived", "notification_clicked", "pass_through": extras "message_id", "content",
//              "description", "notify_id" (int) and "extra" (HashMap<String, String>) go to
//              onNotificationMessageArrived, onNotificationMessageClicked, onReceivePassThroughMessage.
// Messages are dropped while the app's push is paused through MiPushClient.pausePush.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Map;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String EXTRA_TYPE = "mipush_type";
    static final String TYPE_COMMAND = "command";

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra(EXTRA_TYPE);
        if (TYPE_COMMAND.equals(type)) {
            MiPushCommandMessage command = new MiPushCommandMessage(intent.getStringExtra("command"),
                    intent.getStringArrayListExtra("command_arguments"), intent.getLongExtra("result_code", -1L));
            onCommandResult(context, command);
            if ("register".equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            return;
        }
        if (MiPushClient.isPaused(context)) {
            return;
        }
        Serializable extra = intent.getSerializableExtra("extra");
        MiPushMessage message = new MiPushMessage(intent.getStringExtra("message_id"), intent.getStringExtra("content"),
                intent.getStringExtra("description"), intent.getIntExtra("notify_id", 0),
                (extra instanceof Map) ? (Map<String, String>) extra : null);
        if ("notification_arrived".equals(type)) {
            onNotificationMessageArrived(context, message);
        } else if ("notification_clicked".equals(type)) {
            onNotificationMessageClicked(context, message);
        } else if ("pass_through".equals(type)) {
            onReceivePassThroughMessage(context, message);
        }
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) { }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) { }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) { }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) { }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) { }
}
