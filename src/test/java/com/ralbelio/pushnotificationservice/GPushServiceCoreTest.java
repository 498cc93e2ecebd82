/*
 * Exercises the push core under Robolectric: GPushInterface's static API, the context manager
 * inside GPushService, and GPushNotificationReceiver, driven together through GPushServiceHost.
 * Tests either init an activity and wait until the service has registered app1 and GPushInterface
 * holds a binder, or build a manager on its own and call it directly. The show helper plays the
 * part of a delivered message: it prepares the notification intent on the manager and hands it to
 * the receiver, so IDs, tracked lists and shown notifications can be checked on the shadow
 * NotificationManager. GPushInterface keeps static state, so each test resets it before running
 * and unInits after.
 */
package com.ralbelio.pushnotificationservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Looper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GPushServiceCoreTest {
    /**
     * The Robolectric application. Every test posts notifications, broadcasts and service starts
     * against it and reads them back through its shadow.
     */
    private final Application m_app = RuntimeEnvironment.getApplication();
    private final String m_strPkg = m_app.getPackageName();

    @Before
    public void resetGPushInterface() {
        // GPushInterface keeps its state in statics, which earlier tests may have left set
        ReflectionHelpers.setStaticField(GPushInterface.class, "m_pushServiceBinder", null);
        // Set to a fresh object rather than null, so values recorded before init in one test do
        // not carry into the next.
        ReflectionHelpers.setStaticField(GPushInterface.class, "m_pushInfo", new GPushContextPushInfo());
        ReflectionHelpers.setStaticField(GPushInterface.class, "m_nRomType", 0);
        for (String strFlag : new String[]{"m_bIsPushTimePending", "m_bIsMaxReservedNotificationsPending", "m_bIsSlienceTimePending",
                "m_bIsAliasAndTagsPending", "m_bIsComplexTagsPending", "m_bIsBasicBuilderPending", "m_bIsCustomBuilderPending"}) {
            // Cleared so that no test starts with a setting already marked as pending from an
            // earlier one.
            ReflectionHelpers.setStaticField(GPushInterface.class, strFlag, false);
        }
    }

    @After
    public void tearDown() {
        GPushInterface.unInit();
        // Idling the main looper here runs anything unInit posted before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static GPushContextPushInfoMgr mgrOf(GPushServiceHost host) {
        // Reads the private manager of the host's service by reflection. Called on a second host,
        // it shows what that service loaded for itself rather than what the first one holds.
        return ReflectionHelpers.getField(host.getService(), "m_contextPushInfoMgr");
    }

    private GPushContextPushInfoMgr initApp(Activity activity, GPushServiceHost host) throws Exception {
        GPushInterface.init(activity, "app1");
        GPushContextPushInfoMgr mgr = mgrOf(host);
        // Pumps the host for up to 3000 ms. Both conditions are needed: the service must have
        // added app1, and GPushInterface must hold the binder before later calls can reach the
        // service.
        assertTrue(host.pumpUntil(() -> null != mgr.getContextInfo("app1")
                && null != ReflectionHelpers.getStaticField(GPushInterface.class, "m_pushServiceBinder"), 3000));
        return mgr;
    }

    private GPushContextPushInfoMgr standaloneMgr() {
        // This manager is not attached to any service. Tests that use it call its setters and
        // prepareNotification directly, with app1 already added.
        GPushContextPushInfoMgr mgr = new GPushContextPushInfoMgr();
        mgr.init(m_app);
        mgr.addContext(appInfo());
        return mgr;
    }

    private GPushContextInfo appInfo() {
        // Returns a new instance on each call. Tests pass separate instances to the manager's
        // setters and still affect app1, so the manager does not match apps by object identity.
        GPushContextInfo contextInfo = new GPushContextInfo();
        contextInfo.m_strAppID = "app1";
        contextInfo.m_strPackageName = m_strPkg;
        contextInfo.m_strClassName = Activity.class.getName();
        contextInfo.m_strAppVersion = "1.0";
        return contextInfo;
    }

    // what the MQTT link does with a message: prepare the intent, then GPushNotificationReceiver shows it
    private int show(GPushContextPushInfoMgr mgr, String strTitle) {
        Intent intent = new Intent(GPushInterface.NOTIFICATION_RECEIVER_ACTION_NAME);
        // A false result would mean the push rules refused the message. The show helper requires
        // them to allow it.
        assertTrue(mgr.prepareNotification("app1", -1, intent));
        intent.putExtra("package_name", m_strPkg).putExtra("notification_title", strTitle)
                .putExtra("notification_contents", strTitle + " text");
        new GPushNotificationReceiver().onReceive(m_app, intent);
        // Returns the ID that prepareNotification wrote into the intent, or -1 if it wrote none.
        // The tests use this ID to find the notification and to check the tracked ID list.
        return intent.getIntExtra("notification_id", -1);
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void initRegistersAppAndReplaysSettingsMadeBeforeBind() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Made before init, so it can only take effect through replay after bind. The expected
        // tags below keep "t_1" and "中文" but not "bad tag".
        GPushInterface.setAliasAndTags(activity, "alias1", new HashSet<>(Arrays.asList("t_1", "中文", "bad tag")));
        GPushInterface.setPushTime(activity, new HashSet<>(Arrays.asList(1, 5)), 8, 22);
        GPushInterface.setSilenceTime(activity, 23, 30, 7, 0);
        // Stopped before init as well. isPushStopped must still report true once the app is
        // registered.
        GPushInterface.stopPush(activity);

        GPushContextPushInfo info = initApp(activity, new GPushServiceHost(m_app)).getPushInfo("app1");
        assertEquals(m_strPkg, info.m_strPackageName);
        assertEquals(activity.getClass().getName(), info.m_strClassName);
        assertEquals("alias1", info.m_strAlias);
        assertEquals(new HashSet<>(Arrays.asList("t_1", "中文")), info.m_setTags);
        assertEquals(new HashSet<>(Arrays.asList(1, 5)), info.m_setPushDays);
        // The expected order is push start and end hour, then silence start hour and minute, then
        // end hour and minute, matching the arguments given above.
        assertEquals(Arrays.asList(8, 22, 23, 30, 7, 0), Arrays.asList(info.m_nPushStartHour, info.m_nPushEndHour,
                info.m_nSlienceTimeStartHour, info.m_nSlienceTimeStartMinute, info.m_nSlienceTimeEndHour, info.m_nSlienceTimeEndMinute));
        assertTrue(GPushInterface.isPushStopped(activity));
        GPushInterface.resumePush(activity);
        assertFalse(GPushInterface.isPushStopped(activity));
    }

    @Test
    public void newServiceRecoversSavedApp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        initApp(activity, new GPushServiceHost(m_app));
        GPushInterface.setAliasAndTags(activity, "alias2", Collections.singleton("vip"));
        GPushInterface.stopPush(activity);

        // A second host's manager must already know app1 with the alias, tags and stopped state
        // set after the first init.
        GPushContextPushInfo info = mgrOf(new GPushServiceHost(m_app)).getPushInfo("app1");
        assertEquals(m_strPkg, info.m_strPackageName);
        assertEquals("alias2", info.m_strAlias);
        assertEquals(Collections.singleton("vip"), info.m_setTags);
        assertTrue(info.m_bIsPushStoped);
    }

    @Test
    public void clearByIdAndAllCancelTheAppsNotifications() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GPushContextPushInfoMgr mgr = initApp(activity, new GPushServiceHost(m_app));
        int nFirst = show(mgr, "a");
        int nSecond = show(mgr, "b");
        // A third notification is shown so that clearing all of them removes more than the one
        // left over after clearing by ID.
        show(mgr, "c");

        GPushInterface.clearNotificationById(activity, nFirst);
        assertNull(notifications().getNotification(nFirst));
        assertEquals("b", notifications().getNotification(nSecond).extras.getString(Notification.EXTRA_TITLE));
        // Clearing by ID removes the ID from the app's tracked list, not just from the
        // NotificationManager.
        assertFalse(mgr.getPushInfo("app1").m_listNotificationIDs.contains(nFirst));

        GPushInterface.clearAllNotifications(activity);
        assertEquals(0, notifications().size());
        assertTrue(mgr.getPushInfo("app1").m_listNotificationIDs.isEmpty());
    }

    @Test
    public void serviceTellsTheAppsMonitorOfClickAndCancel() throws Exception {
        ComponentName monitor = new ComponentName(m_strPkg, "com.example.GameMonitorReceiver");
        ShadowPackageManager packageManager = shadowOf(m_app.getPackageManager());
        packageManager.addReceiverIfNotPresent(monitor);
        // Registers a receiver in this package that matches the monitor action, so the service has
        // a component to address its report to.
        packageManager.addIntentFilterForReceiver(monitor, new IntentFilter(GPushInterface.NOTIFICATION_MONITOR_RECEIVER_ACTION_NAME));
        GPushServiceHost host = new GPushServiceHost(m_app);
        GPushContextPushInfoMgr mgr = mgrOf(host);
        // No init runs here. app1 is added to the service's manager directly, and the service is
        // reached only through startService.
        mgr.addContext(appInfo());

        for (String strType : new String[]{"click", "cancel"}) {
            int nNotificationID = show(mgr, strType);
            // Starts the service with a click or cancel report for the notification just shown.
            // msg_id 7 must be passed through unchanged to the monitor.
            m_app.startService(new Intent(GPushInterface.GPUSH_SERVICE_ACTION_NAME).setPackage(m_strPkg)
                    .putExtra("type", strType).putExtra("package_name", m_strPkg)
                    .putExtra("msg_id", 7).putExtra("notification_id", nNotificationID));
            host.pump();

            List<Intent> broadcasts = shadowOf(m_app).getBroadcastIntents();
            // The newest broadcast must be sent explicitly to the registered monitor component,
            // carrying type, msg_id and notification_id. The report also drops the ID from the
            // tracked list.
            Intent sent = broadcasts.get(broadcasts.size() - 1);
            assertEquals(monitor, sent.getComponent());
            assertEquals(strType, sent.getStringExtra("type"));
            assertEquals(7, sent.getIntExtra("msg_id", -1));
            assertEquals(nNotificationID, sent.getIntExtra("notification_id", -1));
            assertFalse(mgr.getPushInfo("app1").m_listNotificationIDs.contains(nNotificationID));
        }
    }

    @Test
    public void receiverShowsNotificationsKeepingTheLatestNumber() {
        GPushContextPushInfoMgr mgr = standaloneMgr();
        // Keeps at most 2 notifications for app1. Showing first, second and third must remove
        // first.
        mgr.setLatestNotificationNumber(appInfo(), 2);
        GPushBasicNotificationBuilder basicBuilder = new GPushBasicNotificationBuilder();
        basicBuilder.setNotificationFlags(Notification.FLAG_NO_CLEAR);
        mgr.setBasicNotificationBuilder(appInfo(), basicBuilder);

        int nFirst = show(mgr, "first");
        int nSecond = show(mgr, "second");
        int nThird = show(mgr, "third");

        assertNull(notifications().getNotification(nFirst));
        Notification notification = notifications().getNotification(nThird);
        assertEquals("third", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("third text", notification.extras.getString(Notification.EXTRA_TEXT));
        // The builder asked only for FLAG_NO_CLEAR. The shown notification also carries
        // FLAG_AUTO_CANCEL.
        assertEquals(Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL, notification.flags);
        // the next notification's click intent must not overwrite this one's cancel intent
        Intent cancelIntent = shadowOf(notifications().getNotification(nSecond).deleteIntent).getSavedIntent();
        assertEquals("cancel", cancelIntent.getStringExtra("type"));
        // from Android 12 on, a pending intent that does not say whether it is mutable is refused
        assertTrue(shadowOf(notification.contentIntent).isImmutable() && shadowOf(notification.deleteIntent).isImmutable());
        // The tracked list keeps order, oldest first: first was dropped, leaving [second, third].
        assertEquals(Arrays.asList(nSecond, nThird), mgr.getPushInfo("app1").m_listNotificationIDs);
    }

    @Test
    public void prepareNotificationAppliesPushRules() {
        GPushContextPushInfoMgr mgr = standaloneMgr();
        GPushContextInfo app = appInfo();
        Calendar now = Calendar.getInstance();
        // Day numbers run from 0 for Sunday to 6 for Saturday. So (nDay + 1) % 7 below is always
        // tomorrow, wrapping Saturday to 0.
        int nDay = now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int nHour = now.get(Calendar.HOUR_OF_DAY);
        int nMinutes = nHour * 60 + now.get(Calendar.MINUTE);

        mgr.stopPush(app);
        assertFalse(mgr.prepareNotification("app1", -1, new Intent()));
        mgr.resumePush(app);
        // Every hour is allowed, but only on tomorrow, so today's message is refused.
        mgr.setPushTime(app, Collections.singleton((nDay + 1) % 7), 0, 23);
        assertFalse(mgr.prepareNotification("app1", -1, new Intent()));
        // Today is allowed, but only from the next hour on. At 23:00 this becomes 0 to 1, which
        // still excludes the current hour.
        mgr.setPushTime(app, Collections.singleton(nDay), (nHour + 1) % 24, (nHour + 2) % 24);
        assertFalse(mgr.prepareNotification("app1", -1, new Intent()));
        // Equal start and end hours, both set to the current hour, must allow the message.
        mgr.setPushTime(app, Collections.singleton(nDay), nHour, nHour);
        assertTrue(mgr.prepareNotification("app1", -1, new Intent()));

        // silence windows that cross midnight: one holding now, one leaving it out
        int nIn = (nMinutes + 1435) % 1440, nInEnd = (nMinutes + 1430) % 1440;
        // Example at 12:00 (720 min): the start is 715 (11:55) and the end is 710 (11:50). The
        // window runs almost a full day across midnight and holds 12:00.
        mgr.setSilenceTime(app, nIn / 60, nIn % 60, nInEnd / 60, nInEnd % 60);
        assertFalse(mgr.prepareNotification("app1", -1, new Intent()));
        int nOut = (nMinutes + 5) % 1440, nOutEnd = (nMinutes + 1435) % 1440;
        // Example at 12:00: the start is 725 (12:05) and the end is 715 (11:55). This also crosses
        // midnight but leaves out 11:55 to 12:05, so the message passes.
        mgr.setSilenceTime(app, nOut / 60, nOut % 60, nOutEnd / 60, nOutEnd % 60);
        assertTrue(mgr.prepareNotification("app1", -1, new Intent()));

        // Registers custom builder 3. Only a prepareNotification call with builder id 3 gets its
        // layout_id, here 11.
        mgr.setCustomNotificationBuilder(app, 3, new GPushCustomNotificationBuilder(11, 12, 13, 14, 15, 16));
        Intent custom = new Intent();
        assertTrue(mgr.prepareNotification("app1", 3, custom));
        assertEquals(11, custom.getIntExtra("layout_id", -1));
        Intent other = new Intent();
        assertTrue(mgr.prepareNotification("app1", 4, other));
        // Builder id 4 has no custom builder, so the intent gets no layout extras at all.
        assertFalse(other.hasExtra("layout_id"));
    }

    @Test
    public void initWithCloudConfigInitsWithThisMakersParams() throws Exception {
        // Makes the code read the device as an OPPO device for this test. Only the static field is
        // changed.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "OPPO");
        MockWebServer server = new MockWebServer();
        // The served config has one channel for this package with two entries. The test expects
        // only the first entry's key and server secret to end up in the vendor parameters.
        server.enqueue(new MockResponse().setBody("{\"channels_gpush_infos\":[{\"channel_id\":\"c1\",\"package_name\":\""
                + m_strPkg + "\",\"gpush_infos\":[{\"rom_id\":4,\"app_id\":\"oid\",\"app_key\":\"okey\",\"app_secret\":"
                + "\"osecret\",\"server_secret\":\"oserver\"},{\"rom_id\":1,\"app_id\":\"mid\",\"app_key\":\"mkey\"}]}]}"));
        server.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            GPushServiceHost host = new GPushServiceHost(m_app);
            GPushInterface.initWithCloudConfig(activity, "app1", server.url("/gpush.json").toString());

            GPushContextPushInfoMgr mgr = mgrOf(host);
            // Allows up to 15000 ms, because init must first fetch the config over HTTP from the
            // mock server before the service gets the parameters.
            assertTrue(host.pumpUntil(() -> null != mgr.getPushInfo("app1")
                    && !mgr.getPushInfo("app1").m_mapVendorPushsParams.isEmpty(), 15000));
            Map<String, String> params = mgr.getPushInfo("app1").m_mapVendorPushsParams;
            assertEquals("okey", params.get(GPushInterface.OPPO_PUSH_APP_KEY_PARAM));
            assertEquals("oserver", params.get(GPushInterface.OPPO_PUSH_APP_SERVER_SECRET_PARAM));
        } finally {
            // The mock server is shut down even when an assertion fails, so its port does not stay
            // open into the next test.
            server.shutdown();
        }
    }
}
