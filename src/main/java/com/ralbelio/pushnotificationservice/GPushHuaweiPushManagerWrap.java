package com.ralbelio.pushnotificationservice;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;

public class GPushHuaweiPushManagerWrap {
    private static final String HMS_APP_ID_META_DATA = "com.huawei.hms.client.appid";
    private static final String HMS_PUSH_SCOPE = "HCM";

    /**
     * . the huawei push app id the app's manifest gives, as meta-data com.huawei.hms.client.appid = "appid=<id>"
     *
     * @param context
     * @return the app id, or null if the app gives none
     */
    protected static String getHmsAppId(Context context) {
        if (null == context) {
            return null;
        }

        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object appIdValue = (null != metaData) ? metaData.get(HMS_APP_ID_META_DATA) : null;
            if (null != appIdValue) {
                String strAppID = appIdValue.toString();
                return strAppID.startsWith("appid=") ? strAppID.substring("appid=".length()) : strAppID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            GPushBaseUtility.doPushServiceLogger("huawei push read app id failed: " + e.getMessage());
        }

        return null;
    }

    /**
     * . asks huawei push for the device token off the caller's thread, and hands it to GPushInterface
     *
     * @param context
     * @return 无返回
     */
    protected static void init(final Context context) {
        if (null == context) {
            return;
        }

        GPushBaseUtility.doPushServiceLogger("huawei push getToken.");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String strToken = HmsInstanceId.getInstance(context).getToken(getHmsAppId(context), HMS_PUSH_SCOPE);
                    GPushBaseUtility.doPushServiceLogger("huawei push token: " + strToken);
                    if (!TextUtils.isEmpty(strToken)) {
                        GPushInterface.receivedHuaweiPushDeviceToken(strToken);
                    }
                } catch (ApiException e) {
                    GPushBaseUtility.doPushServiceLogger("huawei push getToken failed: " + e.getMessage());
                }
            }
        }).start();
    }
}
