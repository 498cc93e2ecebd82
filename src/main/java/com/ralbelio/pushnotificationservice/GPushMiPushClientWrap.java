package com.ralbelio.pushnotificationservice;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashSet;
import java.util.Set;

public class GPushMiPushClientWrap {
    private static boolean m_bIsPushPaused = false;

    private static String m_strLastAlias = null;
    private static Set<String> m_setLastTags = new HashSet<String>();

    /**
     * . register to mi push, the reg id comes back to GPushMiPushMessageReceiver.onReceiveRegisterResult
     *
     * @param context
     * @param strAppID the mi push app id
     * @param strAppKey the mi push app key
     * @return 无返回
     */
    protected static void init(Context context, String strAppID, String strAppKey) {
        if (null == context) {
            return;
        }

        GPushBaseUtility.doPushServiceLogger("mi push client registerPush.");
        MiPushClient.registerPush(context, strAppID, strAppKey);
    }

    protected static void clearAllNotifications(Context context) {
        MiPushClient.clearNotification(context);
    }

    protected static void clearNotificationById(Context context, int nNotificationID) {
        MiPushClient.clearNotification(context, nNotificationID);
    }

    protected static void stopPush(Context context) {
        MiPushClient.pausePush(context, null);
        m_bIsPushPaused = true;
    }

    protected static void resumePush(Context context) {
        MiPushClient.resumePush(context, null);
        m_bIsPushPaused = false;
    }

    protected static boolean isPushStopped(Context context) {
        return m_bIsPushPaused;
    }

    /**
     * . set the mi push alias and topics: a null value keeps the current one, an empty one removes it
     *
     * @param context
     * @param strAlias the alias
     * @param setTags the tags, subscribed as mi push topics
     * @return 无返回
     */
    protected static void setAliasAndTags(Context context, String strAlias, Set<String> setTags) {
        if (null == context) {
            return;
        }

        if (null != strAlias) {
            if (null != m_strLastAlias && !m_strLastAlias.equals(strAlias)) {
                MiPushClient.unsetAlias(context, m_strLastAlias, null);
                m_strLastAlias = null;
            }
            if (!strAlias.isEmpty()) {
                MiPushClient.setAlias(context, strAlias, null);
                m_strLastAlias = strAlias;
            }
        }

        if (null != setTags) {
            for (String strLastTag : m_setLastTags) {
                if (!setTags.contains(strLastTag)) {
                    MiPushClient.unsubscribe(context, strLastTag, null);
                }
            }
            m_setLastTags.clear();

            for (String strTag : setTags) {
                if (null != strTag && !strTag.isEmpty()) {
                    MiPushClient.subscribe(context, strTag, null);
                    m_setLastTags.add(strTag);
                }
            }
        }
    }

    /**
     * . set the hours mi push shows messages in; mi push takes no week days
     *
     * @return 无返回
     */
    protected static void setPushTime(Context context, Set<Integer> setDays, int nStartHour, int nEndHour) {
        if (null != context && null != setDays) {
            MiPushClient.setAcceptTime(context, nStartHour, 0, nEndHour, 0, null);
        }
    }
}
