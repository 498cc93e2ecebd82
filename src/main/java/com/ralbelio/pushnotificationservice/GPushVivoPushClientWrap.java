/*
 * Wraps the vivo push client in static methods. init turns push on and forwards the registration
 * id, while stopPush and resumePush turn push off and on. A static flag records the last change
 * that succeeded, and isPushStopped returns it.
 */
package com.ralbelio.pushnotificationservice;

import android.content.Context;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

import java.util.HashSet;
import java.util.Set;

public class GPushVivoPushClientWrap {
    private static Set<String> m_setLastTags = new HashSet<String>();
    private static String m_strLastAlias = null;
    /**
     * Changed only inside the listeners and only when the reported state is 0, so a failed turn-on
     * or turn-off leaves it unchanged.
     */
    private static boolean m_bIsPushPaused = false;

    private static final String TAG = "GPushVivoPushClientWrap";

    /**
     * A null context returns at once. The support result and the manifest check are only logged,
     * so initialize and turnOnPush run either way. Exceptions from the check and from initialize
     * are logged or printed without stopping the method.
     */
    protected static void init(Context context) {
        if(context == null)
            return;

        GPushBaseUtility.doPushServiceLogger("vivo push client registerPush. ");

        // 判断当前手机是否支持Push
        boolean isSupport = PushClient.getInstance(context).isSupport();
        try{
            PushClient.getInstance(context).checkManifest(); // 自检
        } catch (Exception ex) {
            GPushBaseUtility.doPushServiceLogger("vivo push err: " + ex.getMessage());
        }

        GPushBaseUtility.doPushServiceLogger("vivo isSupport = " + isSupport);
        try {
            PushClient.getInstance(context).initialize();
        } catch (Exception e) {
            e.printStackTrace();
        }

        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            public void onStateChanged(int state) {
                // 0代表成功
                GPushBaseUtility.doPushServiceLogger("vivo turnOnPush state: " + state);

                if (state == 0) {
                    // The id is read from the client only after success and handed to
                    // GPushInterface.
                    String regId = PushClient.getInstance(context).getRegId();
                    GPushInterface.recievedVivoPushRegisterResult(regId);
                    GPushBaseUtility.doPushServiceLogger("vivo regId= " + regId);
                }
            }
        });
    }

    /**
     * Starts false, so it reports push as running until a turnOffPush succeeds.
     */
    protected static boolean isPushStopped() { return m_bIsPushPaused; }

    /**
     * Same success handling as init, plus clearing the paused flag.
     */
    protected static void resumePush(Context context) {
        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            public void onStateChanged(int state) {
                // 0代表成功
                GPushBaseUtility.doPushServiceLogger("vivo turnOnPush state: " + state);

                if (state == 0) {
                    String regId = PushClient.getInstance(context).getRegId();
                    GPushInterface.recievedVivoPushRegisterResult(regId);
                    GPushBaseUtility.doPushServiceLogger("vivo regId= " + regId);
                    m_bIsPushPaused = false;
                }
            }
        });
    }

    protected static void stopPush(Context context) {
        PushClient.getInstance(context).turnOffPush(new IPushActionListener() {
            public void onStateChanged(int state) {
                GPushBaseUtility.doPushServiceLogger("vivo turnOffPush state: " + state);

                if (state == 0)
                    m_bIsPushPaused = true;
            }
        });
    }
}
