/*
 * Runs the service's MQTT link against a moquette broker started once per class. The broker's
 * interceptor records each subscription as "client id, topic", and a Paho client named
 * test-push-server plays the push server, collecting receipts and registrations. Before each test,
 * app1 is initialised through GPushInterface and the test waits for its app and device topics.
 * Tests publish JSON as the push server, wait on conditions with the host's pumpUntil and a time
 * limit, then inspect Robolectric shadows for notifications, broadcasts and started activities.
 * tearDown undoes stops and faked manufacturers and waits until the service's client has left the
 * broker.
 */
package com.ralbelio.pushnotificationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The service's MQTT link against an in-JVM moquette broker; the test's Paho client plays the push server. */
@RunWith(RobolectricTestRunner.class)
public class GPushMqttInteractiveWrapTest {
    /**
     * Filled by the broker's interceptor on its own thread, hence a concurrent set. Prefixing the
     * client id keeps the push server's own subscriptions apart from the service's.
     */
    private static final Set<String> s_setSubscribed = ConcurrentHashMap.newKeySet();   //"<client id> <topic>"
    /**
     * Written by Paho's callback thread and read by the test thread, so a copy-on-write list is
     * used; the same holds for registrations.
     */
    private static final List<String> s_listReceipts = new CopyOnWriteArrayList<>();
    private static final List<String> s_listRegistrations = new CopyOnWriteArrayList<>();
    private static Server s_broker;
    private static MqttClient s_pushServer;

    /**
     * Saved so tearDown can restore it after a test fakes an OPPO device.
     */
    private final String m_strManufacturer = Build.MANUFACTURER;
    private Application m_app;
    private Activity m_activity;
    private NotificationManager m_notificationManager;
    private GPushServiceHost m_host;

    @BeforeClass
    public static void startBroker() throws Exception {
        s_broker = GPushServiceHost.startBroker(Collections.singletonList(new AbstractInterceptHandler() {
            @Override public String getID() { return "subscriptions"; }
            @Override public void onSessionLoopError(Throwable error) { }
            @Override public void onSubscribe(InterceptSubscribeMessage msg) { s_setSubscribed.add(msg.getClientID() + " " + msg.getTopicFilter()); }
        }));
        s_pushServer = new MqttClient("tcp://127.0.0.1:1883", "test-push-server", new MemoryPersistence());
        s_pushServer.connect();
        // The two topics the service publishes to; each payload is stored as UTF-8 text.
        s_pushServer.subscribe("gpush/receipt", (topic, msg) -> s_listReceipts.add(new String(msg.getPayload(), "UTF-8")));
        s_pushServer.subscribe("gpush/register", (topic, msg) -> s_listRegistrations.add(new String(msg.getPayload(), "UTF-8")));
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        s_pushServer.disconnect();
        s_pushServer.close();
        s_broker.stopServer();
    }

    @Before
    public void setUp() throws Exception {
        // The static collections outlive each test, so they are emptied to hold only this test's
        // events.
        s_setSubscribed.clear();
        s_listReceipts.clear();
        s_listRegistrations.clear();
        m_app = RuntimeEnvironment.getApplication();
        m_notificationManager = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
        m_host = new GPushServiceHost(m_app);
        m_activity = Robolectric.buildActivity(Activity.class).setup().get();
        GPushInterface.init(m_activity, "app1");
        // Publishing before these subscriptions exist would lose the message, so each test starts
        // only once both are in place.
        assertTrue(m_host.pumpUntil(() -> subscribed("gpush/app1", deviceTopic()), 5000));
    }

    @After
    public void tearDown() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", m_strManufacturer);
        // Undoes a stopPush a test may have left behind before the app is uninitialised.
        GPushInterface.resumePush(m_activity);
        GPushInterface.unInit();
        m_host.getService().onDestroy();
        // The service's MQTT client id is the device id, so the next test's link with the same id
        // starts only after this one has gone.
        assertTrue(m_host.pumpUntil(() -> s_broker.listConnectedClients().stream().noneMatch(c -> deviceID().equals(c.getClientID())), 5000));
    }

    private String deviceID() {
        return GPushDeviceInfoMgr.getDeviceID(m_app);
    }

    private String deviceTopic() {
        return "gpush/app1/device/" + deviceID();
    }

    /**
     * The service's client id is the device id, so the prefix picks out only its subscriptions.
     */
    private boolean subscribed(String... topics) {   //by the service's client
        return Arrays.stream(topics).allMatch(t -> s_setSubscribed.contains(deviceID() + " " + t));
    }

    private void publish(String strTopic, int nMsgID, String strType) throws Exception {
        // Title, content and user data all carry the message id, so message 3 shows as "t3" with
        // user data "u3", and titles tell which messages were shown.
        JSONObject msg = new JSONObject().put("gpush_msg_id", nMsgID).put("type", strType)
                .put("title", "t" + nMsgID).put("content", "c" + nMsgID).put("gpush_user_data", "u" + nMsgID);
        s_pushServer.publish(strTopic, msg.toString().getBytes("UTF-8"), 1, false);
    }

    private String lastOppoRegID() {   //in the push server's latest registration
        try {
            return new JSONObject(s_listRegistrations.get(s_listRegistrations.size() - 1))
                    .getJSONObject("vendor_pushs_params").optString(GPushInterface.OPPO_PUSH_REG_ID_PARAM);
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Only push notifications carry a title extra, which sets them apart from the service's own
     * notification.
     */
    private List<Notification> pushNotifications() {   //all but the service's own foreground notification
        return shadowOf(m_notificationManager).getAllNotifications().stream()
                .filter(n -> null != n.extras.getCharSequence(Notification.EXTRA_TITLE)).collect(Collectors.toList());
    }

    private Set<String> shownTitles() {
        return pushNotifications().stream().map(n -> n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
                .collect(Collectors.toSet());
    }

    private List<Intent> customMsgs() {
        return shadowOf(m_app).getBroadcastIntents().stream()
                .filter(i -> GPushInterface.CUSTOM_MSG_RECEIVED_RECEIVER_NAME.equals(i.getAction())).collect(Collectors.toList());
    }

    @Test
    public void deliversForAppAliasTagsAndCustomButNotUnboundAliasOrWhileStopped() throws Exception {
        GPushInterface.setAliasAndTags(m_activity, "bob", Collections.singleton("vip"));
        assertTrue(m_host.pumpUntil(() -> subscribed("gpush/app1/alias/bob", "gpush/app1/tag/vip"), 5000));
        publish("gpush/app1", 1, "notification");
        publish("gpush/app1/alias/bob", 2, "notification");
        publish("gpush/app1/tag/vip", 3, "notification");
        // One each from the app, alias and tag topics.
        assertTrue(m_host.pumpUntil(() -> 3 == shownTitles().size(), 5000));
        assertEquals(new HashSet<>(Arrays.asList("t1", "t2", "t3")), shownTitles());

        // clearing one kind of tags leaves the other bound
        GPushInterface.setComplexTags(m_activity, "[\"lvl_10\"]");
        assertTrue(m_host.pumpUntil(() -> subscribed("gpush/app1/tag/lvl_10"), 5000));
        // Clears only the complex tags; message 7 on the plain tag vip must still be shown.
        GPushInterface.setComplexTags(m_activity, "");
        publish("gpush/app1/tag/vip", 7, "notification");
        assertTrue(m_host.pumpUntil(() -> shownTitles().contains("t7"), 5000));
        // Forgets the earlier lvl_10 subscription, so the wait below needs a fresh one.
        s_setSubscribed.clear();
        GPushInterface.setComplexTags(m_activity, "[\"lvl_10\"]");
        assertTrue(m_host.pumpUntil(() -> subscribed("gpush/app1/tag/lvl_10"), 5000));
        // Clears the alias and plain tags; the complex tag lvl_10 must still deliver message 8.
        GPushInterface.setAliasAndTags(m_activity, null, Collections.emptySet());
        publish("gpush/app1/tag/lvl_10", 8, "notification");
        assertTrue(m_host.pumpUntil(() -> shownTitles().contains("t8"), 5000));

        // An empty alias unbinds bob, so message 4 must not arrive. While push is stopped,
        // notification 5 must not show, but custom message 6 is broadcast.
        GPushInterface.setAliasAndTags(m_activity, "", null);
        GPushInterface.stopPush(m_activity);
        publish("gpush/app1/alias/bob", 4, "custom");
        publish("gpush/app1", 5, "notification");
        publish("gpush/app1", 6, "custom");
        assertTrue(m_host.pumpUntil(() -> !customMsgs().isEmpty(), 5000));
        Intent customMsg = customMsgs().get(0);
        assertEquals(1, customMsgs().size());
        assertEquals(6, customMsg.getIntExtra("custom_msg_id", -1));
        assertEquals("u6", new JSONObject(customMsg.getStringExtra("custom_msg_extra")).getString("gpush_user_data"));
        assertEquals(m_app.getPackageName(), customMsg.getStringExtra("package_name"));
        // t1, t2, t3, t7 and t8; t5 was not shown.
        assertEquals(5, shownTitles().size());
    }

    @Test
    public void registersThenClickOpensAppClassAndSendsReceipt() throws Exception {
        // The registration the setUp init caused once the app topic was subscribed.
        assertTrue(m_host.pumpUntil(() -> !s_listRegistrations.isEmpty(), 5000));
        JSONObject registration = new JSONObject(s_listRegistrations.get(0));
        assertEquals("app1", registration.getString("app_id"));
        assertEquals(deviceID(), registration.getString("device_id"));
        // a second init, here with the reg id the OPPO push gives, registers the app again
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OPPO");
        Map<String, String> params = new HashMap<>();
        params.put(GPushInterface.OPPO_PUSH_APP_KEY_PARAM, "key");
        params.put(GPushInterface.OPPO_PUSH_APP_SECRET_PARAM, "secret");
        GPushInterface.init(m_activity, "app1", params);
        // The first registration, parsed before the second init, had no OPPO reg id.
        assertFalse(registration.getJSONObject("vendor_pushs_params").has(GPushInterface.OPPO_PUSH_REG_ID_PARAM));
        // lastOppoRegID reads the newest registration, so a non-empty value shows the app
        // registered again with the OPPO reg id.
        assertTrue(m_host.pumpUntil(() -> !lastOppoRegID().isEmpty(), 10000));

        publish(deviceTopic(), 7, "notification");
        assertTrue(m_host.pumpUntil(() -> 1 == shownTitles().size(), 5000));
        // Sending the content intent stands for the user's tap.
        pushNotifications().get(0).contentIntent.send();
        assertTrue(m_host.pumpUntil(() -> !s_listReceipts.isEmpty(), 5000));

        Intent opened = shadowOf(m_app).getNextStartedActivity();
        // The app's class is the Activity passed to init, so the opened intent targets it.
        assertEquals(Activity.class.getName(), opened.getComponent().getClassName());
        // The flag userClickedNotification adds before starting the activity.
        assertTrue(0 != (opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK));
        assertEquals("u7", opened.getStringExtra("gpush_user_data"));
        JSONObject receipt = new JSONObject(s_listReceipts.get(0));
        assertEquals("app1", receipt.getString("app_id"));
        assertEquals(7, receipt.getInt("gpush_msg_id"));
        assertEquals("msg_clicked", receipt.getString("msg_state"));
    }
}
