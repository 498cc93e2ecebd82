package com.ralbelio.pushnotificationservice;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.PushManager;

import java.util.Set;

public class GPushFlymePushManagerWrap {
    private static String m_strAppID = null;
    private static String m_strAppKey = null;
    private static String m_strLastAlias = null;

    /**
     * . register to flyme push and hand the push id to GPushInterface
     *
     * @param context
     * @param strAppID the flyme push app id
     * @param strAppKey the flyme push app key
     * @return 无返回
     */
    protected static void init(Context context, String strAppID, String strAppKey) {
        if (null == context) {
            return;
        }

        GPushBaseUtility.doPushServiceLogger("flyme push manager register.");
        m_strAppID = strAppID;
        m_strAppKey = strAppKey;
        PushManager.register(context, strAppID, strAppKey);

        String strPushID = PushManager.getPushId(context);
        GPushBaseUtility.doPushServiceLogger("flyme push id: " + strPushID);
        if (!TextUtils.isEmpty(strPushID)) {
            GPushInterface.recievedFlymePushRegisterResult(strPushID);
        }
    }

    /**
     * . set the flyme push alias and tags: a null value keeps the current one, an empty one removes it
     *
     * @return 无返回
     */
    protected static void setAliasAndTags(Context context, String strAlias, Set<String> setTags) {
        String strPushID = (null != context) ? PushManager.getPushId(context) : null;
        if (TextUtils.isEmpty(strPushID)) {
            return;
        }

        if (null != strAlias) {
            if (null != m_strLastAlias) {
                PushManager.unSubScribeAlias(context, m_strAppID, m_strAppKey, strPushID, m_strLastAlias);
                m_strLastAlias = null;
            }
            if (!strAlias.isEmpty()) {
                PushManager.subScribeAlias(context, m_strAppID, m_strAppKey, strPushID, strAlias);
                m_strLastAlias = strAlias;
            }
        }

        if (null != setTags) {
            PushManager.unSubScribeAllTags(context, m_strAppID, m_strAppKey, strPushID);
            if (!setTags.isEmpty()) {
                PushManager.subScribeTags(context, m_strAppID, m_strAppKey, strPushID, TextUtils.join(",", setTags));
            }
        }
    }

    /**
     * . switch flyme push on once the push id has arrived
     *
     * @return 无返回
     */
    protected static void startPush(Context context) {
        String strPushID = (null != context) ? PushManager.getPushId(context) : null;
        if (!TextUtils.isEmpty(strPushID)) {
            PushManager.switchPush(context, m_strAppID, m_strAppKey, strPushID, true);
        }
    }
}
