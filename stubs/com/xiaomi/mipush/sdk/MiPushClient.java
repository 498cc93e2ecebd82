// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): the app's client of the Mi push service.
// registerPush answers, as the service does, with a command broadcast (action com.xiaomi.mipush.RECEIVE_MESSAGE,
// to the app's package) carrying a reg id made from the app id, key and package; alias, topic and accept-time
// calls answer with their command the same way. PushMessageReceiver turns these into its callbacks.
// pausePush and resumePush keep the state in the app's preferences, and PushMessageReceiver drops messages
// while paused. clearNotification cancels the app's notifications.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class MiPushClient {
    private static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    private static final String PREFS_NAME = "mipush_stand_in";
    private static final String KEY_PAUSED = "paused";

    public static void registerPush(Context context, String appID, String appKey) {
        String regID = UUID.nameUUIDFromBytes((appID + appKey + context.getPackageName()).getBytes()).toString();
        sendCommandResult(context, "register", regID);
    }

    public static void setAlias(Context context, String alias, String category) {
        sendCommandResult(context, "set-alias", alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        sendCommandResult(context, "unset-alias", alias);
    }

    public static void subscribe(Context context, String topic, String category) {
        sendCommandResult(context, "subscribe-topic", topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        sendCommandResult(context, "unsubscibe-topic", topic);
    }

    public static void setAcceptTime(Context context, int startHour, int startMin, int endHour, int endMin, String category) {
        sendCommandResult(context, "accept-time", startHour + ":" + startMin, endHour + ":" + endMin);
    }

    public static void pausePush(Context context, String category) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_PAUSED, true).apply();
    }

    public static void resumePush(Context context, String category) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_PAUSED, false).apply();
    }

    public static void clearNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    public static void clearNotification(Context context, int notifyId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifyId);
    }

    static boolean isPaused(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_PAUSED, false);
    }

    private static void sendCommandResult(Context context, String command, String... arguments) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE).setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_TYPE, PushMessageReceiver.TYPE_COMMAND);
        intent.putExtra("command", command);
        intent.putStringArrayListExtra("command_arguments", new ArrayList<String>(Arrays.asList(arguments)));
        intent.putExtra("result_code", 0L);
        context.sendBroadcast(intent);
    }
}
