// Stand-in for the Heytap (Oppo) push SDK (com.heytap.msp.push): the app's client of the Oppo push service.
// register answers through the callback with responseCode 0 and a register id made from the key, secret and
// package. pausePush and resumePush keep the push status (0 running, 1 paused) and report it through the
// callback's onGetPushStatus; setPushTime answers through onSetPushTime. clearNotifications cancels the app's
// notifications. The notification permission dialog is the phone's own; there is none here.
package com.heytap.msp.push;

import android.app.NotificationManager;
import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.List;
import java.util.UUID;

public class HeytapPushManager {
    private static Context s_context = null;
    private static ICallBackResultService s_callback = null;
    private static int s_nPushStatus = 0;

    public static void init(Context context, boolean bDebug) {
        s_context = context.getApplicationContext();
    }

    public static void register(Context context, String key, String secret, ICallBackResultService callback) {
        s_callback = callback;
        callback.onRegister(0, UUID.nameUUIDFromBytes((key + secret + context.getPackageName()).getBytes()).toString());
    }

    public static void requestNotificationPermission() { }

    public static void clearNotifications() {
        if (null != s_context) {
            ((NotificationManager) s_context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    public static void resumePush() {
        s_nPushStatus = 0;
        reportPushStatus();
    }

    public static void pausePush() {
        s_nPushStatus = 1;
        reportPushStatus();
    }

    public static void setPushTime(List<Integer> weekDays, int startHour, int startMin, int endHour, int endMin) {
        if (null != s_callback) {
            s_callback.onSetPushTime(0, weekDays + " " + startHour + ":" + startMin + "-" + endHour + ":" + endMin);
        }
    }

    private static void reportPushStatus() {
        if (null != s_callback) {
            s_callback.onGetPushStatus(0, s_nPushStatus);
        }
    }
}
