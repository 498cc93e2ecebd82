/*
 * Client-side entry point that starts and binds a push service and configures it, optionally going
 * through a device-specific push client chosen by rom type. init builds m_intentPushService and
 * picks which package's GPushService to target through checkValidRunningPush; initWithCloudConfig
 * first downloads and parses a JSON config and then calls init. init then either starts the
 * service at once or, on a background thread, first waits for a vendor registration callback and
 * merges its id into the intent's vendor_pushs_params extra. Once the binding connects,
 * effectivePushSettings replays every setting queued in m_pushInfo while no binder existed. Each
 * public setter or query branches on m_bIsAdaptCurrentRom and m_nRomType: it calls a vendor
 * wrapper, forwards to the IGPushService binder, or queues the value.
 */
package com.ralbelio.pushnotificationservice;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the whole process shares one context, one service binding and one
 * queue of pending settings; there is no per-instance state.
 */
public class GPushInterface {
    public final static String GPUSH_SDK_VERSION_NAME = "3.3.1.8";//gpush core version
    /**
     * Compared with the versionCode meta-data of a GPushService running in another package. A
     * running service with a lower value is stopped, so that this package's own service is used
     * instead.
     */
    public final static int GPUSH_SDK_VERSION_CODE = 330;//gpush core version as int
    public final static String TAG = "GPushInterface";//log tag
    public static final boolean USE_FOREGROUND_SERVICE = true;//is use the push service as foreground process or a background process
    public final static String NOTIFICATION_RECEIVER_ACTION_NAME = "android.intent.action.GPushNotificationReceiver";//push notification relative action
    /**
     * Used to start, bind and stop the service; each intent built with it here is narrowed with
     * setPackage to one package.
     */
    public static final String GPUSH_SERVICE_ACTION_NAME = "com.ralbelio.pushnotificationservice.IGPushService";//push service action

    //反射检查通知权限所用的方法名和字段名
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    /**
     * Looked up by reflection on AppOpsManager in areNotificationsEnabled, on releases where
     * NotificationManager.areNotificationsEnabled does not exist.
     */
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    protected static String GPUSH_MSG_ID_PARAM = "gpush_msg_id";
    protected static String GPUSH_USER_DATA_PARAM = "gpush_user_data";

    /**
     * 如果需要，则添加第三方推送服务的相关参数
     * 小米推送参数：
     */
    public static String MI_PUSH_APP_ID_PARAM = "mi_push_app_id";//小米推送的appid参数
    /**
     * The keys in this group are looked up in the vendorPushsParams map given to init, and again
     * in that map after init stores it as the vendor_pushs_params intent extra.
     */
    public static String MI_PUSH_APP_KEY_PARAM = "mi_push_app_key";//小米推送的appkey参数
    public static String MI_PUSH_APP_SECRET_PARAM = "mi_push_app_secret";//小米推送的appsecret参数
    /**
     * waitMiPushRegister puts the received reg ID under this key, so the service can read it from
     * the extra map.
     */
    protected static String MI_PUSH_REG_ID_PARAM = "mi_push_reg_id";//小米推送的MiMessageReceiver接收的regid参数
    /**
     * 华为推送参数
     */
    public static String HUAWEI_PUSH_APP_ID_PARAM = "huawei_push_app_id";//华为推送的appid参数
    public static String HUAWEI_PUSH_APP_SECRET_PARAM = "huawei_push_app_secret";//指华为推送申请到的创建消息时的app secret
    /**
     * waitHuaweiPushRequestToken writes the token set by receivedHuaweiPushDeviceToken under this
     * key.
     */
    protected static String HUAWEI_PUSH_DEVICE_TOKEN_PARAM = "huawei_push_device_token";//指华为推送申请到的设备派发token
    /**
     * Oppo推送参数
     */
    public static String OPPO_PUSH_APP_KEY_PARAM = "oppo_push_app_key";//Oppo推送的app_key
    public static String OPPO_PUSH_APP_SECRET_PARAM = "oppo_push_app_secret";//Oppo推送的app_secret
    /**
     * Filled from the cloud config's server_secret field; waitOppoPushRegister forwards this key
     * to the service but not OPPO_PUSH_APP_SECRET_PARAM.
     */
    public static String OPPO_PUSH_APP_SERVER_SECRET_PARAM = "oppo_push_app_server_secret";//Oppo推送服务器的app_server_secret
    public static String OPPO_PUSH_APP_ID_PARAM = "oppo_push_app_id";//Oppo推送的app_id
    protected static String OPPO_PUSH_REG_ID_PARAM = "oppo_push_reg_id";//Oppo推送回调函数返回到的regid参数
    /**
     * Flyme推送参数
     */
    public static String FLYME_PUSH_APP_ID_PARAM = "flyme_push_app_id";//Flyme推送的appid
    public static String FLYME_PUSH_APP_KEY_PARAM = "flyme_push_app_key";//Flyme推送的appkey
    public static String FLYME_PUSH_APP_SECRET_PARAM = "flyme_push_app_secret";//Flyme推送的appsecret
    /**
     * waitFlymePushRegister stores the push ID from recievedFlymePushRegisterResult under this
     * key.
     */
    protected static String FLYME_PUSH_APP_PUSH_ID_PARAM = "flyme_push_id";//Flyme推送回调函数返回到的regid参数

    /**
     * vivo推送参数
     */
    public static String VIVO_PUSH_APP_SECRET_PARAM = "vivo_push_app_secret";//Vivo推送的appsecret

    public static String VIVO_PUSH_APP_KEY_PARAM = "vivo_push_app_key";//Vivo推送的appkey

    public static String VIVO_PUSH_APP_ID_PARAM = "vivo_push_app_id";//Vivo推送的appid

    /**
     * waitVivoPushRegister stores the reg ID from recievedVivoPushRegisterResult under this key.
     */
    protected static String VIVO_PUSH_REG_ID_PARAM = "vivo_push_reg_id";//Vivo推送回调函数返回到的regid参数

    /*==========================接收参数内容 begin========================*/
    //通知消息关键字
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION_MSG_ID = "notification_msg_id";
    public static final String NOTIFICATION_CONTENT_TITLE = "notification_content_title";
    public static final String NOTIFICATION_CONTENT_TEXT = "notification_content_text";
    public static final String NOTIFICATION_EXTRA = "notification_extra";
    public static final String CUSTOM_MSG_ID = "custom_msg_id";
    public static final String CUSTOM_MSG_EXTRA = "custom_msg_extra";
    public static final String CUSTOM_MSG_APP_PACKAGE_NAME = "package_name";
    /*==========================接收参数内容 end========================*/

    /**
     * class GPushChannelRomPushInfo  //rom push info separate by rom type
     */
    private static class GPushChannelRomPushInfo {
        /**
         * Compared with the rom type that initWithCloudConfig derives from Build.MANUFACTURER (1
         * to 5, or 0 for any other maker); it stays 0 when rom_id is absent from the JSON.
         */
        public int m_nRomID;//rom type
        public String m_strAppID;//app ID
        public String m_strAppKey;//app KEY
        public String m_strAppSecret;//app secret
        /**
         * Copied into the params only for rom type 4; the other rom types ignore it.
         */
        public String m_strServerSecret;//app server secret
    }

    /**
     * class GPushChannelRomsPushInfo  //push info separate by channel
     */
    private static class GPushChannelRomsPushInfo {
        public String m_strChannelID;//channel ID
        /**
         * Used as the map key in parseChannelsCloudConfig, and stays null when the JSON entry has
         * no package_name.
         */
        public String m_strPackageName; //package name
        public List<GPushChannelRomPushInfo> m_lstRomsPushInfos;//the rom push info from channel

        /**
         * Creating the list up front means the loop in initWithCloudConfig can iterate an entry
         * that had no gpush_infos without a null check.
         */
        public GPushChannelRomsPushInfo() {
            m_lstRomsPushInfos = new ArrayList<GPushChannelRomPushInfo>();
        }
    }

    /**
     * Set by init and copied into every GPushContextInfo, so the service can tell which app a
     * remote call comes from.
     */
    private static String m_strAppID = null; //app ID
    private static String m_strAppVersion = null; //app version

    public final static String CUSTOM_MSG_RECEIVED_RECEIVER_NAME = "gbase.gpush.android.intent.CUSTOM_MSG_RECEIVED";

    public final static String NOTIFICATION_RECEIVED_RECEIVER_NAME = "gbase.gpush.android.intent.NOTIFICATION_RECEIVED";

    public final static String NOTIFICATION_MONITOR_RECEIVER_ACTION_NAME = "android.intent.action.GPushNotificationMonitorReceiver";//如果开发者需要发送消息至Activity
    public final static String USER_CLICKED_NOTIFICATION_RECEIVER_NAME = "gbase.gpush.android.intent.USER_CLICKED_NOTIFICATION";

    /**
     * One shared connection object is used for every bindService call and for unbindService, which
     * needs the same instance that was bound.
     */
    private static final ServiceConnection m_pushServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // asInterface wraps the raw binder in the AIDL proxy. On success, the settings queued
            // before the connection are replayed at once, so nothing set before binding is lost.
            m_pushServiceBinder = IGPushService.Stub.asInterface(service);

            if (null != m_pushServiceBinder) {
                GPushBaseUtility.doPushServiceLogger("bind remote push service succeed.");
                effectivePushSettings();
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // With the binder cleared, every setter falls back to queuing its values in m_pushInfo
            // until a new connection arrives.
            m_pushServiceBinder = null;
        }
    };

    /*====================基本内容及全局变量 Begin=====================*/
    private static Context m_context = null;
    /**
     * Stays null until onServiceConnected runs. Each method copies it into a local before the null
     * check, so a disconnect in between cannot turn the later call into a null dereference.
     */
    private static IGPushService m_pushServiceBinder = null;  //远程服务连接器
    /**
     * Set only when a bindService call returns true; unRegisterPushService uses it so it only
     * unbinds after a successful bind.
     */
    private static boolean mShouldUnbind;
    /**
     * Holds settings made while unbound, the stop/resume state and the cached notification IDs;
     * effectivePushSettings reads it after connecting.
     */
    private static GPushContextPushInfo m_pushInfo = new GPushContextPushInfo();

    /**
     * Each pending flag means the matching values in m_pushInfo were stored while unbound.
     * effectivePushSettings replays them on connect and then clears the flag.
     */
    private static boolean m_bIsPushTimePending = false;
    private static boolean m_bIsMaxReservedNotificationsPending = false;
    private static boolean m_bIsSlienceTimePending = false;
    private static boolean m_bIsAliasAndTagsPending = false;
    private static boolean m_bIsComplexTagsPending = false;
    private static boolean m_bIsBasicBuilderPending = false;
    private static boolean m_bIsCustomBuilderPending = false;

    //*****************多平台推送配置参数 Beg******************
    private static boolean m_bIsAdaptCurrentRom = true;   //是否自适应当前平台的推送
    /*当前手机所属的rom类型：0无，1小米，2华为，3Flyme，4Oppo，5Vivo*/
    private static int m_nRomType = 0;

    /**
     * Written by the vendor callback and polled by waitHuaweiPushRequestToken on a background
     * thread. The flag ends the wait, while an empty token means no vendor params are added.
     */
    private static boolean m_bIsReceivedHuaweiPushDeviceToken = false;
    private static String m_strHuaweiPushDeviceToken = "";

    /**
     * Built by init, then used by startPushService and its retry thread; the wait methods replace
     * its vendor_pushs_params extra before the service is started.
     */
    private static Intent m_intentPushService = null;
    private static boolean m_bIsReceivedMiPushRegisterResult = false;
    /**
     * An empty string means no reg ID was received; waitMiPushRegister adds vendor params only
     * when it is non-empty.
     */
    private static String m_strMiPushRegID = "";

    //Flyme推送
    private static boolean m_bIsReceivedFlymePushRegisterResult = false;
    private static String m_strFlymePushID = "";

    //Oppo推送
    private static boolean m_bIsReceivedOppoPushRegisterResult = false;
    private static String m_strOppoPushRegID = "";

    //Vivo推送
    private static boolean m_bIsReceivedVivoPushRegisterResult = false;
    private static String m_strVivoPushRegID = "";

    /**
     * Only stored and returned here, through setForeGroundServiceBuilder and
     * getForeGroundServiceBuilder.
     */
    private static android.app.Notification.Builder m_foreGroundServiceBuilder = null;   //前台服务的消息Builder

    /**
     * . Unregister the app from the remote push service
     *
     * @param strAppID
     * @return 无返回
     */
    protected static void appUnregister(final String strAppID) {
        // Nothing is queued when unbound: the call is simply dropped.
        IGPushService pushServiceBinder = m_pushServiceBinder;
        if (null != pushServiceBinder) {
            try {
                pushServiceBinder.unregisterApp(strAppID);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /*************************************************************************

     * 检查应用的通知权限是否已开启

     * @param context 上下文

     *************************************************************************/

    public static boolean areNotificationsEnabled(Context context) {
        // From API 24 the platform answers directly through NotificationManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return notificationManager.areNotificationsEnabled();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 to 23 the answer comes from AppOpsManager's hidden checkOpNoThrow, reached
            // through reflection with the op code read from a static field.
            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
                Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
                // The field is static, so the object passed to get is ignored and only the field's
                // int value matters.
                int value = (int)opPostNotificationValue.get(Integer.class);
                int mode = (Integer)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg);
                // Any mode other than MODE_ALLOWED, for example MODE_IGNORED, counts as
                // notifications disabled.
                if (mode != AppOpsManager.MODE_ALLOWED) {
                    return false;
                }
            } catch (ClassNotFoundException | NoSuchMethodException | NoSuchFieldException
                    | InvocationTargetException | IllegalAccessException
                    | RuntimeException e) {
                // If any reflective step fails, notifications are treated as enabled, so no
                // permission dialog is shown.
                return true;
            }
        }
        // Below API 19 there is no way to check, so the result is always true.
        return true;
    }

    public static void checkNotificationEnable(Context context) {
        // Both init(Context, String) and initWithCloudConfig call this first, on the caller's
        // thread, before any service work starts.
        if (!areNotificationsEnabled(context))
        {
            requestNotifyPermission(context);
        }
    }

    /**
     * . 获取正在运行的推送Service包名，如没有则返回null
     * 判断已在运行的GPushService的版本，如其版本号小于当前版本，则停止旧服务
     *
     * @return 推送Service包名
     */
    private static String checkValidRunningPush(Context context) {
        // Returns the package whose running GPushService should be used, or null to mean "use the
        // caller's own". It may also stop an older or non-exported service in another package.
        if (null == context) {
            return null;
        }

        String strPushServicePackageName = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so a GPushService hosted in any
        // package can be found.
        List<ActivityManager.RunningServiceInfo> listRunningServices = manager.getRunningServices(Integer.MAX_VALUE);

        if (null != listRunningServices && !listRunningServices.isEmpty()) {
            for (ActivityManager.RunningServiceInfo runningServiceInfo : listRunningServices) {
                if (null == runningServiceInfo || null == runningServiceInfo.service) {
                    continue;
                }

                // The match is on class name only, so the same service class running inside any
                // other package is also a candidate.
                if (GPushService.class.getName().equals(runningServiceInfo.service.getClassName())) {
                    String strDebugInfo = "the push service is running now, ";

                    // A service already running in the calling package is used as is, without
                    // version or signature checks.
                    if (runningServiceInfo.service.getPackageName().equalsIgnoreCase(context.getPackageName())) {
                        strPushServicePackageName = context.getPackageName();
                        strDebugInfo += "and it is the current package push service.";
                    } else {
                        // A missing versionCode meta-data reads as 0, and a service that cannot be
                        // resolved reads as not exported. Either way the service falls into the
                        // stop branch below.
                        int nServiceVersionCode = getPushServiceVersionCode(context, runningServiceInfo.service);
                        boolean bServiceAttriExported = getServiceExportedAttri(context, new ComponentName(runningServiceInfo.service.getPackageName(), runningServiceInfo.service.getClassName()));

                        // Example: a foreign service with versionCode 320 (below 330), or one that
                        // is not exported, is stopped. The method returns null here, because any
                        // earlier accepted service would already have ended the loop, so
                        // getPushServicePackageName falls back to the caller's own package.
                        if (GPUSH_SDK_VERSION_CODE > nServiceVersionCode || !bServiceAttriExported) {
                            strDebugInfo += "its package name is: " + runningServiceInfo.service.getPackageName() + ", but and its version code is lower than current package. it will be stopped.";
                            GPushBaseUtility.doPushServiceLogger(strDebugInfo);

                            //先关闭旧的push service
                            Intent intent = new Intent(GPushInterface.GPUSH_SERVICE_ACTION_NAME);
                            intent.setPackage(runningServiceInfo.service.getPackageName());
                            context.stopService(intent);
                            return strPushServicePackageName;
                        } else if (!isSignatureMatched(context, runningServiceInfo.service.getPackageName())) {
                            strDebugInfo += "its package name is: " + runningServiceInfo.service.getPackageName() + ", but its signature differs from current package. it will not be used.";
                            GPushBaseUtility.doPushServiceLogger(strDebugInfo);
                            continue;
                        } else {
                            // A newer, exported, same-signature service in another package is
                            // shared instead of starting a second one.
                            strPushServicePackageName = runningServiceInfo.service.getPackageName();
                            strDebugInfo += "its package name is: " + strPushServicePackageName + ", and its version code is higher than current package.";
                        }
                    }

                    GPushBaseUtility.doPushServiceLogger(strDebugInfo);
                    // The first accepted GPushService ends the scan, so only one running service
                    // is ever chosen.
                    break;
                }
            }
        }

        return strPushServicePackageName;
    }

    /*************************************************************************

     * 提示打开通知权限窗口

     * @param context 上下文

     *************************************************************************/

    private static void requestNotifyPermission(final Context context) {
        // The dialog needs a context that can show windows; the confirm button opens the settings
        // screen and the cancel button only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("允许打开通知权限？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                di.dismiss();

                Intent intent = new Intent();
                // From API 26 the public notification-settings action and EXTRA_APP_PACKAGE are
                // used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On API 21 to 25 the same action string is used, with the package and uid
                    // passed as extras named app_package and app_uid.
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", context.getPackageName());
                    intent.putExtra("app_uid", context.getApplicationInfo().uid);
                } else {
                    // Below API 21 there is no notification settings page, so the general
                    // app-details screen for this package is opened.
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                }

                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a context that
                // is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        });

        builder.setNegativeButton("取消", null);
        builder.create().show();
    }

    public static void clearAllNotifications(Context context) {

        if (null == context) {
            return;
        }

        // With rom adaptation on, rom types 1 and 4 hand the call to their wrappers and types 2, 3
        // and 5 do nothing. Only type 0 reaches the local cancel and the service call.
        if (m_bIsAdaptCurrentRom) {
            if (1 == m_nRomType) {
                GPushMiPushClientWrap.clearAllNotifications(context);
                return;
            } else if (2 == m_nRomType) {
                return;
            } else if (3 == m_nRomType) {
                return;
            } else if (4 == m_nRomType) {
                GPushOppoPushClientWrap.clearNotifications();
                return;
            } else if (5 == m_nRomType) {
                return;
            }
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clear the notification in notification bar.
        if (null != notificationManager) {
            // cancelAll removes only this app's notifications from the status bar.
            notificationManager.cancelAll();
        }

        IGPushService pushServiceBinder = m_pushServiceBinder;

        if (null != pushServiceBinder && null != context) {
            try {
                // The service is told to clear its own record of shown notifications as well.
                pushServiceBinder.clearAllNotifications(generateGPushContextInfo(context));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        else
        {
            // While unbound, the locally cached notification IDs in m_pushInfo are dropped
            // instead.
            m_pushInfo.m_listNotificationIDs.clear();
        }
    }

    /**
     * . clear the notification by id
     *
     * @param context
     * @param nNotificationId
     * @return 无返回
     */
    public static void clearNotificationById(Context context, int nNotificationId) {

        if (null == context) {
            return;
        }

        // Only rom types 1 to 3 return early here; types 4 and 5 still cancel locally and notify
        // the service, unlike clearAllNotifications.
        if (m_bIsAdaptCurrentRom) {
            if (1 == m_nRomType) {
                GPushMiPushClientWrap.clearNotificationById(context, nNotificationId);
                return;
            } else if (2 == m_nRomType) {
                return;
            } else if (3 == m_nRomType) {
                return;
            }
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clear the notification in notification bar.
        if (null != notificationManager) {
            notificationManager.cancel(nNotificationId);
        }

        IGPushService pushServiceBinder = m_pushServiceBinder;

        if (null != pushServiceBinder && null != context) {
            try {
                pushServiceBinder.clearNotificationById(generateGPushContextInfo(context), nNotificationId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * . Effective push settings.
     *
     * @return 无返回
     */
    private static void effectivePushSettings() {
        // Runs from onServiceConnected with the binder now set. Each setter it calls therefore
        // forwards to the service, or to a vendor wrapper, instead of queuing again.
        Iterator<Map.Entry<Integer, GPushCustomNotificationBuilder>> iter = null;
        Map.Entry<Integer, GPushCustomNotificationBuilder> entry = null;

        //停止或恢复推送
        if (m_pushInfo.m_bIsPushStoped) {
            stopPush(m_context);
        } else {
            resumePush(m_context);
        }

        //设置别名和标签
        if (m_bIsAliasAndTagsPending) {
            // The raw tag set is stored while queued; filtering by filterValidTags happens inside
            // this replayed call.
            setAliasAndTags(m_context, m_pushInfo.m_strAlias, m_pushInfo.m_setTags);
            m_bIsAliasAndTagsPending = false;
        }

        //设置复合标签
        if (m_bIsComplexTagsPending) {
            setComplexTags(m_context, m_pushInfo.m_complexTagsJsonArray);
            m_bIsComplexTagsPending = false;
        }

        //设置推送的时间
        if (m_bIsPushTimePending) {
            setPushTime(m_context, m_pushInfo.m_setPushDays, m_pushInfo.m_nPushStartHour, m_pushInfo.m_nPushEndHour);
            m_bIsPushTimePending = false;
        }

        //设置最大保留的消息条数
        if (m_bIsMaxReservedNotificationsPending) {
            setLatestNotificationNumber(m_context, m_pushInfo.m_nMaxReservedNotifications);
            m_bIsMaxReservedNotificationsPending = false;
        }

        //设置静默时间
        if (m_bIsSlienceTimePending) {
            setSilenceTime(m_context, m_pushInfo.m_nSlienceTimeStartHour, m_pushInfo.m_nSlienceTimeStartMinute,
                    m_pushInfo.m_nSlienceTimeEndHour, m_pushInfo.m_nSlienceTimeEndMinute);
            m_bIsSlienceTimePending = false;
        }

        // setBasicNotificationBuilder returns without doing anything when rom adaptation is on and
        // the rom type is non-zero, but the flag is still cleared here.
        if (m_bIsBasicBuilderPending) {
            setBasicNotificationBuilder(m_context, m_pushInfo.m_basicBuilder);
            m_bIsBasicBuilderPending = false;
        }

        if (m_bIsCustomBuilderPending) {
            //设置自定义的消息样式类
            iter = m_pushInfo.m_mapCustomBuilder.entrySet().iterator();
            while (iter.hasNext()) {
                entry = iter.next();
                setCustomNotificationBuilder(m_context, entry.getKey(), entry.getValue());
            }

            m_bIsCustomBuilderPending = false;
        }

    }

    /**
     * . filter the all valid Tags string which can be enable on the server side
     *
     * @param setTags
     * @return 有效标签集合
     */
    public static Set<String> filterValidTags(Set<String> setTags) {
        // Returns null for null input; otherwise returns a new set with only the tags that pass
        // isTagValid. Example: {"news_1", "a-b"} gives {"news_1"}.
        if (null == setTags) {
            return null;
        }

        String strTagTmp;
        Set<String> setValidTags = new HashSet<String>();
        Iterator<String> iter = setTags.iterator();
        while (iter.hasNext()) {
            strTagTmp = iter.next();

            if (isTagValid(strTagTmp)) {
                setValidTags.add(strTagTmp);
            }
        }

        return setValidTags;
    }

    /**
     * . generate the GPush context information
     *
     * @param context
     * @return GPush context information
     */
    private static GPushContextInfo generateGPushContextInfo(Context context) {
        // A null context yields a GPushContextInfo with no fields set.
        GPushContextInfo contextInfo = new GPushContextInfo();

        if (null != context) {
            contextInfo.m_strPackageName = context.getPackageName();
            // The class name of the passed context object (an Activity or Application subclass,
            // for example) is sent, not a fixed name.
            contextInfo.m_strClassName = context.getClass().getName();
            contextInfo.m_strAppID = m_strAppID;
            contextInfo.m_strAppVersion = m_strAppVersion;
        }

        return contextInfo;
    }

    /**
     * . Gets the android id.
     *
     * @param context
     * @return android id
     */
    public static String getAndroidID(Context context) {
        return GPushDeviceInfoMgr.getAndroidID(context);
    }

    public static Context getContext() {
        return m_context;
    }

    /**
     * . Gets the device id.
     *
     * @param context
     * @return device id
     */
    public static String getDeviceID(Context context) {
        return GPushDeviceInfoMgr.getDeviceID(context);
    }

    /*************************************************************************

     * 获取标识当前服务为前台服务的通知消息Builder

     * @return Notification.Builder 返回值

     *************************************************************************/

    public static android.app.Notification.Builder getForeGroundServiceBuilder()
    {
        return m_foreGroundServiceBuilder;
    }

    /**
     * . Gets the imei.
     *
     * @param context
     * @return imei
     */
    public static String getImei(Context context) {
        return GPushDeviceInfoMgr.getImei(context);
    }

    /**
     * Defaults to the caller's own package and switches only when checkValidRunningPush accepts a
     * service running elsewhere; that check may stop an older foreign service as a side effect.
     */
    protected static String getPushServicePackageName(Context context) {
        if (null == context) {
            return null;
        }

        String strPushServicePackageName = context.getPackageName();
        String strRunningPushPackageName = checkValidRunningPush(context);

        if (null != strRunningPushPackageName && !strRunningPushPackageName.isEmpty()) {
            strPushServicePackageName = strRunningPushPackageName;
        }

        return strPushServicePackageName;
    }

    /**
     * Reads the versionCode integer from the service's meta-data. It returns 0 when the context,
     * the meta-data or the component is missing, which makes such a service count as older than
     * GPUSH_SDK_VERSION_CODE.
     */
    private static int getPushServiceVersionCode(Context context, ComponentName componentName) {
        if (null == context) {
            return 0;
        }

        int nServiceVersionCode = 0;
        PackageManager packageManager = context.getPackageManager();

        if (null != packageManager) {
            try {
                ServiceInfo serviceInfo = packageManager.getServiceInfo(componentName, PackageManager.GET_META_DATA);

                if (null != serviceInfo && null != serviceInfo.metaData) {
                    nServiceVersionCode = serviceInfo.metaData.getInt("versionCode");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return nServiceVersionCode;
    }

    private static boolean isSignatureMatched(Context context, String strPackageName) {
        PackageManager packageManager = context.getPackageManager();
        // True only when both packages report PackageManager.SIGNATURE_MATCH; a null package name
        // gives false.
        return null != packageManager && null != strPackageName
                && PackageManager.SIGNATURE_MATCH == packageManager.checkSignatures(context.getPackageName(), strPackageName);
    }

    /**
     * Returns the exported flag from the manifest. A component that cannot be resolved gives
     * false, which checkValidRunningPush treats the same as an outdated service.
     */
    private static boolean getServiceExportedAttri(Context context, ComponentName componentName) {
        if (null == context) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();

        if (null != packageManager) {
            try {
                ServiceInfo serviceInfo = packageManager.getServiceInfo(componentName, 0);

                if (null != serviceInfo) {
                    return serviceInfo.exported;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * . init push service and the rom push service.
     *
     * @param intentPushService the current push service
     * @return 无返回
     */
    private static void handleVendorPushInit(Intent intentPushService) {
        // The waiting runs on its own thread so the polling loops in the wait methods do not block
        // the caller of init.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GPushBaseUtility.doPushServiceLogger("waiting rom push register, type: " + m_nRomType);

                try {
                    // The one-second head start gives the vendor client time to call back before
                    // polling begins.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Each wait method may replace the vendor_pushs_params extra of
                // m_intentPushService, so the service must be started only after it returns.
                if (1 == m_nRomType) {
                    waitMiPushRegister();
                } else if (2 == m_nRomType) {
                    waitHuaweiPushRequestToken();
                } else if (3 == m_nRomType) {
                    waitFlymePushRegister();
                } else if (4 == m_nRomType) {
                    waitOppoPushRegister();
                } else if (5 == m_nRomType) {
                    waitVivoPushRegister();
                }

                // The service is started even when the wait timed out; it then receives whatever
                // extra init stored.
                startPushService();
            }
        }).start();
    }

    /**
     * . init the push service
     *
     * @param context the current context
     * @param strAppID the current app ID
     * @return 无返回
     */
    public static void init(Context context, String strAppID)
    {
        // Passes null vendor params, so the three-argument init always takes the plain service
        // path.
        checkNotificationEnable(context);

        init(context, strAppID, null);
    }

    /**
     * . init the push service
     *
     * @param context the current context
     * @param strAppID the current app ID
     * @param vendorPushsParams 多平台推送参数，key为推送参数名，Value为该参数的值
     * @return 无返回
     *************************************************************************/

    public static void init(Context context, String strAppID, Map<String, String> vendorPushsParams) {
        GPushBaseUtility.doPushServiceLogger("into init, current sdk version is:" + GPUSH_SDK_VERSION_NAME);
        // The context is kept for the whole process and used later by the connection callback, the
        // retry thread and the wait methods.
        m_context = context;
        boolean hasPushParams = false;

        // The rom type is read before the null-context check, so it is set even when init fails;
        // the setters branch on it.
        m_nRomType = GPushDeviceInfoMgr.getROMType();

        if (null == m_context) {
            GPushBaseUtility.doPushServiceLogger("context is not valid, init failed");
            return;
        }

        // 未配置参数的时候，表示不适配，则进入默认的推送service流程
        if (null != vendorPushsParams && vendorPushsParams.size() != 0) {
            hasPushParams = true;
        }

        Intent intentPushService = new Intent(GPushInterface.GPUSH_SERVICE_ACTION_NAME);
        // The chosen package may belong to another app whose newer, same-signature GPushService is
        // already running.
        String strPushServicePackageName = getPushServicePackageName(m_context);
        intentPushService.setPackage(strPushServicePackageName);
        intentPushService.putExtra("packagename", context.getPackageName());
        intentPushService.putExtra("classname", context.getClass().getName());
        intentPushService.putExtra("appid", strAppID);
        String strAppVersion = GPushBaseUtility.getAppVersion(context);    //获取当前应用的版本
        intentPushService.putExtra("appversion", strAppVersion);
        m_strAppID = strAppID;
        m_strAppVersion = strAppVersion;
        // These fields must be set before startPushService or any wait method runs, because they
        // read them instead of taking parameters.
        m_intentPushService = intentPushService;

        if (m_bIsAdaptCurrentRom && hasPushParams)  //自适应rom 则使用rom推送
        {   //Rom推送
            GPushBaseUtility.doPushServiceLogger("auto adapt current rom, params: " + hasPushParams);

            //小米推送
            if (1 == m_nRomType)
            {
                String strMiPushAppID = vendorPushsParams.get(MI_PUSH_APP_ID_PARAM);
                String strMiPushAppKey = vendorPushsParams.get(MI_PUSH_APP_KEY_PARAM);

                //当前应用的小米rom推送的参数有效，则自适应
                if (null != strMiPushAppID && !TextUtils.isEmpty(strMiPushAppID)
                        && null != strMiPushAppKey && !TextUtils.isEmpty(strMiPushAppKey))
                {
                    GPushMiPushClientWrap.init(m_context, strMiPushAppID, strMiPushAppKey);

                    // also store the mi push param to intent, in order to transport to GPushService processor.
                    intentPushService.putExtra("vendor_pushs_params", (Serializable) vendorPushsParams);
                    handleVendorPushInit(intentPushService);
                    return;
                }
            }
            //华为推送
            else if (2 == m_nRomType)
            {
                String strHuaweiAppID = vendorPushsParams.get(HUAWEI_PUSH_APP_ID_PARAM);
                String strAppSecret = vendorPushsParams.get(HUAWEI_PUSH_APP_SECRET_PARAM);

                //当前应用的华为rom推送的参数有效，则自适应
                if (!TextUtils.isEmpty(strHuaweiAppID) && !TextUtils.isEmpty(strAppSecret))
                {
                    // read huawei push appid from hms config, if can read, it will update the captioned huawei push appid.
                    strHuaweiAppID = GPushHuaweiPushManagerWrap.getHmsAppId(m_context);

                    if (!TextUtils.isEmpty(strHuaweiAppID)) {
                        vendorPushsParams.put(HUAWEI_PUSH_APP_ID_PARAM, strHuaweiAppID);
                    }

                    // The token arrives later through receivedHuaweiPushDeviceToken, which
                    // waitHuaweiPushRequestToken polls.
                    GPushHuaweiPushManagerWrap.init(m_context);

                    // also store the huawei push param to intent, in order to transport to GPushService processor.
                    intentPushService.putExtra("vendor_pushs_params", (Serializable) vendorPushsParams);
                    handleVendorPushInit(intentPushService);
                    return;
                }
            }
            //Flyme推送
            else if (3 == m_nRomType)
            {
                String strFlymeAppID = vendorPushsParams.get(FLYME_PUSH_APP_ID_PARAM);
                String strAppKey = vendorPushsParams.get(FLYME_PUSH_APP_KEY_PARAM);

                //当前应用的Flyme rom推送的参数有效，则自适应
                if (null != strFlymeAppID && !TextUtils.isEmpty(strFlymeAppID)
                        && null != strAppKey && !TextUtils.isEmpty(strAppKey))
                {
                    GPushFlymePushManagerWrap.init(m_context, strFlymeAppID, strAppKey);

                    // also store the Flyme push param to intent, in order to transport to GPushService processor.
                    intentPushService.putExtra("vendor_pushs_params", (Serializable) vendorPushsParams);
                    handleVendorPushInit(intentPushService);
                    return;
                }
            }
            //Oppo推送
            else if (4 == m_nRomType)
            {
                String strAppKey = vendorPushsParams.get(OPPO_PUSH_APP_KEY_PARAM);
                String strAppSecret = vendorPushsParams.get(OPPO_PUSH_APP_SECRET_PARAM);

                //当前应用的oppo rom推送的参数有效，则自适应
                if (!TextUtils.isEmpty(strAppKey) && !TextUtils.isEmpty(strAppSecret))
                {
                    GPushOppoPushClientWrap.init(m_context, strAppKey, strAppSecret);

                    // also store the oppo push param to intent, in order to transport to GPushService processor.
                    intentPushService.putExtra("vendor_pushs_params", (Serializable) vendorPushsParams);
                    handleVendorPushInit(intentPushService);
                    return ;
                }
            }
            //Vivo推送
            else if (5 == m_nRomType) {
                try {
                    // The vendor client is checked by class presence rather than by params;
                    // without the class the plain service starts immediately.
                    Class.forName("com.vivo.push.PushClient");
                } catch (ClassNotFoundException e) {
                    startPushService();
                    return;
                }

                // No param values are checked for rom type 5; any non-empty map reaches this
                // point.
                GPushVivoPushClientWrap.init(m_context);

                // also store the vivo push param to intent, in order to transport to GPushService processor.
                intentPushService.putExtra("vendor_pushs_params", (Serializable) vendorPushsParams);
                handleVendorPushInit(intentPushService);
                return ;
            }
        }

        // Reached when rom adaptation is off, no params were given, or the current rom type's
        // params were incomplete.
        startPushService();
    }

    /**
     * . init the multi push service with the cloud config
     *
     * @param context the current context
     * @param strAppID the current app ID
     * @param strRomPushCloudConfigUrl the cloud config, which is a JSON file
     * @return 无返回
     *************************************************************************/

    public static void initWithCloudConfig(final Context context, final String strAppID, final String strRomPushCloudConfigUrl)
    {
        // The permission check runs on the caller's thread; the download, parsing and init all run
        // on the new thread.
        checkNotificationEnable(context);

        GPushBaseUtility.doPushServiceLogger("into initWithCloudConfig.the appid is:" + strAppID + ", the url is:" + strRomPushCloudConfigUrl);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> vendorPushsParams = new HashMap<>();//用于存放参数
                // 第一步：请求配置
                String strPushChannelConfig = GPushBaseUtility.downloadTxtFile(strRomPushCloudConfigUrl);
                // A failed or empty download still calls init, with an empty map, which leads to
                // the plain service path.
                if (null == strPushChannelConfig || TextUtils.isEmpty(strPushChannelConfig)) {
                    GPushBaseUtility.doPushServiceLogger("request the rom push config file failed.");
                    init(context, strAppID, vendorPushsParams);
                    return;
                }

                // 第二步：解析配置
                Map<String, GPushChannelRomsPushInfo> mapChannelRomPushServices = parseChannelsCloudConfig(strPushChannelConfig);

                // 第三步：读取当前应用的包名，获取对应的rom类型和配置，并自动适配
                String strCurPackage = context.getPackageName();
                // Only the entry whose package_name equals this app's package is used; any other
                // package falls back to the plain service.
                if (null == strCurPackage || TextUtils.isEmpty(strCurPackage) || !mapChannelRomPushServices.containsKey(strCurPackage)) {
                    init(context, strAppID, vendorPushsParams);
                    return;
                }

                GPushChannelRomsPushInfo channelRomsPushInfo = mapChannelRomPushServices.get(strCurPackage);
                int nRomType = 0;
                // This rom type comes from Build.MANUFACTURER and is independent of the m_nRomType
                // that init sets later. Example: "Xiaomi" matches "xiaomi" case-insensitively and
                // gives 1.
                String strManufacturer = Build.MANUFACTURER;
                if ("xiaomi".equalsIgnoreCase(strManufacturer)) {
                    nRomType = 1;
                } else if ("huawei".equalsIgnoreCase(strManufacturer)) {
                    nRomType = 2;
                } else if ("meizu".equalsIgnoreCase(strManufacturer)) {
                    nRomType = 3;
                } else if ("oppo".equalsIgnoreCase(strManufacturer)) {
                    nRomType = 4;
                } else if ("vivo".equalsIgnoreCase(strManufacturer)) {
                    nRomType = 5;
                }

                // 如果包名对应的当前渠道下有与当前rom手机对应的push配置，则对该push服务进行初始化
                for (GPushChannelRomPushInfo channelRomPushInfo : channelRomsPushInfo.m_lstRomsPushInfos) {
                    // When several entries share the same rom_id, the later ones overwrite the
                    // earlier ones' keys in the map.
                    if (channelRomPushInfo.m_nRomID != nRomType) {
                        continue;
                    }
                    if (1 == nRomType) {
                        GPushBaseUtility.doPushServiceLogger("the mi rom push info is: appid:" + channelRomPushInfo.m_strAppID + ", appkey is:" + channelRomPushInfo.m_strAppKey);
                        vendorPushsParams.put(MI_PUSH_APP_ID_PARAM, channelRomPushInfo.m_strAppID);
                        vendorPushsParams.put(MI_PUSH_APP_KEY_PARAM, channelRomPushInfo.m_strAppKey);
                        vendorPushsParams.put(MI_PUSH_APP_SECRET_PARAM, channelRomPushInfo.m_strAppSecret);
                    } else if (2 == nRomType) {
                        GPushBaseUtility.doPushServiceLogger("the huawei rom push info is: appid:" + channelRomPushInfo.m_strAppID);
                        vendorPushsParams.put(HUAWEI_PUSH_APP_ID_PARAM, channelRomPushInfo.m_strAppID);
                        vendorPushsParams.put(HUAWEI_PUSH_APP_SECRET_PARAM, channelRomPushInfo.m_strAppSecret);
                    } else if (3 == nRomType) {
                        GPushBaseUtility.doPushServiceLogger("the meizu rom push info is: appid:" + channelRomPushInfo.m_strAppID + ", appkey is:" + channelRomPushInfo.m_strAppKey);
                        vendorPushsParams.put(FLYME_PUSH_APP_ID_PARAM, channelRomPushInfo.m_strAppID);
                        vendorPushsParams.put(FLYME_PUSH_APP_KEY_PARAM, channelRomPushInfo.m_strAppKey);
                        vendorPushsParams.put(FLYME_PUSH_APP_SECRET_PARAM, channelRomPushInfo.m_strAppSecret);
                    } else if (4 == nRomType) {
                        GPushBaseUtility.doPushServiceLogger("the oppo rom push info is: appid:" + channelRomPushInfo.m_strAppID + ", appkey is:" + channelRomPushInfo.m_strAppKey);
                        vendorPushsParams.put(OPPO_PUSH_APP_ID_PARAM, channelRomPushInfo.m_strAppID);
                        vendorPushsParams.put(OPPO_PUSH_APP_KEY_PARAM, channelRomPushInfo.m_strAppKey);
                        vendorPushsParams.put(OPPO_PUSH_APP_SECRET_PARAM, channelRomPushInfo.m_strAppSecret);
                        vendorPushsParams.put(OPPO_PUSH_APP_SERVER_SECRET_PARAM, channelRomPushInfo.m_strServerSecret);
                    }else if (5 == nRomType) {
                        GPushBaseUtility.doPushServiceLogger("the vivo rom push info is: appid:" + channelRomPushInfo.m_strAppID + ", appkey is:" + channelRomPushInfo.m_strAppKey);
                        vendorPushsParams.put(VIVO_PUSH_APP_ID_PARAM, channelRomPushInfo.m_strAppID);
                        vendorPushsParams.put(VIVO_PUSH_APP_KEY_PARAM, channelRomPushInfo.m_strAppKey);
                        vendorPushsParams.put(VIVO_PUSH_APP_SECRET_PARAM, channelRomPushInfo.m_strAppSecret);
                    }
                }
                // init re-checks that the params for m_nRomType are complete, so a config entry
                // without an app key still ends in the plain service path.
                init(context, strAppID, vendorPushsParams);
            }
        }).start();
    }

    /**
     * 检查当前应用是否处于前台
     * @param context 上下文
     * @return 返回true 表示可以启动服务 返回false 表示应用不在前台
     */
    private static boolean isEnableBackgroundService(Context context) {
        // 注 android8.0 起后台无法直接启动服务，需要在应用前台时运作
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            return true;
            // 8.0系统以下无需过滤
        }

        boolean isEnableService = false;

        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
                // On API 26 and up, the service is started only if a process in the
                // IMPORTANCE_FOREGROUND state lists this package. Otherwise startPushService
                // returns and does not retry.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    String[] pkgList = processInfo.pkgList;
                    for (String pkg : pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            isEnableService = true;
                            break;
                        }
                    }
                }
            }
            if (!isEnableService) {
                GPushBaseUtility.doPushServiceLogger(" not enable backgroundService!");

                return false;
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null process list, is treated as allowed, so the start is
            // attempted.
            return true;
        }
    }

    public static boolean isPushStopped(Context context) {
        // Rom types 1, 4 and 5 answer from their wrappers; every other case asks the service, and
        // the answer is false while unbound.
        if (m_bIsAdaptCurrentRom) {
            if (1 == m_nRomType) {
                return GPushMiPushClientWrap.isPushStopped(context);
            } else if (4 == m_nRomType) {
                return GPushOppoPushClientWrap.isPushStopped();
            } else if (5 == m_nRomType) {
                return GPushVivoPushClientWrap.isPushStopped();
            }
        }

        //远程服务连接器
        IGPushService pushServiceBinder = m_pushServiceBinder;
        if (null != pushServiceBinder && null != context) {
            try {
                return pushServiceBinder.isPushStopped(generateGPushContextInfo(context));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * . Judge if the input Tag is valid in the server side
     *
     * @param strTagTmp
     * @return 是否有效
     */
    private static boolean isTagValid(String strTagTmp) {
        // Every character must be a letter, a Chinese character, a digit or an underscore. An
        // empty string passes, because the loop never runs.
        char chTmp;
        for (int i = 0; i < strTagTmp.length(); ++i) {
            chTmp = strTagTmp.charAt(i);
            //only alphabet, Chinese character, digit and underline are supported
            if (GPushBaseUtility.isAlpha(chTmp) || GPushBaseUtility.isChineseChar(chTmp)
                    || GPushBaseUtility.isDigit(chTmp) || '_' == chTmp) {
                continue;
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * parse the cloud config, which was a JSON file
     *
     * @param strJsonCloudConfig the JSON file string
     * @return 包名到渠道推送信息的映射
     */
    private static Map<String, GPushChannelRomsPushInfo> parseChannelsCloudConfig(String strJsonCloudConfig) {
        // Expected shape: channels_gpush_infos is an array of objects with channel_id,
        // package_name and gpush_infos. Each gpush_infos entry has rom_id, app_id, app_key,
        // app_secret and server_secret.
        Map<String, GPushChannelRomsPushInfo> mapChannelRomsPushInfo = new HashMap<String, GPushChannelRomsPushInfo>();

        try {
            // 创建JSONObject对象
            JSONObject jsonObj = new JSONObject(strJsonCloudConfig);

            // 如果channels_gpush_infos节点存在，则继续遍历
            if (!jsonObj.isNull("channels_gpush_infos")) {
                Object objContext = jsonObj.get("channels_gpush_infos");
                if (objContext instanceof JSONArray) {
                    JSONArray arrayObj = (JSONArray)objContext;

                    for (int i = 0; i < arrayObj.length(); ++i) {
                        {        //解析推送渠道信息
                            GPushChannelRomsPushInfo channelRomsPushInfo = new GPushChannelRomsPushInfo();
                            JSONObject childObj = arrayObj.getJSONObject(i);

                            // isNull is true both for a missing key and for a JSON null, so either
                            // leaves the field at its default.
                            if (!childObj.isNull("channel_id")) {
                                channelRomsPushInfo.m_strChannelID = childObj.getString("channel_id");
                            }

                            if (!childObj.isNull("package_name")) {
                                channelRomsPushInfo.m_strPackageName = childObj.getString("package_name");
                            }

                            //解析某个渠道下的rom推送信息
                            if (!childObj.isNull("gpush_infos")) {      //解析推送相关的信息
                                Object objRoms = childObj.get("gpush_infos");
                                if (objRoms instanceof JSONArray) {
                                    JSONArray arrayRoms = (JSONArray)objRoms;
                                    for (int j = 0; j < arrayRoms.length(); ++j) {
                                        // getJSONObject throws when an element is not an object.
                                        // The catch below then ends the parse and keeps only the
                                        // entries already put into the map.
                                        JSONObject romObj = arrayRoms.getJSONObject(j);
                                        GPushChannelRomPushInfo romPushInfo = new GPushChannelRomPushInfo();

                                        if (!romObj.isNull("rom_id")) {
                                            romPushInfo.m_nRomID = romObj.getInt("rom_id");
                                        }

                                        if (!romObj.isNull("app_id")) {
                                            romPushInfo.m_strAppID = romObj.getString("app_id");
                                        }

                                        if (!romObj.isNull("app_key")) {
                                            romPushInfo.m_strAppKey = romObj.getString("app_key");
                                        }

                                        if (!romObj.isNull("app_secret")) {
                                            romPushInfo.m_strAppSecret = romObj.getString("app_secret");
                                        }

                                        if (!romObj.isNull("server_secret")) {
                                            romPushInfo.m_strServerSecret = romObj.getString("server_secret");
                                        }

                                        channelRomsPushInfo.m_lstRomsPushInfos.add(romPushInfo);
                                    }
                                }
                            }

                            // Duplicate package names replace the earlier channel entry, and an
                            // entry without package_name is stored under a null key.
                            mapChannelRomsPushInfo.put(channelRomsPushInfo.m_strPackageName, channelRomsPushInfo);
                        }
                    }
                }
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

        return mapChannelRomsPushInfo;
    }

    /**
     * . receive the register result from Huawei push
     *
     * @param strHuaweiPushDeviceToken the device token if register successfully
     * @return 无返回
     */
    protected static void receivedHuaweiPushDeviceToken(String strHuaweiPushDeviceToken) {
        // Called from the vendor receiver; setting the flag ends the wait loop, and an empty token
        // causes no vendor params to be added.
        m_bIsReceivedHuaweiPushDeviceToken = true;
        m_strHuaweiPushDeviceToken = strHuaweiPushDeviceToken;
    }

    /**
     * . receive the register result from Flyme push
     *
     * @param strRegID the reg ID if register successfully
     * @return 无返回
     */
    protected static void recievedFlymePushRegisterResult(String strRegID) {
        // Setting the flag ends the loop in waitFlymePushRegister; an empty ID leaves the extra as
        // init stored it.
        m_bIsReceivedFlymePushRegisterResult = true;
        m_strFlymePushID = strRegID;
    }

    /**
     * . receive the register result from MI push
     *
     * @param strRegID the reg ID if register successfully
     * @return 无返回
     */
    protected static void recievedMiPushRegisterResult(String strRegID) {
        // Setting the flag ends the loop in waitMiPushRegister; an empty reg ID leaves the extra
        // as init stored it.
        m_bIsReceivedMiPushRegisterResult = true;
        m_strMiPushRegID = strRegID;
    }

    /**
     * . receive the register result from Oppo push
     *
     * @param strRegID the reg ID if register successfully
     * @return 无返回
     */
    protected static void recievedOppoPushRegisterResult(String strRegID) {
        // Setting the flag ends the loop in waitOppoPushRegister; an empty reg ID leaves the extra
        // as init stored it.
        m_bIsReceivedOppoPushRegisterResult = true;
        m_strOppoPushRegID = strRegID;
    }

    /**
     * . receive the register result from vivo push
     *
     * @param strRegID the reg ID if register successfully
     * @return 无返回
     */
    protected static void recievedVivoPushRegisterResult(String strRegID) {
        // Setting the flag ends the loop in waitVivoPushRegister; an empty reg ID leaves the extra
        // as init stored it.
        m_bIsReceivedVivoPushRegisterResult = true;
        m_strVivoPushRegID = strRegID;
    }

    /**
     * . resume the push capability
     *
     * @param context
     * @return 无返回
     */
    public static void resumePush(Context context) {
        // The state is recorded first, so it is replayed on the next connect even when a vendor
        // wrapper handles the call below.
        m_pushInfo.m_bIsPushStoped = false;

        if (m_bIsAdaptCurrentRom) {
            // Rom types 1, 4 and 5 resume through their wrappers only; the other types go to the
            // service, and the call does nothing while unbound apart from the recorded state.
            if (1 == m_nRomType) {
                GPushMiPushClientWrap.resumePush(context);
                return;
            } else if (4 == m_nRomType) {
                GPushOppoPushClientWrap.resumePush();
                return;
            } else if (5 == m_nRomType) {
                GPushVivoPushClientWrap.resumePush(context);
                return;
            }
        }

        //远程服务连接器
        IGPushService pushServiceBinder = m_pushServiceBinder;
        if (null != pushServiceBinder && null != context) {
            try {
                pushServiceBinder.resumePush(generateGPushContextInfo(context));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * . 是否自适应当前手机的ROM类型
     *
     * @param bIsAdaptCurrentRom
     * @return
     */
    public static void setAdaptCurrentRom(boolean bIsAdaptCurrentRom) {
        // init reads this flag to choose the vendor path, and every setter reads it as well, so it
        // must be set before init to affect registration.
        m_bIsAdaptCurrentRom = bIsAdaptCurrentRom;
    }

    public static void setAliasAndTagArray(Context context, String strAlias, String[] strTagArray) {
        // Duplicate array entries collapse into one element of the set before filtering.
        setAliasAndTags(context, strAlias, new HashSet<String>(Arrays.asList(strTagArray)));
    }

    /**
     * set the alias and tags
     *
     * @param context   Context
     * @param strAlias the alias of current device
     * @param setTags  the tags of current device
     * @return 无返回
     */

    public static void setAliasAndTags(Context context, String strAlias, Set<String> setTags) {
        // Rom types 1 and 3 also pass the values to their wrappers. These branches do not return,
        // so the service still receives the alias and tags.
        if (m_bIsAdaptCurrentRom) {
            if (1 == m_nRomType) {
                GPushMiPushClientWrap.setAliasAndTags(context, strAlias, setTags);
            } else if (3 == m_nRomType) {
                GPushFlymePushManagerWrap.setAliasAndTags(context, strAlias, setTags);
            }
        }

        //远程服务连接器
        IGPushService pushServiceBinder = m_pushServiceBinder;
        if (null != pushServiceBinder && null != context) {
            List<String> listTags = null;

            // A null set is sent as a null list and an empty set as an empty list. Otherwise only
            // valid, non-empty tags are sent, or null if none remain. Example: {"vip", "a b", ""}
            // gives ["vip"].
            if (null != setTags) {
                if (0 == setTags.size()) {
                    listTags = new ArrayList<String>();
                } else {
                    //filter valid tags
                    Set<String> setValidTags = filterValidTags(setTags);

                    for (String strTag : setValidTags) {
                        if (null != setTags && !strTag.isEmpty()) {
                            if (null == listTags) {
                                listTags = new ArrayList<String>();
                            }

                            listTags.add(strTag);
                        }
                    }
                }
            }

            try {
                pushServiceBinder.setAliasAndTags(generateGPushContextInfo(context), strAlias, listTags);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        } else {
            // While unbound, the unfiltered set is stored; filtering happens when
            // effectivePushSettings replays this call.
            m_pushInfo.m_strAlias = strAlias;
            m_pushInfo.m_setTags = setTags;
            m_bIsAliasAndTagsPending = true;
        }

    }

    public static void setBasicNotificationBuilder(Context context, int nDefaultFlags, int nNotificationFlags, String strStatusBarIconName) {
        int nStatusBarIcon = 0;

        try {
            // The icon is looked up by name among this package's drawables. getIdentifier returns
            // 0 for an unknown name, and the builder then keeps its own default icon.
            nStatusBarIcon = context.getResources().getIdentifier(strStatusBarIconName, "drawable", context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }

        GPushBasicNotificationBuilder basicNotificationBuilder = new GPushBasicNotificationBuilder();
        basicNotificationBuilder.setNotificationDefaults(nDefaultFlags);
        basicNotificationBuilder.setNotificationFlags(nNotificationFlags);

        if (nStatusBarIcon > 0) {
            basicNotificationBuilder.setStatusbarIcon(nStatusBarIcon);
        }

        setBasicNotificationBuilder(context, basicNotificationBuilder);
    }

    /**
     * . Sets the basic notification builder.
     *
     * @param context
     * @param basicNotificationBuilder
     * @return 无返回
     */
    public static void setBasicNotificationBuilder(Context context, GPushBasicNotificationBuilder basicNotificationBuilder) {
        // With rom adaptation on and a known rom type, the builder is dropped without queuing.
        // m_nRomType is 0 before init runs, so an early call is still queued.
        if (m_bIsAdaptCurrentRom && m_nRomType != 0) {
            return;
        }

        //远程服务连接器
        IGPushService pushServiceBinder = m_pushServiceBinder;
        if (null != pushServiceBinder && null != context) {
            try {
                pushServiceBinder.setBasicNotificationBuilder(generateGPushContextInfo(context), basicNotificationBuilder);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            m_pushInfo.m_basicBuilder = basicNotificationBuilder;
            m_bIsBasicBuilderPending = true;
        }
    }

    /**
     * . Sets the complex tags.
     *
     * @param context
     * @param strJsonTagsParam
     * @return 无返回
     */
    public static void setComplexTags(Context context, String strJsonTagsParam) {
        //远程服务连接器
        IGPushService pushServiceBinder = m_pushServiceBinder;
        // There is no vendor branch here: the JSON string is passed through unchanged, or kept as
        // pending while unbound.
        if (null != pushServiceBinder && null != context) {
            try {
                pushServiceBinder.setComplexTags(generateGPushContextInfo(context), strJsonTagsParam);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            m_pushInfo.m_complexTagsJsonArray = strJsonTagsParam;
            m_bIsComplexTagsPending = true;
        }
    }

    /**
     * . Sets the custom notification builder.
     *
     * @param context
     * @param nCustomType
     * @param customBuilder
     * @return 无返回
     */
    public static void setCustomNotificationBuilder(Context context, int nCustomType, GPushCustomNotificationBuilder customBuilder) {
        // Same drop rule as setBasicNotificationBuilder; while queued, setting the same
        // nCustomType again replaces the earlier builder.
        if (m_bIsAdaptCurrentRom && m_nRomType != 0) {
            return;
        }

        //远程服务连接器
        IGPushService pushServiceBinder = m_pushServiceBinder;
        if (null != pushServiceBinder && null != context) {
            try {
                pushServiceBinder.setCustomNotificationBuilder(generateGPushContextInfo(context), nCustomType, customBuilder);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            m_pushInfo.m_mapCustomBuilder.put(nCustomType, customBuilder);
            m_bIsCustomBuilderPending = true;
        }
    }

    /*************************************************************************

     * 设置前台服务的通知消息Builder

     * @param foreGroundServiceBuilder Notification.Builder 参数

     * @return 无返回

     *************************************************************************/

    public static void setForeGroundServiceBuilder(android.app.Notification.Builder foreGroundServiceBuilder)
    {
        m_foreGroundServiceBuilder = foreGroundServiceBuilder;
    }

    /**
     * set the maximum number of latest notifications
     *
     * @param context Context
     * @param nMaxReservedNotifications the maximum number of latest notifications to be kept
     * @return 无返回
     */

    public static void setLatestNotificationNumber(Context context, int nMaxReservedNotifications) {
        // Rom types 1 to 3 ignore this setting; types 4 and 5 go to the service.
        if (m_bIsAdaptCurrentRom) {
            if (1 == m_nRomType) {
                return;
            } else if (2 == m_nRomType) {
                return;
            } else if (3 == m_nRomType) {
                return;
            }
        }

        //远程服务连接器
        IGPushService pushServiceBinder = m_pushServiceBinder;
        // Only a positive count is sent. A count of 0 or below is stored as pending instead, even
        // when bound.
        if (null != pushServiceBinder && null != context && nMaxReservedNotifications > 0) {
            try {
                pushServiceBinder.setLatestNotificationNumber(generateGPushContextInfo(context), nMaxReservedNotifications);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            m_pushInfo.m_nMaxReservedNotifications = nMaxReservedNotifications;
            m_bIsMaxReservedNotificationsPending = true;
        }
    }

    /**
     * . Sets the push time.
     *
     * @param context
     * @param setPushDays
     * @param nPushStartHour
     * @param nPushEndHour
     * @return 无返回
     */
    public static void setPushTime(Context context, Set<Integer> setPushDays, int nPushStartHour, int nPushEndHour) {
        if (m_bIsAdaptCurrentRom) {
            // Rom types 1 and 4 pass the days and hours to their wrappers, types 2, 3 and 5 ignore
            // them, and type 0 goes to the service.
            if (1 == m_nRomType) {
                GPushMiPushClientWrap.setPushTime(context, setPushDays, nPushStartHour, nPushEndHour);
                return;
            } else if (2 == m_nRomType) {
                return;
            } else if (3 == m_nRomType) {
                return;
            } else if (4 == m_nRomType) {
                // The set is copied into a list for this wrapper, in the set's own iteration
                // order.
                GPushOppoPushClientWrap.setPushTime(new ArrayList<Integer>(setPushDays), nPushStartHour, nPushEndHour);
                return;
            } else if (5 == m_nRomType) {
                return;
            }
        }

        //远程服务连接器
        IGPushService pushServiceBinder = m_pushServiceBinder;
        if (null != pushServiceBinder && null != context) {
            List<String> listPushDays = null;
            // Days are sent as strings, and a null or empty set is sent as a null list. Example:
            // {1, 3} becomes ["1", "3"], in the order the set yields them.
            if (null != setPushDays && !setPushDays.isEmpty()) {
                listPushDays = new ArrayList<String>();
                Iterator<Integer> iter = setPushDays.iterator();
                while (iter.hasNext()) {
                    listPushDays.add(Integer.toString(iter.next()));
                }
            }
            try {
                pushServiceBinder.setPushTime(generateGPushContextInfo(context), listPushDays, nPushStartHour, nPushEndHour);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            m_pushInfo.m_setPushDays = setPushDays;
            m_pushInfo.m_nPushStartHour = nPushStartHour;
            m_pushInfo.m_nPushEndHour = nPushEndHour;
            m_bIsPushTimePending = true;
        }
    }

    /**
     * set the silence time.
     *
     * @param context                 Context
     * @param nSlienceTimeStartHour   the start time(hour) of silence
     * @param nSlienceTimeStartMinute the start time(minute) of silence
     * @param nSlienceTimeEndHour     the end time(hour) of silence
     * @param nSlienceTimeEndMinute   the end time(minute) of silence
     * @return 无返回
     */

    public static void setSilenceTime(Context context, int nSlienceTimeStartHour,
                                      int nSlienceTimeStartMinute, int nSlienceTimeEndHour, int nSlienceTimeEndMinute) {
        // Rom types 1 to 3 ignore the silence window; types 4 and 5 send it to the service like
        // type 0.
        if (m_bIsAdaptCurrentRom) {
            if (1 == m_nRomType) {
                return;
            } else if (2 == m_nRomType) {
                return;
            } else if (3 == m_nRomType) {
                return;
            }
        }

        //远程服务连接器
        IGPushService pushServiceBinder = m_pushServiceBinder;
        if (null != pushServiceBinder && null != context) {
            try {
                pushServiceBinder.setSilenceTime(generateGPushContextInfo(context), nSlienceTimeStartHour, nSlienceTimeStartMinute, nSlienceTimeEndHour, nSlienceTimeEndMinute);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            m_pushInfo.m_nSlienceTimeStartHour = nSlienceTimeStartHour;
            m_pushInfo.m_nSlienceTimeEndHour = nSlienceTimeEndHour;
            m_pushInfo.m_nSlienceTimeStartMinute = nSlienceTimeStartMinute;
            m_pushInfo.m_nSlienceTimeEndMinute = nSlienceTimeEndMinute;
            m_bIsSlienceTimePending = true;
        }
    }

    /*====================基本内容及全局变量 End=====================*/

    /*====================功能接口 Begin=========================*/

    /**
     * set the UserID
     *
     * @param context Context
     * @param strUserID the UserID
     * @return 无返回
     */

    public static void setUserID(Context context, String strUserID) {
        // Only the alias is set; the null tag set reaches the service as a null list.
        setAliasAndTags(context, strUserID, null);
    }

    /**
     * . start push service.
     *
     * @return 无返回
     */
    private static void startPushService() {
        // Depends on init having set m_context and m_intentPushService. On API 26 and up, nothing
        // starts unless the app is in the foreground.
        if (!isEnableBackgroundService(m_context)) {
            return;
        }

        GPushBaseUtility.doPushServiceLogger("starting push service...");

        // From API 26 a started service has to be launched with startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            m_context.startForegroundService(m_intentPushService);    //启动推送服务
        } else {
            m_context.startService(m_intentPushService);    //启动推送服务
        }

        // BIND_AUTO_CREATE keeps the service alive while bound. The connection result arrives
        // later in onServiceConnected, not here.
        if (m_context.bindService(m_intentPushService, m_pushServiceConnection, Context.BIND_AUTO_CREATE)) {
            mShouldUnbind = true;
        } else {
            GPushBaseUtility.doPushServiceLogger(
                    "Error: The requested service doesn't " +
                            "exist, or this client isn't allowed access to it.");
        }

        //尝试启动。如果5秒钟仍为null，则停止，重新启动
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // After 5 seconds without a binder, the service is stopped and the intent is
                    // retargeted to the app's own package. For example, a newer shared service in
                    // another app that never connected is replaced by this app's own service.
                    Thread.sleep(5000);
                    if (null == m_pushServiceBinder) {
                        GPushBaseUtility.doPushServiceLogger("bind remote push service failed, stop the remote servie, and reboot it.");

                        m_context.stopService(m_intentPushService);
                        // This permanently changes the shared intent, so any later start also
                        // targets the app's own package.
                        m_intentPushService.setPackage(m_context.getPackageName());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            m_context.startForegroundService(m_intentPushService);    //启动推送服务
                        }
                        else {
                            m_context.startService(m_intentPushService);    //启动推送服务
                        }
                        if (m_context.bindService(m_intentPushService, m_pushServiceConnection, Context.BIND_AUTO_CREATE)) {
                            mShouldUnbind = true;
                        } else {
                            GPushBaseUtility.doPushServiceLogger(
                                    "Error: The requested service doesn't " +
                                            "exist, or this client isn't allowed access to it.");
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * stop the push capability
     *
     * @param context
     * @return 无返回
     */
    public static void stopPush(Context context) {
        // The state is recorded first for replay on the next connect; rom types 1, 4 and 5 stop
        // through their wrappers only.
        m_pushInfo.m_bIsPushStoped = true;

        if (m_bIsAdaptCurrentRom) {
            if (1 == m_nRomType) {
                GPushMiPushClientWrap.stopPush(context);
                return;
            } else if (4 == m_nRomType) {
                GPushOppoPushClientWrap.stopPush();
                return;
            } else if (5 == m_nRomType) {
                GPushVivoPushClientWrap.stopPush(context);
                return;
            }
        }

        //远程服务连接器
        IGPushService pushServiceBinder = m_pushServiceBinder;
        if (null != pushServiceBinder && null != context) {
            try {
                pushServiceBinder.stopPush(generateGPushContextInfo(context));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * . Uninit the push
     *
     * @return 无返回
     */
    public static void unInit() {
        // Only unbinds: the started service itself is not stopped here, and m_pushServiceBinder is
        // left as it is.
        unRegisterPushService();
    }

    /**
     * . Unregister push service.
     *
     * @return 无返回
     */
    private static void unRegisterPushService() {
        if (null != m_context) {
            if (mShouldUnbind) {
                // Release information about the service's state.
                try {
                    // Unbinding uses the same connection object that was bound. Any exception is
                    // caught, and the flag is reset below regardless.
                    m_context.unbindService(m_pushServiceConnection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mShouldUnbind = false;
            }
        }
    }

    /**
     * . waiting to get the register result from Flyme push, if get the success message,
     * it will store it in intent of GPushService
     *
     * @return 无返回
     */
    private static void waitFlymePushRegister() {
        // The counter is increased before each one-second sleep and the loop gives up on the
        // fifth, so it waits at most about 5 seconds after the initial one-second delay.
        int nCheckSeconds = 0;
        while (!m_bIsReceivedFlymePushRegisterResult) {
            ++nCheckSeconds;

            try {
                Thread.sleep(1000);
                if (5 == nCheckSeconds) {
                    GPushBaseUtility.doPushServiceLogger("waitFlymePushRegister failed!");
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Intent intentPushService = m_intentPushService;
        if (null == intentPushService) {
            return;
        }

        // A fresh map is built, so the service receives only non-empty app ID, key and secret plus
        // the push ID, instead of the caller's full map.
        Map<String, String> vendorPushsParams = new HashMap<String, String>();
        if (!TextUtils.isEmpty(m_strFlymePushID)) {
            Serializable serializable = intentPushService.getSerializableExtra("vendor_pushs_params");
            Map<String, String> vendorPushsParamsTmp = (HashMap<String, String>) serializable;

            // take the flyme appid from the vendor push params
            String strFlymePushAppID = vendorPushsParamsTmp.get(FLYME_PUSH_APP_ID_PARAM);
            if (null != strFlymePushAppID && !TextUtils.isEmpty(strFlymePushAppID)) {
                vendorPushsParams.put(FLYME_PUSH_APP_ID_PARAM, strFlymePushAppID);
            }

            // take the flyme appkey from the vendor push params
            String strFlymePushAppKey = vendorPushsParamsTmp.get(FLYME_PUSH_APP_KEY_PARAM);
            if (null != strFlymePushAppKey && !TextUtils.isEmpty(strFlymePushAppKey)) {
                vendorPushsParams.put(FLYME_PUSH_APP_KEY_PARAM, strFlymePushAppKey);
            }

            // take the flyme appsecret from the vendor push params
            String strFlymePushAppSecret = vendorPushsParamsTmp.get(FLYME_PUSH_APP_SECRET_PARAM);
            if (null != strFlymePushAppSecret && !TextUtils.isEmpty(strFlymePushAppSecret)) {
                vendorPushsParams.put(FLYME_PUSH_APP_SECRET_PARAM, strFlymePushAppSecret);
            }

            // take the push id from the Flyme push
            vendorPushsParams.put(FLYME_PUSH_APP_PUSH_ID_PARAM, m_strFlymePushID);

            intentPushService.putExtra("vendor_pushs_params", (Serializable) vendorPushsParams);
            // The wrapper's push is started only after an ID was received; without an ID the extra
            // and the wrapper are left untouched.
            GPushFlymePushManagerWrap.startPush(m_context);
        }
    }

    /**
     * . waiting to get the register token from Huawei push, if get the success message,
     * it will store it in intent of GPushService
     *
     * @return 无返回
     */
    private static void waitHuaweiPushRequestToken() {
        int nCheckSeconds = 0;
        int nTriedTimes = 0;
        while (!m_bIsReceivedHuaweiPushDeviceToken) {
            // 每秒检查一次，如果过了5秒仍未收到，则重新初始化一次，如仍未收到，则不再等待
            try {
                Thread.sleep(1000);
                ++nCheckSeconds;

                // After 5 seconds without a token, the wrapper is initialised once more and the
                // count restarts. A second 5-second timeout ends the wait, for about 10 seconds in
                // total.
                if (5 == nCheckSeconds) {
                    if (0 < nTriedTimes) {
                        GPushBaseUtility.doPushServiceLogger("waitHuaweiPushRequestToken failed!");
                        break;
                    }

                    GPushHuaweiPushManagerWrap.init(m_context);

                    ++nTriedTimes;
                    nCheckSeconds = 0;
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Map<String, String> vendorPushsParams = new HashMap<String, String>();
        //如果获取到token，get huawei push App ID from hms config
        if (!TextUtils.isEmpty(m_strHuaweiPushDeviceToken)) {
            // The app ID sent is the one read by getHmsAppId, not the one from the params map; it
            // is omitted if that read returns empty.
            String strHuaweiAppID = GPushHuaweiPushManagerWrap.getHmsAppId(m_context);

            if (!TextUtils.isEmpty(strHuaweiAppID)) {
                vendorPushsParams.put(HUAWEI_PUSH_APP_ID_PARAM, strHuaweiAppID);
            }

            // take the huawei app secret from the vendor push params
            Intent intentPushService = m_intentPushService;
            Serializable serializable = intentPushService.getSerializableExtra("vendor_pushs_params");
            Map<String, String> vendorPushsParamsTmp = (HashMap<String, String>) serializable;
            String strHuaweiAppSecret = vendorPushsParamsTmp.get(HUAWEI_PUSH_APP_SECRET_PARAM);

            if (!TextUtils.isEmpty(strHuaweiAppSecret)) {
                vendorPushsParams.put(HUAWEI_PUSH_APP_SECRET_PARAM, strHuaweiAppSecret);
            }

            // The token is always included, while the app secret is copied only when non-empty.
            vendorPushsParams.put(HUAWEI_PUSH_DEVICE_TOKEN_PARAM, m_strHuaweiPushDeviceToken);
            intentPushService.putExtra("vendor_pushs_params", (Serializable) vendorPushsParams);
        }
    }

    /**
     * . waiting to get the register result from MI push, if get the success message,
     * it will store it in intent of GPushService
     *
     * @return 无返回
     */
    private static void waitMiPushRegister() {
        int nCheckSeconds = 0;
        while (!m_bIsReceivedMiPushRegisterResult) {
            ++nCheckSeconds;

            try {
                Thread.sleep(1000);
                // Polls once a second and gives up on the tenth check, so this vendor gets about
                // twice as long as the others.
                if (10 == nCheckSeconds) {
                    GPushBaseUtility.doPushServiceLogger("waitMiPushRegister failed!");
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Intent intentPushService = m_intentPushService;
        if (null == intentPushService) {
            return;
        }

        // On success the extra is replaced by a new map holding the non-empty app ID, key and
        // secret plus the reg ID.
        Map<String, String> vendorPushsParams = new HashMap<String, String>();
        if (!TextUtils.isEmpty(m_strMiPushRegID)) {
            Serializable serializable = intentPushService.getSerializableExtra("vendor_pushs_params");
            Map<String, String> vendorPushsParamsTmp = (HashMap<String, String>)serializable;

            // take the mi appid from the vendor push params
            String strMiPushAppID = vendorPushsParamsTmp.get(MI_PUSH_APP_ID_PARAM);
            if (null != strMiPushAppID && !TextUtils.isEmpty(strMiPushAppID))
            {
                vendorPushsParams.put(MI_PUSH_APP_ID_PARAM, strMiPushAppID);
            }

            // take the mi appkey from the vendor push params
            String strMiPushAppKey = vendorPushsParamsTmp.get(MI_PUSH_APP_KEY_PARAM);
            if (null != strMiPushAppKey && !TextUtils.isEmpty(strMiPushAppKey))
            {
                vendorPushsParams.put(MI_PUSH_APP_KEY_PARAM, strMiPushAppKey);
            }

            // take the mi appsecret from the vendor push params
            String strMiPushAppSecret = vendorPushsParamsTmp.get(MI_PUSH_APP_SECRET_PARAM);
            if (null != strMiPushAppSecret && !TextUtils.isEmpty(strMiPushAppSecret))
            {
                vendorPushsParams.put(MI_PUSH_APP_SECRET_PARAM, strMiPushAppSecret);
            }

            // take the mi reg id received from the mi push register result
            vendorPushsParams.put(MI_PUSH_REG_ID_PARAM, m_strMiPushRegID);

            intentPushService.putExtra("vendor_pushs_params", (Serializable) vendorPushsParams);
        }
    }

    /**
     * . waiting to get the register result from Oppo push, if get the success message,
     * it will store it in intent of GPushService
     *
     * @return 无返回
     */
    private static void waitOppoPushRegister() {
        // Same 5-check limit as waitFlymePushRegister; the counter is increased before each sleep.
        int nCheckSeconds = 0;
        while (!m_bIsReceivedOppoPushRegisterResult) {
            ++nCheckSeconds;

            try {
                Thread.sleep(1000);
                if (5 == nCheckSeconds) {
                    GPushBaseUtility.doPushServiceLogger("wait OppoPushRegister failed!");
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Intent intentPushService = m_intentPushService;
        if (null == intentPushService) {
            return;
        }

        // The new map carries the app ID, the app key, the server secret and the reg ID; the plain
        // app secret is not copied.
        Map<String, String> vendorPushsParams = new HashMap<String, String>();
        if (!TextUtils.isEmpty(m_strOppoPushRegID)) {
            Serializable serializable = intentPushService.getSerializableExtra("vendor_pushs_params");
            Map<String, String> vendorPushsParamsTmp = (HashMap<String, String>) serializable;

            // take the oppo appid from the vendor push params
            String strOppoPushAppID = vendorPushsParamsTmp.get(OPPO_PUSH_APP_ID_PARAM);
            if (!TextUtils.isEmpty(strOppoPushAppID)) {
                vendorPushsParams.put(OPPO_PUSH_APP_ID_PARAM, strOppoPushAppID);
            }

            // take the oppo appkey from the vendor push params
            String strOppoPushAppKey = vendorPushsParamsTmp.get(OPPO_PUSH_APP_KEY_PARAM);
            if (!TextUtils.isEmpty(strOppoPushAppKey)) {
                vendorPushsParams.put(OPPO_PUSH_APP_KEY_PARAM, strOppoPushAppKey);
            }

            // take the oppo app server secret from the vendor push params
            String strOppoPushAppServerSecret = vendorPushsParamsTmp.get(OPPO_PUSH_APP_SERVER_SECRET_PARAM);
            if (!TextUtils.isEmpty(strOppoPushAppServerSecret)) {
                vendorPushsParams.put(OPPO_PUSH_APP_SERVER_SECRET_PARAM, strOppoPushAppServerSecret);
            }

            // take the push id from Oppo push
            vendorPushsParams.put(OPPO_PUSH_REG_ID_PARAM, m_strOppoPushRegID);
            intentPushService.putExtra("vendor_pushs_params", (Serializable) vendorPushsParams);
        }
    }

    /**
     * . waiting to get the register result from Vivo push, if get the success message,
     * it will store it in intent of GPushService
     *
     * @return 无返回
     */
    private static void waitVivoPushRegister() {
        // Same 5-check limit as waitFlymePushRegister; the counter is increased before each sleep.
        int nCheckSeconds = 0;
        while (!m_bIsReceivedVivoPushRegisterResult) {
            ++nCheckSeconds;

            try {
                Thread.sleep(1000);
                if (5 == nCheckSeconds) {
                    GPushBaseUtility.doPushServiceLogger("wait VivoPushRegister failed!");
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        Intent intentPushService = m_intentPushService;
        if (null == intentPushService) {
            return;
        }

        // The new map carries the non-empty app ID, key and secret plus the reg ID. Without a reg
        // ID the extra keeps whatever init stored for rom type 5.
        Map<String, String> vendorPushsParams = new HashMap<String, String>();
        if (!TextUtils.isEmpty(m_strVivoPushRegID)) {
            Serializable serializable = intentPushService.getSerializableExtra("vendor_pushs_params");
            Map<String, String> vendorPushsParamsTmp = (HashMap<String, String>) serializable;

            // take the vivo appid from the vendor push params
            String strVivoPushAppID = vendorPushsParamsTmp.get(VIVO_PUSH_APP_ID_PARAM);
            if (!TextUtils.isEmpty(strVivoPushAppID)) {
                vendorPushsParams.put(VIVO_PUSH_APP_ID_PARAM, strVivoPushAppID);
            }

            // take the vivo appkey from the vendor push params
            String strVivoPushAppKey = vendorPushsParamsTmp.get(VIVO_PUSH_APP_KEY_PARAM);
            if (!TextUtils.isEmpty(strVivoPushAppKey)) {
                vendorPushsParams.put(VIVO_PUSH_APP_KEY_PARAM, strVivoPushAppKey);
            }

            // take the vivo appsecret from the vendor push params
            String strVivoPushAppSecret = vendorPushsParamsTmp.get(VIVO_PUSH_APP_SECRET_PARAM);
            if (!TextUtils.isEmpty(strVivoPushAppSecret)) {
                vendorPushsParams.put(VIVO_PUSH_APP_SECRET_PARAM, strVivoPushAppSecret);
            }

            // take the push id from Vivo push
            vendorPushsParams.put(VIVO_PUSH_REG_ID_PARAM, m_strVivoPushRegID);
            intentPushService.putExtra("vendor_pushs_params", (Serializable) vendorPushsParams);
        }
    }
/*====================功能接口 End=========================*/
}
