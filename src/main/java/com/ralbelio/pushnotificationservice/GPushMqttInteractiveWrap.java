/*
 * Keeps a map of what each app has bound (alias, plain tags, complex tags) and makes the broker's
 * subscriptions match it. The public methods change the map under the object's lock on the
 * caller's thread and then queue syncTopics on one worker thread, which rebuilds the wanted topic
 * set and diffs it against m_setSubscribed. SetContext must come first: it creates the worker and
 * the main-thread handler, and until then every queued task is silently dropped. Incoming messages
 * hop to the main thread and are checked against the current wanted set before being broadcast.
 * disconnectServer queues the close behind pending work and then stops the worker.
 */
package com.ralbelio.pushnotificationservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * . The service's MQTT link to the push server. Every registered app subscribes gpush/<appId>,
 * gpush/<appId>/device/<deviceId>, gpush/<appId>/alias/<alias> and gpush/<appId>/tag/<tag>; an arriving message
 * (JSON: gpush_msg_id, type "notification" or "custom", title, content, builder_id, gpush_user_data) goes to the
 * app as a broadcast; receipts (JSON: app_id, device_id, gpush_msg_id, msg_state, msg_source) go to gpush/receipt.
 * Once an app's topics are subscribed, and each time the app registers again, its registration (JSON: app_id,
 * device_id, package_name, vendor_pushs_params) goes to gpush/register.
 * The MQTT calls run on one worker thread, the deliveries on the main thread.
 */
public class GPushMqttInteractiveWrap {
    /**
     * Meta-data key on GPushService's manifest entry; connect() reads the broker URI from it.
     */
    private static final String SERVER_URI_META_DATA = "gpush_server_uri";
    private static final String TOPIC_ROOT = "gpush/";
    private static final String RECEIPT_TOPIC = "gpush/receipt";
    private static final String REGISTER_TOPIC = "gpush/register";
    /**
     * msg_source for receipts of notifications this service showed (clicked or removed); vendor
     * receipts carry the source given in their intent instead.
     */
    private static final String MSG_SOURCE = "from_gpush";
    /**
     * Used both ways: to decode arriving payloads and to encode every published JSON text.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * . What one app has bound on the link.
     */
    private static class GPushAppBinding {
        String m_strPackageName;
        String m_strAlias;
        /**
         * Plain tags, replaced as a whole by bindTags; wantedTopics unions them with the complex
         * tags.
         */
        Set<String> m_setTags = new HashSet<String>();
        /**
         * Kept apart from m_setTags so that clearing one kind of tag leaves the other kind's
         * topics subscribed.
         */
        Set<String> m_setComplexTags = new HashSet<String>();
    }

    private Context m_context;
    private GPushContextPushInfoMgr m_contextPushInfoMgr;
    private String m_strDeviceID;
    private Handler m_mainHandler;
    private ExecutorService m_executor;
    /**
     * Null until connect() has built it, and still null if building it threw; syncTopics checks
     * both null and isConnected.
     */
    private MqttClient m_client;                                               //worker thread only
    /**
     * Topics this side believes the broker holds. A topic is added or removed only after its
     * subscribe or unsubscribe call returned, so a failed call is tried again on the next sync.
     */
    private final Set<String> m_setSubscribed = new HashSet<String>();       //worker thread only
    /**
     * Keyed by app id. Written by the synchronized public methods on callers' threads; read by
     * wantedTopics on both the worker and the main thread.
     */
    private final Map<String, GPushAppBinding> m_mapApps = new HashMap<String, GPushAppBinding>();   //guarded by this

    /**
     * Paho invokes these on its own threads, so each callback with work to do hands it off: a
     * reconnect goes to the worker, a message goes to the main thread.
     */
    private final MqttCallbackExtended m_callback = new MqttCallbackExtended() {
        @Override
        public void connectComplete(boolean bIsReconnect, String strServerURI) {
            GPushBaseUtility.doPushServiceLogger("mqtt connected to " + strServerURI + ", reconnect: " + bIsReconnect);
            // Automatic reconnect, set in connect(), calls this with true; the first connection is
            // synced by connect() itself.
            if (!bIsReconnect)
                return;   //connect() subscribes after the first connection
            // The clear and resync run on the worker because m_setSubscribed may only be touched
            // there.
            post(new Runnable() {
                @Override
                public void run() {
                    m_setSubscribed.clear();   //clean session: the server kept nothing
                    syncTopics();
                }
            });
        }

        @Override
        public void connectionLost(Throwable cause) {
            GPushBaseUtility.doPushServiceLogger("mqtt connection lost: " + cause);
        }

        @Override
        public void messageArrived(final String strTopic, MqttMessage message) {
            // Decoded on Paho's thread so that only strings cross to the main thread.
            final String strPayload = new String(message.getPayload(), UTF8);
            m_mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliverMessage(strTopic, strPayload);
                }
            });
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
        }
    };

    /**
     * . Sets the service context and connects to the push server off the main thread
     *
     * @param context the push service
     * @return 无返回
     */
    public void SetContext(Context context) {
        m_context = context;
        // The device id serves as the MQTT client id, as the last segment of the device topic, and
        // as device_id in registrations and receipts.
        m_strDeviceID = GPushDeviceInfoMgr.getDeviceID(context);
        m_mainHandler = new Handler(Looper.getMainLooper());
        // A single thread runs connect, syncs, registrations and receipts one at a time in the
        // order they were queued, so the worker-only fields need no lock.
        m_executor = Executors.newSingleThreadExecutor();
        // The connect blocks on the network, so it is queued rather than run on the caller's
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    /**
     * Must be set before any message arrives or any app registers, since deliverMessage,
     * unbindTags, sendRegistration and notificationDone call it without a null check.
     */
    public void SetContextPushInfoMgr(GPushContextPushInfoMgr contextPushInfoMgr) {
        m_contextPushInfoMgr = contextPushInfoMgr;
    }

    /**
     * . Subscribes the app's topics and registers the app with the push server again if they already are
     *
     * @param contextInfo the app
     * @return 无返回
     */
    public synchronized void appRegister(final GPushContextInfo contextInfo) {
        // Recorded right away, under the lock, so the queued syncTopics already sees the app.
        binding(contextInfo.m_strAppID, contextInfo.m_strPackageName);
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the app topic is already marked subscribed, syncTopics will neither
                    // resubscribe it nor register, so the registration is sent here. Otherwise
                    // syncTopics subscribes it and registers. Either way each call sends one
                    // registration.
                    if (m_setSubscribed.contains(TOPIC_ROOT + contextInfo.m_strAppID))
                        sendRegistration(contextInfo.m_strAppID);
                } catch (Exception e) {
                    GPushBaseUtility.doPushServiceLogger("mqtt register " + contextInfo.m_strAppID + " failed: " + e);
                }
                syncTopics();
            }
        });
    }

    public synchronized void appUnregister(GPushContextInfo contextInfo) {
        // Dropping the entry removes all of the app's topics from wantedTopics; the next sync
        // unsubscribes them, and deliverMessage rejects messages still in flight on them.
        m_mapApps.remove(contextInfo.m_strAppID);
        syncLater();
    }

    public synchronized void bindAlias(GPushContextInfo contextInfo, String strAlias) {
        // Replaces the former alias, whose topic the next sync unsubscribes; a null or empty alias
        // yields no alias topic.
        binding(contextInfo.m_strAppID, contextInfo.m_strPackageName).m_strAlias = strAlias;
        syncLater();
    }

    public synchronized void unbindAlias(GPushContextInfo contextInfo) {
        binding(contextInfo.m_strAppID, contextInfo.m_strPackageName).m_strAlias = null;
        syncLater();
    }

    public synchronized void bindTags(GPushContextInfo contextInfo, List<String> listTags) {
        // Replaces the whole plain-tag set; listTags must not be null, because the HashSet copy
        // constructor throws on null.
        binding(contextInfo.m_strAppID, contextInfo.m_strPackageName).m_setTags = new HashSet<String>(listTags);
        syncLater();
    }

    /**
     * . Binds the tags and complex tags the app's record now holds, after one kind of them was cleared
     *
     * @param contextInfo the app
     * @return 无返回
     */
    public synchronized void unbindTags(GPushContextInfo contextInfo) {
        // Rebuilt from the stored record, which already has one kind cleared. For example, a
        // record with tags {vip} and complex tags cleared gives {vip} and {}; with no record, both
        // sets are empty.
        GPushAppBinding appBinding = binding(contextInfo.m_strAppID, contextInfo.m_strPackageName);
        final GPushContextPushInfo pushInfo = m_contextPushInfoMgr.getPushInfo(contextInfo.m_strAppID);
        appBinding.m_setTags = (null != pushInfo) ? new HashSet<String>(pushInfo.m_setTags) : new HashSet<String>();
        appBinding.m_setComplexTags = parseComplexTags((null != pushInfo) ? pushInfo.m_complexTagsJsonArray : null);
        syncLater();
    }

    /**
     * . Binds each element of the JSON array as a tag, in place of the former complex tags
     *
     * @param contextInfo the app
     * @param strJsonTags JSON array
     * @return 无返回
     */
    public synchronized void bindComplexTags(GPushContextInfo contextInfo, String strJsonTags) {
        // "[\"lvl_10\"]" gives {lvl_10} and the topic gpush/app1/tag/lvl_10, while "" gives an
        // empty set. The former complex-tag topics go, and plain tags are untouched.
        binding(contextInfo.m_strAppID, contextInfo.m_strPackageName).m_setComplexTags = parseComplexTags(strJsonTags);
        syncLater();
    }

    /**
     * . Binds a recovered app's stored alias, tags and complex tags again
     *
     * @param pushInfo the stored record of the app
     * @return 无返回
     */
    public synchronized void bindAliasAndTags(GPushContextPushInfo pushInfo) {
        GPushAppBinding appBinding = binding(pushInfo.m_strAppID, pushInfo.m_strPackageName);
        appBinding.m_strAlias = pushInfo.m_strAlias;
        // A null tag set in the record becomes empty, so wantedTopics can always copy it.
        appBinding.m_setTags = (null != pushInfo.m_setTags) ? new HashSet<String>(pushInfo.m_setTags) : new HashSet<String>();
        appBinding.m_setComplexTags = parseComplexTags(pushInfo.m_complexTagsJsonArray);
        syncLater();
    }

    /**
     * . Opens the notification's real_intent, drops its id and sends the receipt
     *
     * @param context the push service
     * @param intent the click intent of GPushNotificationReceiver
     * @return 无返回
     */
    public void userClickedNotification(Context context, Intent intent) {
        // Checked with instanceof, so a missing or other-typed extra skips opening but still sends
        // the receipt below.
        final Parcelable realIntentExtra = intent.getParcelableExtra("real_intent");
        if (realIntentExtra instanceof Intent) {
            Intent realIntent = (Intent) realIntentExtra;
            // startActivity here is called from a non-Activity context, which Android only allows
            // for activities started in a new task.
            realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(realIntent);
            } catch (Exception e) {
                GPushBaseUtility.doPushServiceLogger("open the clicked notification failed: " + e);
            }
        }
        // Runs whether or not the activity could be started.
        notificationDone(intent, "msg_clicked");
    }

    public void userCancelNotification(Context context, Intent intent) {
        notificationDone(intent, "msg_removed");
    }

    /**
     * . Sends the receipt of a vendor push message
     *
     * @param intent the intent with package_name, msg_id, msg_state and msg_source
     * @return 无返回
     */
    public void handleVendorPushMsg(Intent intent) {
        final String strPackageName = intent.getStringExtra("package_name");
        String strAppID = null;
        synchronized (this) {
            // A linear search by package name. If several apps share the package, the last one
            // iterated wins; with no match or a null package, strAppID stays null and org.json's
            // put leaves app_id out of the receipt.
            for (Map.Entry<String, GPushAppBinding> entry : m_mapApps.entrySet()) {
                if (null != strPackageName && strPackageName.equals(entry.getValue().m_strPackageName))
                    strAppID = entry.getKey();
            }
        }
        // A missing msg_id extra is sent as -1.
        sendReceipt(strAppID, intent.getIntExtra("msg_id", -1), intent.getStringExtra("msg_state"), intent.getStringExtra("msg_source"));
    }

    /**
     * . Disconnects from the push server and stops the worker thread
     *
     * @return 无返回
     */
    public void disconnectServer() {
        // Queued behind every pending task, so syncs and receipts already posted run before the
        // client closes.
        post(new Runnable() {
            @Override
            public void run() {
                if (null == m_client)
                    return;
                try {
                    if (m_client.isConnected())
                        m_client.disconnect();
                    m_client.close();
                } catch (Exception e) {
                    GPushBaseUtility.doPushServiceLogger("mqtt disconnect failed: " + e);
                }
            }
        });
        // Must follow the post: shutdown still runs tasks already queued but rejects new ones,
        // which post() then logs.
        if (null != m_executor)
            m_executor.shutdown();
    }

    /**
     * Creates the entry on first use and overwrites the package name on every call, so the latest
     * package wins.
     */
    private synchronized GPushAppBinding binding(String strAppID, String strPackageName) {
        GPushAppBinding appBinding = m_mapApps.get(strAppID);
        if (null == appBinding) {
            appBinding = new GPushAppBinding();
            m_mapApps.put(strAppID, appBinding);
        }
        appBinding.m_strPackageName = strPackageName;
        return appBinding;
    }

    /**
     * For example, app1 with device D, alias bob, tags {vip} and complex tags {vip, lvl_10} yields
     * gpush/app1, gpush/app1/device/D, gpush/app1/alias/bob, gpush/app1/tag/vip and
     * gpush/app1/tag/lvl_10; the shared vip collapses in the set.
     */
    private synchronized Set<String> wantedTopics() {
        Set<String> setTopics = new HashSet<String>();
        for (Map.Entry<String, GPushAppBinding> entry : m_mapApps.entrySet()) {
            final String strAppTopic = TOPIC_ROOT + entry.getKey();
            final GPushAppBinding appBinding = entry.getValue();
            setTopics.add(strAppTopic);
            setTopics.add(strAppTopic + "/device/" + m_strDeviceID);
            if (null != appBinding.m_strAlias && !appBinding.m_strAlias.isEmpty())
                setTopics.add(strAppTopic + "/alias/" + appBinding.m_strAlias);
            Set<String> setAllTags = new HashSet<String>(appBinding.m_setTags);
            setAllTags.addAll(appBinding.m_setComplexTags);
            for (String strTag : setAllTags) {
                if (null != strTag && !strTag.isEmpty())
                    setTopics.add(strAppTopic + "/tag/" + strTag);
            }
        }
        return setTopics;
    }

    /**
     * Invalid JSON makes the JSONArray constructor throw before the loop, so the result is empty.
     * optString turns non-string elements into their string form rather than failing.
     */
    private static Set<String> parseComplexTags(String strJsonTags) {
        Set<String> setTags = new HashSet<String>();
        if (null == strJsonTags || strJsonTags.isEmpty())
            return setTags;
        try {
            JSONArray tagsArr = new JSONArray(strJsonTags);
            for (int i = 0; i < tagsArr.length(); ++i)
                setTags.add(tagsArr.optString(i));
        } catch (JSONException e) {
            GPushBaseUtility.doPushServiceLogger("bad complex tags: " + e.getMessage());
        }
        return setTags;
    }

    /**
     * Before SetContext the task is dropped without a log; after disconnectServer it is rejected
     * and logged.
     */
    private void post(Runnable task) {
        if (null == m_executor)
            return;
        try {
            m_executor.execute(task);
        } catch (RejectedExecutionException e) {
            GPushBaseUtility.doPushServiceLogger("mqtt worker is stopped.");
        }
    }

    /**
     * Only enqueues, so the synchronized callers hold their lock for an instant; the sync itself
     * takes the lock only inside wantedTopics.
     */
    private void syncLater() {
        post(new Runnable() {
            @Override
            public void run() {
                syncTopics();
            }
        });
    }

    //worker thread
    private void connect() {
        try {
            // The URI comes from the meta-data of the GPushService component of this package. Any
            // failure here is only logged, and connect() is queued only from SetContext.
            ServiceInfo serviceInfo = m_context.getPackageManager().getServiceInfo(
                    new ComponentName(m_context, GPushService.class), PackageManager.GET_META_DATA);
            final String strServerURI = (null != serviceInfo.metaData) ? serviceInfo.metaData.getString(SERVER_URI_META_DATA) : null;
            GPushBaseUtility.doPushServiceLogger("mqtt connecting to " + strServerURI + " as " + m_strDeviceID);

            // MemoryPersistence keeps the state of in-flight QoS 1 messages in memory only.
            m_client = new MqttClient(strServerURI, m_strDeviceID, new MemoryPersistence());
            m_client.setCallback(m_callback);
            MqttConnectOptions options = new MqttConnectOptions();
            options.setAutomaticReconnect(true);
            // With a clean session the broker drops all subscriptions on disconnect, which is why
            // connectComplete empties m_setSubscribed before resyncing.
            options.setCleanSession(true);
            m_client.connect(options);
            // The first sync happens here, because connectComplete skips non-reconnects.
            syncTopics();
        } catch (Exception e) {
            GPushBaseUtility.doPushServiceLogger("mqtt connect failed: " + e);
        }
    }

    //worker thread: makes the server's subscriptions those wanted
    private void syncTopics() {
        // Returns without touching m_setSubscribed; a later reconnect or binding change triggers
        // another sync.
        if (null == m_client || !m_client.isConnected())
            return;

        final Set<String> setWanted = wantedTopics();
        // Iterates a copy because the loop removes from m_setSubscribed. Unsubscribing comes
        // before subscribing in each sync.
        for (String strTopic : new HashSet<String>(m_setSubscribed)) {
            if (setWanted.contains(strTopic))
                continue;
            try {
                m_client.unsubscribe(strTopic);
                m_setSubscribed.remove(strTopic);
            } catch (Exception e) {
                GPushBaseUtility.doPushServiceLogger("mqtt unsubscribe " + strTopic + " failed: " + e);
            }
        }
        for (String strTopic : setWanted) {
            if (m_setSubscribed.contains(strTopic))
                continue;
            try {
                // QoS 1, the same level used for publishes.
                m_client.subscribe(strTopic, 1);
                m_setSubscribed.add(strTopic);
                // "gpush/app1" splits into 2 parts, while "gpush/app1/device/D" splits into 4.
                // After a reconnect every app topic is new, so each app registers again. If the
                // registration throws, the topic stays marked subscribed and the failure is logged
                // with the subscribe message.
                if (2 == strTopic.split("/").length)   //the app topic gpush/<appId>
                    sendRegistration(strTopic.substring(TOPIC_ROOT.length()));
            } catch (Exception e) {
                GPushBaseUtility.doPushServiceLogger("mqtt subscribe " + strTopic + " failed: " + e);
            }
        }
    }

    //main thread
    private void deliverMessage(String strTopic, String strPayload) {
        // Recomputed on the main thread by exact match, so a message for an alias, tag or app
        // removed before the broker unsubscribed is dropped.
        if (!wantedTopics().contains(strTopic))
            return;

        // The second segment of any gpush topic is the app id.
        final String strAppID = strTopic.split("/")[1];
        final GPushContextPushInfo pushInfo = m_contextPushInfoMgr.getPushInfo(strAppID);
        if (null == pushInfo)
            return;

        try {
            JSONObject msgObj = new JSONObject(strPayload);
            // -1 when the payload has no message id.
            final int nMsgID = msgObj.optInt(GPushInterface.GPUSH_MSG_ID_PARAM, -1);
            Intent intent;
            // Anything other than "custom", including a missing type, is handled as a
            // notification.
            if ("custom".equals(msgObj.optString("type"))) {
                intent = new Intent(GPushInterface.CUSTOM_MSG_RECEIVED_RECEIVER_NAME);
                intent.putExtra("custom_msg_extra", strPayload);
                intent.putExtra("custom_msg_id", nMsgID);
            } else {
                intent = new Intent(GPushInterface.NOTIFICATION_RECEIVER_ACTION_NAME);
                // prepareNotification gets the broadcast intent and its answer decides whether the
                // notification goes out; on false the message is dropped without a receipt.
                if (!m_contextPushInfoMgr.prepareNotification(strAppID, msgObj.optInt("builder_id", -1), intent)) {
                    GPushBaseUtility.doPushServiceLogger("notification " + nMsgID + " of " + strAppID + " is not shown now.");
                    return;
                }

                Intent realIntent = new Intent();
                // Targets the app's class from its stored record; userClickedNotification later
                // starts it.
                realIntent.setClassName(pushInfo.m_strPackageName, pushInfo.m_strClassName);
                // isNull is true for a missing key and for JSON null. A non-string user data value
                // is passed as its JSON text.
                if (!msgObj.isNull(GPushInterface.GPUSH_USER_DATA_PARAM))
                    realIntent.putExtra(GPushInterface.GPUSH_USER_DATA_PARAM, msgObj.get(GPushInterface.GPUSH_USER_DATA_PARAM).toString());
                intent.putExtra("real_intent", realIntent);
                intent.putExtra("notification_title", msgObj.optString("title"));
                intent.putExtra("notification_contents", msgObj.optString("content"));
                intent.putExtra("msg_id", nMsgID);
            }
            // Restricts the broadcast to the app's own package.
            intent.setPackage(pushInfo.m_strPackageName);
            intent.putExtra("package_name", pushInfo.m_strPackageName);
            m_context.sendBroadcast(intent);
        } catch (JSONException e) {
            GPushBaseUtility.doPushServiceLogger("bad push message on " + strTopic + ": " + e.getMessage());
        }
    }

    //worker thread: tells the push server the app is on this device, with its vendor push ids
    private void sendRegistration(String strAppID) throws Exception {
        // Without a stored record, only app_id and device_id are sent.
        final GPushContextPushInfo pushInfo = m_contextPushInfoMgr.getPushInfo(strAppID);
        final JSONObject registerObj = new JSONObject();
        registerObj.put("app_id", strAppID);
        registerObj.put("device_id", m_strDeviceID);
        if (null != pushInfo) {
            registerObj.put("package_name", pushInfo.m_strPackageName);
            registerObj.put("vendor_pushs_params", new JSONObject(pushInfo.m_mapVendorPushsParams));
        }
        // Runs on the worker; exceptions go up to the caller's log message.
        m_client.publish(REGISTER_TOPIC, registerObj.toString().getBytes(UTF8), 1, false);
    }

    private void notificationDone(Intent intent, String strMsgState) {
        // The app id returned here becomes the receipt's app_id; the notification id is -1 when
        // the extra is absent.
        final String strAppID = m_contextPushInfoMgr.removeNotificationID(intent.getStringExtra("package_name"),
                intent.getIntExtra("notification_id", -1));
        sendReceipt(strAppID, intent.getIntExtra("msg_id", -1), strMsgState, MSG_SOURCE);
    }

    private void sendReceipt(String strAppID, int nMsgID, String strMsgState, String strMsgSource) {
        // The JSON is built on the caller's thread and published on the worker.
        final JSONObject receiptObj = new JSONObject();
        try {
            receiptObj.put("app_id", strAppID);
            receiptObj.put("device_id", m_strDeviceID);
            receiptObj.put(GPushInterface.GPUSH_MSG_ID_PARAM, nMsgID);
            receiptObj.put("msg_state", strMsgState);
            receiptObj.put("msg_source", strMsgSource);
        } catch (JSONException e) {
            return;
        }

        post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any failure, including a client never built or not connected, is only
                    // logged; receipts are not kept for another try.
                    m_client.publish(RECEIPT_TOPIC, receiptObj.toString().getBytes(UTF8), 1, false);
                } catch (Exception e) {
                    GPushBaseUtility.doPushServiceLogger("mqtt receipt failed: " + e);
                }
            }
        });
    }
}
