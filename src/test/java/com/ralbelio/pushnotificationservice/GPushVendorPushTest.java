/*
 * Runs GPushInterface.init on each maker's ROM by setting Build.MANUFACTURER. It then checks the
 * intent that starts GPushService, the stop, resume and clear calls routed through each maker's
 * client wrapper, and how the Mi receiver handles click and pass-through broadcasts. All tests
 * share one GPushServiceHost, which the helpers pump so the service takes the intents it was
 * started with. initOn records when the service was started; tearDown waits past that point before
 * unInit, then restores the manufacturer and the ROM type.
 */
package com.ralbelio.pushnotificationservice;

import static com.ralbelio.pushnotificationservice.GPushInterface.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** Vendor push on each maker's ROM: the wrappers, the vendor SDKs' stand-ins and the Mi receiver as the host runs them. */
@RunWith(RobolectricTestRunner.class)
public class GPushVendorPushTest {
    /**
     * Saved before any test changes it, so tearDown can put the real value back.
     */
    private final String m_strManufacturer = Build.MANUFACTURER;
    private Application m_app;
    private GPushServiceHost m_host;
    /**
     * Holds the last service start seen by initOn. It stays 0 when there was none, so tearDown's
     * wait ends at once.
     */
    private long m_lLastStartMillis = 0;

    @Before
    public void setUp() {
        m_app = RuntimeEnvironment.getApplication();
        m_host = new GPushServiceHost(m_app);
        // Adds Huawei and vivo values to the app's manifest metadata. The Huawei case below
        // expects its app id, "10086", from this "appid=10086" entry.
        Bundle metaData = shadowOf(m_app.getPackageManager()).getInternalMutablePackageInfo(m_app.getPackageName()).applicationInfo.metaData;
        metaData.putString("com.huawei.hms.client.appid", "appid=10086");
        metaData.putInt("com.vivo.push.app_id", 105);
        metaData.putString("com.vivo.push.api_key", "vivo-key");
    }

    @After
    public void tearDown() throws Exception {
        // init's 5 s bind check must find the binder before unInit releases it, or it restarts the service in a later test
        m_host.pumpUntil(() -> System.currentTimeMillis() > m_lLastStartMillis + 5500, 7000);
        GPushInterface.unInit();
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", m_strManufacturer);
        ReflectionHelpers.setStaticField(GPushInterface.class, "m_nRomType", 0);   // only init sets it again
    }

    /**
     * Idles the main looper and sleeps 20 ms between checks. The condition is tested first, so one
     * that already holds returns true without waiting. Returns false only once the deadline has
     * passed.
     */
    private static boolean idleUntil(BooleanSupplier condition, long nTimeoutMillis) throws InterruptedException {
        long nDeadline = System.currentTimeMillis() + nTimeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > nDeadline)
                return false;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return true;
    }

    /** Inits on the maker's ROM and returns the intent GPushService is started with, then lets the service take it. */
    private Intent initOn(String strManufacturer, Map<String, String> vendorParams) throws Exception {
        m_host.pump();   // the service takes what was started before
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", strManufacturer);
        GPushInterface.init(m_app, "app1", vendorParams);
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda store the intent it found. peekNextStartedService
        // leaves the intent queued, so the later pump still delivers it to the service.
        assertTrue(strManufacturer, idleUntil(() -> null != (started[0] = shadowOf(m_app).peekNextStartedService()), 15000));
        m_lLastStartMillis = System.currentTimeMillis();
        // Waits until init has bound to the service. Without this, a call made right after init
        // could happen before the binder exists.
        assertTrue(m_host.pumpUntil(() -> !shadowOf(m_app).getBoundServiceConnections().isEmpty(), 5000));
        m_host.pump();
        return started[0];
    }

    private Intent fromMiPush(String strType) {
        // Builds the broadcast the Mi receiver listens for, addressed to this package. The
        // mipush_type extra chooses whether it is treated as a click or a pass-through message.
        return new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(m_app.getPackageName()).putExtra("mipush_type", strType);
    }

    @Test
    public void initOnEachRomRegistersThroughItsVendorAndStartsTheServiceWithTheRegId() throws Exception {
        // Each row lists the maker, then the app id key, the app key key, and the key under which
        // the registration ID must appear in the start intent.
        String[][] roms = {
                {"Xiaomi", MI_PUSH_APP_ID_PARAM, MI_PUSH_APP_KEY_PARAM, MI_PUSH_REG_ID_PARAM},
                {"HUAWEI", HUAWEI_PUSH_APP_ID_PARAM, HUAWEI_PUSH_APP_SECRET_PARAM, HUAWEI_PUSH_DEVICE_TOKEN_PARAM},
                {"Meizu", FLYME_PUSH_APP_ID_PARAM, FLYME_PUSH_APP_KEY_PARAM, FLYME_PUSH_APP_PUSH_ID_PARAM},
                {"OPPO", OPPO_PUSH_APP_ID_PARAM, OPPO_PUSH_APP_KEY_PARAM, OPPO_PUSH_REG_ID_PARAM},
                {"vivo", VIVO_PUSH_APP_ID_PARAM, VIVO_PUSH_APP_KEY_PARAM, VIVO_PUSH_REG_ID_PARAM}};
        for (String[] rom : roms) {
            Map<String, String> params = new HashMap<>();
            params.put(rom[1], "id");
            params.put(rom[2], "key");
            // Every maker gets the OPPO secret as well. Extra keys for other makers are present
            // but not checked.
            params.put(OPPO_PUSH_APP_SECRET_PARAM, "secret");
            // The vendor parameters travel in the intent that starts GPushService, as a
            // serializable map. The registration ID must be non-empty there, which means
            // registration finished before the service was started.
            Map<?, ?> started = (Map<?, ?>) initOn(rom[0], params).getSerializableExtra(GPushService.INTENT_PARAM_VENDOR_PUSHS_PARAMS);
            assertFalse(rom[0], TextUtils.isEmpty((String) started.get(rom[3])));
            // the Huawei app id is the one the app's manifest gives
            assertEquals(rom[0], "HUAWEI".equals(rom[0]) ? "10086" : "id", started.get(rom[1]));
            assertEquals(rom[0], "key", started.get(rom[2]));
        }
    }

    private void assertStopAndResumeGoThrough(String strRom, BooleanSupplier wrapperStopped, Runnable whileStopped) {
        GPushInterface.stopPush(m_app);
        // Both the maker's wrapper and GPushInterface must agree, first after stop and then after
        // resume.
        assertTrue(strRom, wrapperStopped.getAsBoolean() && GPushInterface.isPushStopped(m_app));
        whileStopped.run();
        GPushInterface.resumePush(m_app);
        assertFalse(strRom, wrapperStopped.getAsBoolean() || GPushInterface.isPushStopped(m_app));
    }

    @Test
    public void stopResumeAndClearGoThroughTheMiOppoAndVivoWrappers() throws Exception {
        NotificationManager notificationManager = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
        Map<String, String> params = new HashMap<>();
        params.put(OPPO_PUSH_APP_KEY_PARAM, "key");
        params.put(OPPO_PUSH_APP_SECRET_PARAM, "secret");

        // Xiaomi gets no parameters at all. This part of the test checks only that calls are
        // routed through the wrapper.
        initOn("Xiaomi", null);
        assertStopAndResumeGoThrough("Xiaomi", () -> GPushMiPushClientWrap.isPushStopped(m_app), () -> {
            m_app.sendBroadcast(fromMiPush("pass_through").putExtra("content", "{\"gpush_msg_id\":5}"));
            shadowOf(Looper.getMainLooper()).idle();
            // Nothing was started for a pass-through message that arrived while Mi push was
            // stopped.
            assertNull("a stopped Mi push delivers nothing", shadowOf(m_app).peekNextStartedService());
        });
        // These notifications are posted straight to the NotificationManager. They stay posted
        // across the later initOn calls, which the OPPO check relies on.
        notificationManager.notify(1, new Notification());
        notificationManager.notify(2, new Notification());
        GPushInterface.clearNotificationById(m_app, 1);
        assertNull(shadowOf(notificationManager).getNotification(1));
        assertNotNull(shadowOf(notificationManager).getNotification(2));

        initOn("OPPO", params);
        assertStopAndResumeGoThrough("OPPO", GPushOppoPushClientWrap::isPushStopped, () -> { });
        GPushInterface.clearAllNotifications(m_app);
        // Notification 2 was left over from the Xiaomi part. Clearing all on OPPO must remove it.
        assertNull(shadowOf(notificationManager).getNotification(2));

        initOn("vivo", params);
        assertStopAndResumeGoThrough("vivo", GPushVivoPushClientWrap::isPushStopped, () -> { });
    }

    @Test
    public void miClickOpensTheLauncherActivityAndPassThroughReachesTheServiceAsACustomMessage() throws Exception {
        String strPackage = m_app.getPackageName();
        ShadowPackageManager packageManager = shadowOf(m_app.getPackageManager());
        ComponentName launcher = new ComponentName(strPackage, "com.velrizo.sdk.GameActivity");
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter launcherFilter = new IntentFilter(Intent.ACTION_MAIN);
        launcherFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registers a MAIN/LAUNCHER activity in this package, which an openType 0 click is
        // expected to start.
        packageManager.addIntentFilterForActivity(launcher, launcherFilter);
        ComponentName monitor = new ComponentName(strPackage, "com.velrizo.sdk.PushMonitorReceiver");
        packageManager.addReceiverIfNotPresent(monitor);
        // Registers a receiver matching the monitor action, so click and received reports have
        // somewhere to go.
        packageManager.addIntentFilterForReceiver(monitor, new IntentFilter(NOTIFICATION_MONITOR_RECEIVER_ACTION_NAME));

        HashMap<String, String> extra = new HashMap<>();
        extra.put("openType", "0");
        extra.put("gpush_msg_id", "7");
        // The extra map carries openType and gpush_msg_id as strings; notify_id is a separate int.
        m_app.sendBroadcast(fromMiPush("notification_clicked").putExtra("extra", extra).putExtra("notify_id", 3));
        m_host.pump();
        assertEquals(launcher, shadowOf(m_app).getNextStartedActivity().getComponent());

        // a click without a numeric open type opens nothing but still reaches the app's monitor
        extra.remove("openType");
        m_app.sendBroadcast(fromMiPush("notification_clicked").putExtra("extra", extra).putExtra("notify_id", 4));
        m_host.pump();
        // With openType removed, no activity is started. The click is still reported to the
        // monitor.
        assertNull(shadowOf(m_app).getNextStartedActivity());
        List<Intent> monitored = shadowOf(m_app).getBroadcastIntents();
        assertEquals("click", monitored.get(monitored.size() - 1).getStringExtra("type"));
        // a vendor notification without a message state is reported as received
        m_app.startService(new Intent(GPUSH_SERVICE_ACTION_NAME).setPackage(strPackage).putExtra("package_name", strPackage)
                .putExtra("msg_source", "from_mi_push").putExtra("msg_type", "notification_msg"));
        m_host.pump();
        monitored = shadowOf(m_app).getBroadcastIntents();
        assertEquals("notification_received", monitored.get(monitored.size() - 1).getStringExtra("type"));

        String strContent = "{\"gpush_msg_id\":5,\"gpush_user_data\":\"hello\"}";
        // The pass-through content is JSON. The service forwards it unchanged and reads
        // gpush_msg_id from it as the message ID.
        m_app.sendBroadcast(fromMiPush("pass_through").putExtra("content", strContent));
        m_host.pump();
        List<Intent> broadcasts = shadowOf(m_app).getBroadcastIntents();
        Intent custom = broadcasts.get(broadcasts.size() - 1);
        assertEquals(CUSTOM_MSG_RECEIVED_RECEIVER_NAME, custom.getAction());
        // The custom-message broadcast is limited to this package by setPackage.
        assertEquals(strPackage, custom.getPackage());
        assertEquals(strContent, custom.getStringExtra(CUSTOM_MSG_EXTRA));
        assertEquals(5, custom.getIntExtra(CUSTOM_MSG_ID, -1));
    }
}
