/*
 * Wraps the Heytap push SDK behind static methods and keeps a little state in static fields:
 * whether push is paused, the last alias and the last tag set. init registers with the SDK, using
 * mPushCallback for results; a successful registration id is handed to GPushInterface. The pause
 * and resume calls update the flag that isPushStopped reports.
 */
package com.ralbelio.pushnotificationservice;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GPushOppoPushClientWrap {
    private static final String OPPO_PUSH_LOG_TAG = "GPushoppoPushClientWrap";
    /**
     * Reflects only the calls made through stopPush and resumePush, not any state held by the SDK.
     */
    private static boolean m_bIsPushPaused = false;

    private static String m_strLastAlias = null;
    private static Set<String> m_setLastTags = new HashSet<String>();

    /**
     * 注册 Callback回调
     */
    private static ICallBackResultService mPushCallback = new ICallBackResultService() {
        @Override
        public void onRegister(int responseCode, String registerID) {
            if (responseCode == 0) {
                Log.i(OPPO_PUSH_LOG_TAG,"注册成功 registerId:" + registerID);
                // The registration id is passed on only on success. On failure, registerID is
                // logged as the message.
                GPushInterface.recievedOppoPushRegisterResult(registerID);
            } else {
                Log.i(OPPO_PUSH_LOG_TAG,"注册失败 code=" + responseCode + ",msg=" + registerID);
            }
        }
        @Override
        public void onUnRegister(int responseCode) {
            if (responseCode == 0) {
                Log.i(OPPO_PUSH_LOG_TAG,"注销成功 code=" + responseCode);
            } else {
                Log.i(OPPO_PUSH_LOG_TAG,"注销失败 code=" + responseCode);
            }
        }

        @Override
        public void onGetPushStatus(final int status, int pushStatus) {
            if (status == 0 && pushStatus == 0) {
                Log.i(OPPO_PUSH_LOG_TAG,"Push状态正常 code=" + status + ",status=" + pushStatus);
            } else {
                Log.i(OPPO_PUSH_LOG_TAG,"Push状态错误 code=" + status + ",status=" + pushStatus);
            }
        }
        @Override
        public void onGetNotificationStatus(final int status, int notificationStatus) {
            if (status == 0 && notificationStatus == 0) {
                Log.i(OPPO_PUSH_LOG_TAG,"通知状态正常 code=" + status + ",status=" + notificationStatus);
            } else {
                Log.i(OPPO_PUSH_LOG_TAG,"通知状态错误 code=" + status + ",status=" + notificationStatus);
            }
        }

        @Override
        public void onSetPushTime(int code, String result) {
            Log.i(OPPO_PUSH_LOG_TAG,"SetPushTime code=" + code + ",result:" + result);
        }
    };

    /**
     * With a null context nothing happens. Otherwise init must run before register, and the
     * notification permission is requested afterwards.
     */
    protected static void init(Context context, String key, String secret) {
        if(null == context) {
            return;
        }

        GPushBaseUtility.doPushServiceLogger("oppo push client registerPush.");

        // 注册接口
        HeytapPushManager.init(context, true);
        HeytapPushManager.register(context, key, secret,mPushCallback);

        HeytapPushManager.requestNotificationPermission();
    }

    protected static void clearNotifications() {
        HeytapPushManager.clearNotifications();
    }

    protected static void resumePush() {
        // 开启推送
        HeytapPushManager.resumePush();
        m_bIsPushPaused = false;
    }

    protected static void stopPush() {
        // 停止推送
        HeytapPushManager.pausePush();
        m_bIsPushPaused = true;
    }

    protected static boolean isPushStopped() {
        return m_bIsPushPaused;
    }

    /**
     * Records the alias and tags last passed in, without calling the SDK. A null or empty alias
     * keeps the previous one. A non-null tag set replaces the stored set with its non-null,
     * non-empty entries, so an empty set clears it, while null leaves it unchanged.
     */
    protected static void setAliasAndTags(Context context, String aliasValue, Set<String> tags) {
        if(null != aliasValue)
        {
            if(null != m_strLastAlias && !TextUtils.isEmpty(m_strLastAlias)){
                m_strLastAlias.equalsIgnoreCase(aliasValue);
            }
            if(!TextUtils.isEmpty(aliasValue)) {
                m_strLastAlias = aliasValue;
            }
        }

        if(tags != null) {
            if(m_setLastTags != null && !m_setLastTags.isEmpty()){
                for(String remainTag:m_setLastTags){
                    if(null != remainTag && !remainTag.isEmpty())
                    {
                        tags.contains(remainTag);
                    }
                }
                m_setLastTags.clear();
            }

            if(!tags.isEmpty()){
                //add current tags
                for(String currentTag:tags){
                    if(null != currentTag && !currentTag.isEmpty()){
                        m_setLastTags.add(currentTag);
                    }
                }
            }
        }
    }


    /**
     * The minute arguments are fixed at 0, so the window has whole-hour bounds. For example,
     * startHour 8 and endHour 22 pass 8:00 and 22:00. With null weekDays nothing is sent.
     */
    protected static void setPushTime(List<Integer> weekDays, int startHour, int endHour) {
        if(weekDays != null) {
            HeytapPushManager.setPushTime(weekDays, startHour, 0, endHour, 0);
        }
    }

}
