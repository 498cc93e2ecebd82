// Stand-in for the Meizu Flyme push SDK (com.meizu.cloud.pushsdk): the app's client of the Flyme push service.
// register makes the push id from the app id, key and package; getPushId gives it back. switchPush, the alias
// and the tags calls record the switch and the subscriptions for that push id. All of it is kept in the app's
// preferences.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final String PREFS_NAME = "flyme_push_stand_in";

    public static void register(Context context, String appId, String appKey) {
        String pushId = UUID.nameUUIDFromBytes((appId + appKey + context.getPackageName()).getBytes()).toString();
        prefs(context).edit().putString("push_id", pushId).apply();
    }

    public static String getPushId(Context context) {
        return prefs(context).getString("push_id", null);
    }

    public static void switchPush(Context context, String appId, String appKey, String pushId, boolean isOn) {
        prefs(context).edit().putBoolean("push_on_" + pushId, isOn).apply();
    }

    public static void subScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
        prefs(context).edit().putString("alias_" + pushId, alias).apply();
    }

    public static void unSubScribeAlias(Context context, String appId, String appKey, String pushId, String alias) {
        prefs(context).edit().remove("alias_" + pushId).apply();
    }

    public static void subScribeTags(Context context, String appId, String appKey, String pushId, String tags) {
        prefs(context).edit().putString("tags_" + pushId, tags).apply();
    }

    public static void unSubScribeAllTags(Context context, String appId, String appKey, String pushId) {
        prefs(context).edit().remove("tags_" + pushId).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
