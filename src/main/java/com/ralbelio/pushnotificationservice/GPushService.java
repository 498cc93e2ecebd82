/*
 * Runs the push background service. Each start intent is tried first as a vendor push message,
 * then as a notification click or cancel event, then as an app registration. The bound interface
 * lets client apps change per-app push settings. The constructor creates the context manager and
 * the MQTT wrapper, and onCreate wires them together through init before anything uses them.
 * onCreate then puts the service in the foreground and replays registrations saved from earlier
 * runs. Notification events go back to the owning app as broadcasts, while settings calls update
 * the manager and, for alias and tags, the server binding too.
 */
package com.ralbelio.pushnotificationservice;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class GPushService extends Service {
    /**
     * Extra keys read by the registration path; each missing or empty value falls back to a
     * default taken from this package.
     */
    public static final String INTENT_PARAM_APP_ID = "appid";
    public static final String INTENT_PARAM_APP_VERSION = "appversion";
    public static final String INTENT_PARAM_PACKAGE_NAME = "packagename";
    public static final String INTENT_PARAM_CLASS_NAME = "classname";

    /**
     * Extra key for a HashMap of vendor-specific parameters; a value of any other type, or an
     * empty map, registers the app without them.
     */
    public static final String INTENT_PARAM_VENDOR_PUSHS_PARAMS = "vendor_pushs_params";

    private GPushMqttInteractiveWrap m_mqttWrap;
    private GPushContextPushInfoMgr m_contextPushInfoMgr;

    /**
     * Extra key that carries the foreground notification id from this service to InnerService.
     */
    private static String FOREGROUND_ID_PARAM = "foreground_id";
    /**
     * Set only on the API 18 to 25 branch of onCreate, where the id comes from
     * generateUniqueNotificationID rather than from the hash code.
     */
    public static int m_nForegroundID;

    /**
     * Helper service started only on API 18 to 25. It posts a foreground notification under the id
     * the main service passed in, then stops itself at once, and its onDestroy calls
     * stopForeground(true), which removes the notification it posted under that shared id.
     */
    public static class InnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public void onDestroy() {
            stopForeground(true);
            super.onDestroy();
        }

        @Override
        public int onStartCommand(android.content.Intent intent, int flags, int startId) {
            super.onStartCommand(intent, flags, startId);

            GPushBaseUtility.doPushServiceLogger("into inner service onStartCommand.");

            if(intent != null) {
                // A missing extra gives id 0.
                final int foreground_id = intent.getIntExtra(FOREGROUND_ID_PARAM, 0);
                startForeground(foreground_id, new Notification());
                GPushBaseUtility.doPushServiceLogger(String.format("inner service foreground id is: %d", foreground_id));
            }

            // Stops inside the same call, so this service lives only until the system delivers
            // onDestroy.
            stopSelf();
            return START_STICKY;
        }
    }

    /**
     * Returns true only for "type" values click or cancel, in any case. Any other non-null type is
     * still broadcast to the app's monitor but returns false, so onStartCommand goes on to try
     * registration with the same intent.
     */
    private boolean handlePrimalNotificationMsgCommand(Intent intent) {
        if(intent == null)
            return false;

        String strMsgType = intent.getStringExtra("type");
        if(strMsgType != null) {
            // This broadcast happens before the click or cancel handling, for every non-null type.
            notifyNotificationMonitor(intent);

            if (strMsgType.equalsIgnoreCase("click")) {
                if (m_mqttWrap != null) {
                    GPushBaseUtility.doPushServiceLogger("onStartCommand handle click notification, current service object is: " + toString());
                    m_mqttWrap.userClickedNotification(this, intent);
                }
                // Reports the intent as handled even when the wrapper is null, so a click intent
                // is never treated as a registration.
                return true;

            } else if (strMsgType.equalsIgnoreCase("cancel")) {
                if (m_mqttWrap != null) {
                    GPushBaseUtility.doPushServiceLogger("onStartCommand handle cancel notification, current service object is: " + toString());
                    m_mqttWrap.userCancelNotification(this, intent);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Builds a GPushContextInfo from the intent extras and fills each blank field from this app:
     * package name from getPackageName, class name from the launch activity, app id from an
     * "app_id" string resource, version from GPushBaseUtility. Registration happens only when all
     * four fields end up non-empty; otherwise it returns false and nothing is stored.
     */
    private boolean handlePrimalPushRegisterCommand(Intent intent) {
        if(intent == null)
            return false;

        GPushContextInfo appInfo = new GPushContextInfo();
        appInfo.m_strPackageName = intent.getStringExtra(INTENT_PARAM_PACKAGE_NAME);
        if(appInfo.m_strPackageName == null || appInfo.m_strPackageName.isEmpty())
            appInfo.m_strPackageName = getPackageName();

        appInfo.m_strClassName = intent.getStringExtra(INTENT_PARAM_CLASS_NAME);
        if(appInfo.m_strClassName == null || appInfo.m_strClassName.isEmpty()) {
            // Looks up this package's launch activity, not that of the package named in the
            // intent.
            Intent defLaunchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if(defLaunchIntent != null) {
                ComponentName comp = defLaunchIntent.getComponent();
                if (comp != null)
                    appInfo.m_strClassName = comp.getClassName();
            }
        }

        appInfo.m_strAppID = intent.getStringExtra(INTENT_PARAM_APP_ID);
        if(appInfo.m_strAppID == null || appInfo.m_strAppID.isEmpty()) {
            // getIdentifier returns 0 when no "app_id" string resource exists, which leaves the id
            // null and fails the check below.
            int nStrResID = getResources().getIdentifier("app_id", "string", getPackageName());
            if(nStrResID != 0)
                appInfo.m_strAppID = getResources().getString(nStrResID);
        }

        appInfo.m_strAppVersion = intent.getStringExtra(INTENT_PARAM_APP_VERSION);
        if(appInfo.m_strAppVersion == null || appInfo.m_strAppVersion.isEmpty())
            appInfo.m_strAppVersion = GPushBaseUtility.getAppVersion(this);

        final Serializable vendorPushsExtra = intent.getSerializableExtra(INTENT_PARAM_VENDOR_PUSHS_PARAMS);
        // The raw map cast is unchecked; its key and value types are whatever the sender put in.
        Map vendorPushsParams = (vendorPushsExtra instanceof HashMap) ? (HashMap)vendorPushsExtra : null;
        if(appInfo.m_strPackageName != null && !appInfo.m_strPackageName.isEmpty() &&
                appInfo.m_strClassName != null && !appInfo.m_strClassName.isEmpty() &&
                appInfo.m_strAppID != null && !appInfo.m_strAppID.isEmpty() &&
                appInfo.m_strAppVersion != null && !appInfo.m_strAppVersion.isEmpty()) {
            // The context is stored in the manager before appRegister, so the wrapper can find it
            // during registration.
            if(vendorPushsParams != null && !vendorPushsParams.isEmpty())
                m_contextPushInfoMgr.addContext(appInfo, vendorPushsParams);
            else
                m_contextPushInfoMgr.addContext(appInfo);
            GPushBaseUtility.doPushServiceLogger("onStartCommand handle app register");
            m_mqttWrap.appRegister(appInfo);
            return true;
        }
        else
            return false;
    }

    /**
     * Treats any intent with a non-empty "msg_source" as a vendor message, and the wrapper always
     * sees it. Then "msg_type" chooses the broadcast to the app: "notification_msg" (any case)
     * goes to the notification monitor, any other non-empty value is sent as a custom message, and
     * a missing type sends nothing. Returns true whenever the source is present, so the other
     * handlers are skipped.
     */
    private boolean handleVendorPushMsgCommand(Intent intent) {
        if(intent == null)
            return false;

        final String strVendorPushSource = intent.getStringExtra("msg_source");
        if(strVendorPushSource != null && !TextUtils.isEmpty(strVendorPushSource)) {
            GPushBaseUtility.doPushServiceLogger(strVendorPushSource + " vendor msg is handled.");

            if(m_mqttWrap != null)
                m_mqttWrap.handleVendorPushMsg(intent);

            final String strMsgType = intent.getStringExtra("msg_type");
            if(strMsgType != null && !TextUtils.isEmpty(strMsgType)) {
                if (strMsgType.equalsIgnoreCase("notification_msg")) {
                    GPushBaseUtility.doPushServiceLogger("onStartCommand handle vendor Notification");
                    notifyVendorPushNotificationMonitor(intent);

                } else {
                    GPushBaseUtility.doPushServiceLogger("onStartCommand handle vendor CustomMsg");
                    notifyVendorPushCustomMsg(intent);
                }
            }

            return true;
        }
        else
            return false;
    }

    /**
     * Must run before the wrapper is used: the manager gets the service context first, then the
     * wrapper gets the manager and the context.
     */
    private void init() {
        m_contextPushInfoMgr.init(this);

        m_mqttWrap.SetContextPushInfoMgr(m_contextPushInfoMgr);
        m_mqttWrap.SetContext(this);
    }

    /**
     * Forwards a click or cancel event to the notification monitor receiver registered by the app
     * named in "package_name". It copies the original intent, the message id and the notification
     * id, and each id defaults to -1 when absent. Nothing is sent if the package name is blank, no
     * receiver is found, or "type" is empty.
     */
    private void notifyNotificationMonitor(Intent intent) {
        if(intent == null)
            return;

        final String app_package_name = intent.getStringExtra("package_name");
        if(app_package_name == null || app_package_name.isEmpty())
            return;

        ComponentName notificationMonitorReceiver = GPushBaseUtility.getReceiverComponentName(this, app_package_name, "android.intent.action.GPushNotificationMonitorReceiver");
        if(notificationMonitorReceiver == null) {
            GPushBaseUtility.doPushServiceLogger("current app does not register the notification monitor receiver.");
            return;
        }

        GPushBaseUtility.doPushServiceLogger("the package name of sending notification monitor broadcast is " + notificationMonitorReceiver.getPackageName() + ", the class name is:" + notificationMonitorReceiver.getClassName());
        Intent intentMonitor = new Intent("android.intent.action.GPushNotificationMonitorReceiver");
        intentMonitor.setComponent(notificationMonitorReceiver);

        final Parcelable realIntentExtra = intent.getParcelableExtra("real_intent");
        // Any parcelable that is not an Intent is forwarded as null.
        final Intent originalIntent = (realIntentExtra instanceof Intent) ? (Intent)realIntentExtra : null;
        final int nMsgID = intent.getIntExtra("msg_id", -1);

        intentMonitor.putExtra("real_intent", originalIntent);
        intentMonitor.putExtra("package_name", app_package_name);
        intentMonitor.putExtra("msg_id", nMsgID);
        intentMonitor.putExtra("notification_id", intent.getIntExtra("notification_id", -1));

        final String strNotificationCallbackType = intent.getStringExtra("type");
        if(strNotificationCallbackType == null || strNotificationCallbackType.isEmpty())
            return;

        intentMonitor.putExtra("type", strNotificationCallbackType);
        sendBroadcast(intentMonitor);
    }

    /**
     * The monitor receiver lookup only decides the target package. The broadcast itself uses the
     * CUSTOM_MSG_RECEIVED action restricted to that package, with "msg_extra" and the message id
     * renamed to custom_msg_extra and custom_msg_id.
     */
    private void notifyVendorPushCustomMsg(Intent intent) {
        if (intent == null)
            return;

        final String app_package_name = intent.getStringExtra("package_name");

        ComponentName notificationMonitorReceiver = GPushBaseUtility.getReceiverComponentName(this, app_package_name, "android.intent.action.GPushNotificationMonitorReceiver");
        if (notificationMonitorReceiver == null) {
            GPushBaseUtility.doPushServiceLogger("current app does not register the custom msg receiver.");
            return;
        }

        GPushBaseUtility.doPushServiceLogger("the package name of sending custom msg broadcast is " + notificationMonitorReceiver.getPackageName() + ", the class name is:" + notificationMonitorReceiver.getClassName());

        Bundle extras = new Bundle();
        extras.putString("custom_msg_extra", intent.getStringExtra("msg_extra"));
        final int nMsgID = intent.getIntExtra("msg_id", -1);
        extras.putInt("custom_msg_id", nMsgID);
        extras.putString("package_name", app_package_name);

        Intent customMsgIntent = new Intent("gbase.gpush.android.intent.CUSTOM_MSG_RECEIVED");
        customMsgIntent.putExtras(extras);
        customMsgIntent.setPackage(notificationMonitorReceiver.getPackageName());
        sendBroadcast(customMsgIntent);
    }

    /**
     * Maps the vendor "msg_state" to the same callback types the local path uses: "msg_clicked"
     * gives click, "msg_removed" gives cancel, and any other value, including none, gives
     * notification_received. A "msg_extra" that is not a HashMap is sent as null.
     */
    private void notifyVendorPushNotificationMonitor(Intent intent) {
        if(intent == null)
            return;

        final String strAppPkgName = intent.getStringExtra("package_name");
        ComponentName notificationMonitorReceiver = GPushBaseUtility.getReceiverComponentName(this, strAppPkgName, "android.intent.action.GPushNotificationMonitorReceiver");
        if (notificationMonitorReceiver == null) {
            GPushBaseUtility.doPushServiceLogger("current app does not register the notification monitor receiver.");
            return;
        }

        GPushBaseUtility.doPushServiceLogger("the package name of sending notification monitor broadcast is " + notificationMonitorReceiver.getPackageName() + ", the class name is:" + notificationMonitorReceiver.getClassName());
        Intent intentMonitor = new Intent("android.intent.action.GPushNotificationMonitorReceiver");
        intentMonitor.setComponent(notificationMonitorReceiver);

        if(strAppPkgName == null || strAppPkgName.isEmpty())
            return;

        intentMonitor.putExtra("package_name", strAppPkgName);

        final String strVendorType = intent.getStringExtra("msg_source");
        intentMonitor.putExtra("msg_source", strVendorType);

        final int nMsgID = intent.getIntExtra("msg_id", -1);
        intentMonitor.putExtra("msg_id", nMsgID);

        final int nNotificationID = intent.getIntExtra("notification_id", -1);
        intentMonitor.putExtra("notification_id", nNotificationID);

        final Serializable msgExtra = intent.getSerializableExtra("msg_extra");
        final HashMap extras = (msgExtra instanceof HashMap) ? (HashMap)msgExtra : null;
        intentMonitor.putExtra("notification_extra", extras);

        final String strMsgState = intent.getStringExtra("msg_state");
        String strNotificationrCallbackType = "notification_received";
        if("msg_clicked".equalsIgnoreCase(strMsgState)) {
            strNotificationrCallbackType = "click";
        } else if("msg_removed".equalsIgnoreCase(strMsgState)) {
            strNotificationrCallbackType = "cancel";
        }
        intentMonitor.putExtra("type", strNotificationrCallbackType);

        sendBroadcast(intentMonitor);
    }

    /**
     * Replays every app saved by the manager. Apps still installed are registered again and get
     * their alias and tags rebound; uninstalled ones are unregistered from the server. A null or
     * empty list does nothing.
     */
    private void recoveryLastPush() {
        GPushBaseUtility.doPushServiceLogger("into recover last app push env.");
        List<GPushContextPushInfo> lstPushInfo = m_contextPushInfoMgr.laodAppPushInfos(this);
        if(lstPushInfo == null || lstPushInfo.isEmpty())
            return;

        for(GPushContextPushInfo pushInfo : lstPushInfo) {
            // Only the four identity fields are copied into the context passed to register or
            // unregister.
            GPushContextInfo appInfo = new GPushContextInfo();
            appInfo.m_strAppID = pushInfo.m_strAppID;
            appInfo.m_strPackageName = pushInfo.m_strPackageName;
            appInfo.m_strClassName = pushInfo.m_strClassName;
            appInfo.m_strAppVersion = pushInfo.m_strAppVersion;

            if(!GPushBaseUtility.isAppUninstalled(this, pushInfo.m_strPackageName)) {
                m_mqttWrap.appRegister(appInfo);
                m_mqttWrap.bindAliasAndTags(pushInfo);
            }
            else {
                m_mqttWrap.appUnregister(appInfo);
                GPushBaseUtility.doPushServiceLogger("current unregister app id is: " + appInfo.m_strAppID + ". app package name is " + appInfo.m_strPackageName);
            }
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void finalize() {
        GPushBaseUtility.doPushServiceLogger("in service finalize.");
    }

    /**
     * Binder handed to clients in onBind. Every call delegates to the shared manager, and the
     * alias and tag calls also push the change to the server through the wrapper.
     */
    private final IGPushService.Stub m_binder = new IGPushService.Stub()  {

        public void clearAllNotifications(GPushContextInfo contextInfo) throws RemoteException {
            m_contextPushInfoMgr.clearAllNotifications(contextInfo);
        }

        public void clearNotificationById(GPushContextInfo contextInfo, int nMsgID) throws RemoteException {
            m_contextPushInfoMgr.clearNotificationById(contextInfo, nMsgID);
        }

        public boolean isPushStopped(GPushContextInfo contextInfo) throws RemoteException {
            return m_contextPushInfoMgr.isPushStopped(contextInfo);
        }

        public void setSilenceTime(GPushContextInfo contextInfo, int nStartHour, int nStartMinute,
                                   int nEndHour, int nEndMinute) throws RemoteException {
            m_contextPushInfoMgr.setSilenceTime(contextInfo, nStartHour, nStartMinute, nEndHour, nEndMinute);
        }

        public void stopPush(GPushContextInfo contextInfo) throws RemoteException {
            m_contextPushInfoMgr.stopPush(contextInfo);
        }

        public void resumePush(GPushContextInfo contextInfo) throws RemoteException {
            m_contextPushInfoMgr.resumePush(contextInfo);
        }

        public void setBasicNotificationBuilder(GPushContextInfo contextInfo, GPushBasicNotificationBuilder basicBuilder) throws RemoteException {
            m_contextPushInfoMgr.setBasicNotificationBuilder(contextInfo, basicBuilder);
        }

        public void setCustomNotificationBuilder(GPushContextInfo contextInfo, int nID, GPushCustomNotificationBuilder customBuilder) throws RemoteException {
            m_contextPushInfoMgr.setCustomNotificationBuilder(contextInfo, nID, customBuilder);
        }

        public void setLatestNotificationNumber(GPushContextInfo contextInfo, int nNumber) throws RemoteException {
            m_contextPushInfoMgr.setLatestNotificationNumber(contextInfo, nNumber);
        }

        // Each day string is parsed as an integer and duplicates collapse in the set, so
        // ["1","1","3"] gives {1, 3}; a null or empty list passes an empty set.
        public void setPushTime(GPushContextInfo contextInfo, List<String> days, int startHour, int endHour) throws RemoteException {
            Set<Integer> daySet = new HashSet<Integer>();
            if(days != null && !days.isEmpty()) {
                for(String day : days) {
                    daySet.add(Integer.parseInt(day));
                }
            }

            m_contextPushInfoMgr.setPushTime(contextInfo, daySet, startHour, endHour);
        }

        // The manager is updated first in every case. Then alias and tags are handled separately:
        // null leaves that server binding untouched, empty unbinds, and a value binds.
        public void setAliasAndTags(GPushContextInfo contextInfo, String strAlias, List<String> tags) throws RemoteException {
            m_contextPushInfoMgr.setAliasAndTags(contextInfo, strAlias, tags);

            if(strAlias != null) {
                GPushBaseUtility.doPushServiceLogger("into setAliasAndTags.");

                if(strAlias.isEmpty())
                    m_mqttWrap.unbindAlias(contextInfo);
                else {
                    GPushBaseUtility.doPushServiceLogger("do setAliasAndTags, alias is :" + strAlias);
                    m_mqttWrap.bindAlias(contextInfo, strAlias);
                }
            }

            if(tags != null) {
                if(tags.isEmpty())
                    m_mqttWrap.unbindTags(contextInfo);
                else
                    m_mqttWrap.bindTags(contextInfo, tags);
            }
        }

        // The string is parsed as a JSON array and re-serialized before binding. If parsing fails,
        // the manager has already stored the string, but nothing is bound and only a log line
        // results.
        public void setComplexTags(GPushContextInfo contextInfo, String strJsonTags) throws RemoteException {
            m_contextPushInfoMgr.setComplexTags(contextInfo, strJsonTags);
            if(strJsonTags != null) {
                if(strJsonTags.isEmpty())
                    m_mqttWrap.unbindTags(contextInfo);
                else {
                    try {
                        JSONArray tagsArr = new JSONArray(strJsonTags);
                        m_mqttWrap.bindComplexTags(contextInfo, tagsArr.toString());
                    }
                    catch (JSONException e) {
                        GPushBaseUtility.doPushServiceLogger("setComplexTags failed: " + e.getMessage());
                    }
                }
            }
        }

        // An app id the manager does not know is ignored; otherwise the server unregistration runs
        // before the context is removed.
        public void unregisterApp(String strAppID) throws RemoteException {
            GPushContextInfo contextInfo = m_contextPushInfoMgr.getContextInfo(strAppID);
            if(contextInfo != null) {
                GPushBaseUtility.doPushServiceLogger("into unregisterApp.");
                m_mqttWrap.appUnregister(contextInfo);
                m_contextPushInfoMgr.removeContext(strAppID);
            }
        }
    };

    public GPushService() {
        m_contextPushInfoMgr = new GPushContextPushInfoMgr();
        m_mqttWrap = new GPushMqttInteractiveWrap();
        GPushBaseUtility.doPushServiceLogger("new service obj created. obj is : " + toString());
    }

    @Override
    public IBinder onBind(Intent intent) {
        GPushBaseUtility.doPushServiceLogger("current service object is: " + toString());
        GPushBaseUtility.doPushServiceLogger("into push service on bind.");

        return m_binder;
    }

    @Override
    public void onDestroy() {
        GPushBaseUtility.doPushServiceLogger("into push service ondestroy.");

        m_mqttWrap.disconnectServer();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(android.content.Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        GPushBaseUtility.doPushServiceLogger("into onStartCommand.");

        if(intent != null) {
            GPushBaseUtility.doPushServiceLogger("onStartCommand intent is not null.");
            if (!handleVendorPushMsgCommand(intent)) { //vendor push
                if (!handlePrimalNotificationMsgCommand(intent)) { //local push notification event
                    handlePrimalPushRegisterCommand(intent); //register app
                }
            }
        }

        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();

        // The result ranges from -9999 to 9999 because hashCode may be negative; for example, a
        // hash of 123456789 gives 6789. It is used only on the oldest and newest API branches.
        final int nForegroundID = hashCode() % 10000;

        final int os_version = Build.VERSION.SDK_INT;
        GPushBaseUtility.doPushServiceLogger("into push service onCreate, osVersion:" + os_version);
        // Three foreground strategies by API level: below 18 a bare Notification; 18 to 25 the
        // same plus InnerService sharing the id; 26 and up a built notification on a channel.
        if (os_version < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(nForegroundID, new Notification());
        } else if(os_version < Build.VERSION_CODES.O) {
            GPushBaseUtility.doPushServiceLogger("into inner service start.");

            Intent intentInnerService = new Intent(this, InnerService.class);
            // Stored in the static field before InnerService starts, and the same id goes both
            // into the intent and into startForeground here.
            m_nForegroundID = GPushBaseUtility.generateUniqueNotificationID(this);
            intentInnerService.putExtra(FOREGROUND_ID_PARAM, m_nForegroundID);
            startForeground(m_nForegroundID, new Notification());
            GPushBaseUtility.doPushServiceLogger(String.format("push service foreground id is: %d", m_nForegroundID));
            startService(intentInnerService);
        }
        else {
            // A builder supplied through GPushInterface takes priority; otherwise a default
            // ongoing, service-category builder is made on a newly created channel.
            Notification.Builder builder = GPushInterface.getForeGroundServiceBuilder();
            if(builder == null) {
                builder = new Notification.Builder(this, GPushBaseUtility.createForeGroundServiceChannel(this))
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setOngoing(true);
            }

            try {
                Notification notify = builder.build();
                notify.flags |= Notification.FLAG_FOREGROUND_SERVICE;
                startForeground(nForegroundID, notify);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs after init and the foreground setup, so the manager already has its context when it
        // loads saved apps.
        recoveryLastPush();
    }
}
