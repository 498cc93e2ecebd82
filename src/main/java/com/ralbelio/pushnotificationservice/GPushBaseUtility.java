package com.ralbelio.pushnotificationservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * . Helpers shared by the push interface, the service and the receivers.
 */
public class GPushBaseUtility {
    private static final String PREFS_NAME = "gpush_base_utility";
    private static final String PREF_NEXT_NOTIFICATION_ID = "next_notification_id";
    private static final String FOREGROUND_CHANNEL_ID = "gpush_foreground_service";

    /**
     * . Writes a log line under GPushInterface.TAG.
     *
     * @param strLog
     * @return 无返回
     */
    public static void doPushServiceLogger(String strLog) {
        Log.d(GPushInterface.TAG, String.valueOf(strLog));
    }

    /**
     * . Gets the app's version name, or its version code when it declares no name.
     *
     * @param context
     * @return 版本，失败返回null
     */
    public static String getAppVersion(Context context) {
        if (null == context) {
            return null;
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (null != packageInfo.versionName && !packageInfo.versionName.isEmpty()) {
                return packageInfo.versionName;
            }
            return String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            doPushServiceLogger("getAppVersion failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * . Finds the receiver that a package declares for an action.
     *
     * @param context
     * @param strPackageName the package declaring the receiver
     * @param strAction the action of the receiver's intent filter
     * @return 接收器组件，没有则返回null
     */
    public static ComponentName getReceiverComponentName(Context context, String strPackageName, String strAction) {
        if (null == context || null == strPackageName || strPackageName.isEmpty()) {
            return null;
        }

        Intent intent = new Intent(strAction);
        intent.setPackage(strPackageName);
        List<ResolveInfo> listReceivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (null != listReceivers) {
            for (ResolveInfo resolveInfo : listReceivers) {
                if (null != resolveInfo.activityInfo) {
                    return new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                }
            }
        }

        return null;
    }

    /**
     * . Judges whether a package is not installed.
     *
     * @param context
     * @param strPackageName
     * @return 未安装返回true
     */
    public static boolean isAppUninstalled(Context context, String strPackageName) {
        if (null == strPackageName || strPackageName.isEmpty()) {
            return true;
        }

        try {
            context.getPackageManager().getPackageInfo(strPackageName, 0);
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }

    /**
     * . Generates a notification id no other shown notification uses. The ids go up in steps of 2, because
     * GPushNotificationReceiver uses the id and the id + 1 as request codes of its click and cancel intents, which
     * would otherwise overwrite those of the next notification. They start above the service's foreground id range.
     *
     * @param context
     * @return 通知id
     */
    public static synchronized int generateUniqueNotificationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        int nID = prefs.getInt(PREF_NEXT_NOTIFICATION_ID, 10000);
        int nNextID = (nID >= Integer.MAX_VALUE - 2) ? 10000 : nID + 2;
        prefs.edit().putInt(PREF_NEXT_NOTIFICATION_ID, nNextID).commit();
        return nID;
    }

    /**
     * . Creates the notification channel of the foreground push service.
     *
     * @param context
     * @return 渠道id
     */
    public static String createForeGroundServiceChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != notificationManager) {
                notificationManager.createNotificationChannel(new NotificationChannel(FOREGROUND_CHANNEL_ID,
                        "GPush Service", NotificationManager.IMPORTANCE_LOW));
            }
        }

        return FOREGROUND_CHANNEL_ID;
    }

    /**
     * . Downloads a text file; HTTPS is checked by GPushX509TrustManager.
     *
     * @param strUrl
     * @return 文件内容，失败返回null
     */
    public static String downloadTxtFile(String strUrl) {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(strUrl).openConnection();
            if (connection instanceof HttpsURLConnection) {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{new GPushX509TrustManager()}, null);
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
            }
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            int nResponseCode = connection.getResponseCode();
            if (nResponseCode < 200 || nResponseCode > 299) {
                doPushServiceLogger("download " + strUrl + " failed, response code: " + nResponseCode);
                return null;
            }

            InputStream inputStream = connection.getInputStream();
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int nRead;
                while (-1 != (nRead = inputStream.read(buffer))) {
                    outputStream.write(buffer, 0, nRead);
                }
                return outputStream.toString("UTF-8");
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            doPushServiceLogger("download " + strUrl + " failed: " + e);
            return null;
        } finally {
            if (null != connection) {
                connection.disconnect();
            }
        }
    }

    public static boolean isAlpha(char ch) {
        return (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
    }

    /**
     * . Judges whether a char is a CJK unified ideograph.
     *
     * @param ch
     * @return 是否汉字
     */
    public static boolean isChineseChar(char ch) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
        return Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS == block
                || Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A == block;
    }

    public static boolean isDigit(char ch) {
        return ch >= '0' && ch <= '9';
    }

    /**
     * . Gets the class name of a package's launcher activity.
     *
     * @param context
     * @param strPackageName
     * @return 启动Activity类名，没有则返回null
     */
    public static String getMainActivityName(Context context, String strPackageName) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(strPackageName);
        if (null == launchIntent || null == launchIntent.getComponent()) {
            return null;
        }

        return launchIntent.getComponent().getClassName();
    }

    /**
     * . Judges whether an id is a resource of the given type ("drawable", "layout", "id", "raw") in the context.
     *
     * @param context
     * @param strType
     * @param nID
     * @return 是否存在
     */
    public static boolean isIdInResources(Context context, String strType, int nID) {
        if (null == context || null == strType) {
            return false;
        }

        try {
            return strType.equals(context.getResources().getResourceTypeName(nID));
        } catch (Resources.NotFoundException e) {
            return false;
        }
    }
}
