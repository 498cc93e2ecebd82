// Stand-in for the vivo push SDK (com.vivo.push): the app's client of the vivo push service.
// initialize reads the app id and api key from the application meta-data com.vivo.push.app_id and
// com.vivo.push.api_key, as the SDK does, and makes the reg id from them and the package. turnOnPush answers
// state 0 once initialized (1002 before) and hands the reg id to the app's OpenClientPushMessageReceiver by a
// broadcast of action com.vivo.pushclient.action.RECEIVE to the app's package; turnOffPush answers 0.
// The reg id and the on/off state are kept in the app's preferences; the receiver drops messages while off.
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import java.util.UUID;

public class PushClient {
    private static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    public static final String PREFS_NAME = "vivo_push_stand_in";
    public static final String KEY_PUSH_ON = "push_on";
    private static final String KEY_REG_ID = "reg_id";

    private final Context m_context;

    private PushClient(Context context) {
        m_context = context.getApplicationContext();
    }

    public static PushClient getInstance(Context context) {
        return new PushClient(context);
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void checkManifest() {
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(m_context.getPackageName());
        if (m_context.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            throw new IllegalStateException("no receiver for " + ACTION_RECEIVE);
        }
    }

    public void initialize() throws PackageManager.NameNotFoundException {
        Bundle metaData = m_context.getPackageManager()
                .getApplicationInfo(m_context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        Object appID = (null != metaData) ? metaData.get("com.vivo.push.app_id") : null;
        Object apiKey = (null != metaData) ? metaData.get("com.vivo.push.api_key") : null;
        if (null == appID || null == apiKey) {
            throw new IllegalStateException("com.vivo.push.app_id or com.vivo.push.api_key meta-data is missing");
        }
        String regID = UUID.nameUUIDFromBytes((appID + "" + apiKey + m_context.getPackageName()).getBytes()).toString();
        prefs().edit().putString(KEY_REG_ID, regID).apply();
    }

    public void turnOnPush(IPushActionListener listener) {
        String regID = getRegId();
        if (null == regID) {
            listener.onStateChanged(1002);
            return;
        }
        prefs().edit().putBoolean(KEY_PUSH_ON, true).apply();
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(m_context.getPackageName());
        intent.putExtra("vivo_push_type", "reg_id");
        intent.putExtra("reg_id", regID);
        m_context.sendBroadcast(intent);
        listener.onStateChanged(0);
    }

    public void turnOffPush(IPushActionListener listener) {
        prefs().edit().putBoolean(KEY_PUSH_ON, false).apply();
        listener.onStateChanged(0);
    }

    public String getRegId() {
        return prefs().getString(KEY_REG_ID, null);
    }

    private SharedPreferences prefs() {
        return m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
