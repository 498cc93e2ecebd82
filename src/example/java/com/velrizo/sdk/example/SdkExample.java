/*
 * Runs the SDK end to end in one Robolectric run, in two phases. First each SDK call (init, login,
 * pay, an extend call) goes through step against a MockWebServer whose dispatcher answers by
 * request path. Then the push phase starts a local MQTT broker, a Paho client acting as the push
 * server, and GPushServiceHost hosting the service, and polls with host.pumpUntil for the
 * registration and the shown notification. Order matters: the back end is started and
 * Config.DOMAIN set before any SDK call, and the host is built and the subscription made before
 * GPushInterface.init.
 */
package com.velrizo.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ghomesdk.gameplus.config.Config;
import com.ralbelio.pushnotificationservice.GPushInterface;
import com.ralbelio.pushnotificationservice.GPushServiceHost;
import com.velrizo.sdk.GHome;
import com.velrizo.sdk.common.IGHomeApi;
import com.vivo.unionsdk.open.VivoUnionSDK;

import io.moquette.broker.Server;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric hosts the SDK (the application from the manifest, an Activity, GPushService); a
 * MockWebServer plays the GHome back end and moquette the push server's broker, both on this machine. The game's
 * part runs through GHome and GPushInterface, and each result is printed. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    private final Application app = RuntimeEnvironment.getApplication();
    private final IGHomeApi ghome = GHome.getInstance();
    /**
     * Counts callbacks; step reads it before a call and waits until it changes, so every SDK call
     * must answer through printer for step to end early.
     */
    private int answers;

    /**
     * The single callback handed to every SDK call; besides printing, bumping answers is what
     * releases step.
     */
    private final IGHomeApi.Callback printer = new IGHomeApi.Callback() {
        @Override
        public void onCallback(int code, String msg, Map<String, String> data) {
            System.out.println("  -> code " + code + ", msg " + msg + ", data " + data);
            answers++;
        }
    };

    @Test
    public void run() throws Exception {
        MockWebServer backEnd = new MockWebServer();
        // Any path containing "/account/" gets a sign-in body with userid and ticket; every other
        // path, such as pay or the extend call, gets the order body with gorder_id.
        backEnd.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // readUtf8 drains the recorded body, so it is printed only here.
                System.out.println("  back end got " + request.getPath() + ": " + request.getBody().readUtf8());
                if (request.getPath().contains("/account/")) {
                    return new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"userid\":\"10001\",\"ticket\":\"T-1\"}");
                }
                return new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"gorder_id\":\"G-1\","
                        + "\"vivoSignature\":\"SIG-1\",\"notifyUrl\":\"http://127.0.0.1/notify\"}");
            }
        });
        backEnd.start();
        Config.DOMAIN = backEnd.url("").toString().replaceAll("/$", "");
        // setup() takes the activity through create, start and resume, so it can host the UI
        // calls.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        step("GHome init", () -> ghome.initialUI(activity, printer));
        VivoUnionSDK.account = new String[]{"player", "openid-1", "vivo-token-1"};   // the user signs in at vivo
        step("GHome login", () -> ghome.loginUI(activity, printer));
        Map<String, String> order = new HashMap<>();
        order.put("money", "6.5");
        order.put("item_name", "60 gems");
        step("GHome pay", () -> ghome.payUI(activity, order, printer));
        Map<String, String> role = new HashMap<>();
        // The role travels as one JSON string under the key "data", not as separate map entries.
        role.put("data", "{\"zoneId\":\"1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"9\",\"zoneName\":\"S1\"}");
        step("GHome extend 1003", () -> ghome.doExtendUI(activity, 1003, role, printer));
        // Shut down only after all steps; a step that timed out and answered later would find no
        // server.
        backEnd.shutdown();

        Server broker = GPushServiceHost.startBroker(Collections.emptyList());
        MqttClient pushServer = new MqttClient("tcp://127.0.0.1:1883", "example-push-server", new MemoryPersistence());
        pushServer.connect();
        StringBuilder registration = new StringBuilder();
        // Subscribed before GPushInterface.init so the registration is not missed; the listener
        // runs on Paho's thread and appends the UTF-8 payload.
        pushServer.subscribe("gpush/register", (topic, msg) -> registration.append(new String(msg.getPayload(), "UTF-8")));

        // Built before init, so the shadow's bindService returns the real service's binder.
        GPushServiceHost host = new GPushServiceHost(app);
        System.out.println("GPush init");
        GPushInterface.init(activity, "app1");
        // The result is not checked; after 10 s without a registration the run goes on and prints
        // an empty string.
        host.pumpUntil(() -> registration.length() > 0, 10000);
        System.out.println("  push server got registration " + registration);
        // QoS 1, not retained; the topic ends in "app1", the app id given to init.
        pushServer.publish("gpush/app1", ("{\"gpush_msg_id\":1,\"type\":\"notification\","
                + "\"title\":\"Daily reward\",\"content\":\"Your gems are waiting\"}").getBytes("UTF-8"), 1, false);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notifications with a title count, here and in the loop below; others are skipped.
        host.pumpUntil(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> null != n.extras.getCharSequence(Notification.EXTRA_TITLE)), 10000);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (null != n.extras.getCharSequence(Notification.EXTRA_TITLE)) {
                System.out.println("  notification shown: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }

        // Teardown runs inward: push interface, then the service, then the client (disconnected
        // while the broker still answers), then the broker.
        GPushInterface.unInit();
        host.getService().onDestroy();
        pushServer.disconnect();
        pushServer.close();
        broker.stopServer();
    }

    /** Runs one call and waits for its answer, running the main looper meanwhile. */
    private void step(String name, Runnable call) throws InterruptedException {
        System.out.println(name);
        // Snapshot of the callback count; any callback after the call raises answers above it.
        int before = answers;
        call.run();
        long deadline = System.currentTimeMillis() + 10000;
        // Ends on the first new answer or after 10 s; a timeout does not throw, so the run moves
        // on to the next step.
        while (answers == before && System.currentTimeMillis() < deadline) {
            // Runs work posted to the main looper, so callbacks delivered on the main thread can
            // fire while this thread waits.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
