/*
 * Robolectric tests drive the GHome object from GHome.getInstance() through init, login, pay,
 * extend commands, privacy consent and the back key, and check what reaches two places: a
 * MockWebServer that Config.DOMAIN points at, and the static fields of VivoUnionSDK, which record
 * what GHome hands over and hold the answers a test sets. Each call gets its own Answers object,
 * which records the result codes. waitFor runs queued main-looper tasks and polls until the
 * expected codes arrive. setUp resets the VivoUnionSDK answers before every test, and login tests
 * call init() first.
 */
package com.velrizo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ghomesdk.gameplus.api.impl.network.OkHttpClientInstance;
import com.ghomesdk.gameplus.config.Config;
import com.ghomesdk.gameplus.utils.SignUtil;
import com.velrizo.sdk.common.Constants;
import com.velrizo.sdk.common.IGHomeApi;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GHomeTest {

    /**
     * A back-end reply for a created order: the pay test expects gorder_id G1 to become the vivo
     * cpOrderNo and vivoSignature VS to be passed through.
     */
    private static final String ORDER_CREATED =
            "{\"code\":0,\"msg\":\"\",\"gorder_id\":\"G1\",\"vivoSignature\":\"VS\",\"notifyUrl\":\"http://n\"}";

    /**
     * JUnit builds a new test instance for each test method, so server and activity are fresh each
     * time.
     */
    private final GHome ghome = GHome.getInstance();
    private final MockWebServer server = new MockWebServer();
    private Activity activity;

    /** Records the answers one call gets. */
    private static class Answers implements IGHomeApi.Callback {
        /**
         * Keeps every code in arrival order because one callback can answer more than once: the
         * init callback later also receives the vivo logout as its second code.
         */
        final List<Integer> codes = new ArrayList<>();
        /**
         * Holds only the most recent data map.
         */
        Map<String, String> data;

        @Override
        public void onCallback(int code, String msg, Map<String, String> data) {
            codes.add(code);
            this.data = data;
        }
    }

    @Before
    public void setUp() throws Exception {
        // reset leaves appId, missOrderHandler and accountCallback as they are, so handlers
        // registered earlier stay in place.
        VivoUnionSDK.reset();
        server.start();
        // Set after start, because the port is only known then.
        Config.DOMAIN = "http://" + server.getHostName() + ":" + server.getPort();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Fails with "timed out" after 5000 ms. Each round first runs the tasks posted to the main
     * looper, so callbacks delivered there can arrive; the 20 ms sleep gives network threads time
     * to progress.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    private static int await(Answers answers) throws InterruptedException {
        waitFor(() -> !answers.codes.isEmpty());
        // Returns only the first code; later answers stay in codes.
        return answers.codes.get(0);
    }

    /**
     * Requires initialUI to answer 0 and returns its Answers so tests can watch later events on
     * that callback.
     */
    private Answers init() throws InterruptedException {
        Answers answers = new Answers();
        ghome.initialUI(activity, answers);
        assertEquals(0, await(answers));
        return answers;
    }

    private int pay(Answers answers) throws InterruptedException {
        Map<String, String> order = new HashMap<>();
        // The pay test expects this amount to reach vivo as "29", a hundredfold: 0.29 * 100 = 29.
        order.put("money", "0.29");
        order.put("item_name", "gem");
        ghome.payUI(activity, order, answers);
        return await(answers);
    }

    @Test
    public void appStartInitsVivoWithSettingsAppId() {
        // Two different settings are checked: "appId" must match what vivo was initialised with,
        // and "APP_ID" must match Config.APP_ID.
        Map<String, String> settings = ghome.getConfigMap(activity);
        assertNotNull(VivoUnionSDK.appId);
        assertEquals(settings.get("appId"), VivoUnionSDK.appId);
        assertEquals(settings.get("APP_ID"), Config.APP_ID);
        assertNotNull(VivoUnionSDK.missOrderHandler);
    }

    @Test
    public void missedOrdersReportedOnlyOnCodeZeroAndNeedReport() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // Loads the server certificate and key used for the HTTPS side of the proxy.
        keys.load(getClass().getResourceAsStream("/mservice.p12"), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        Map<String, RecordedRequest> posts = Collections.synchronizedMap(new HashMap<>());
        MockWebServer mservice = new MockWebServer();
        // With tunnelProxy true, each connection first acts as an HTTP proxy answering CONNECT and
        // then switches to TLS. The missed-order reports go over HTTPS, so the proxy properties
        // below route them to this server.
        mservice.useHttps(tls.getSocketFactory(), true);
        mservice.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse peek() {
                // every connection starts with the proxy's CONNECT, then TLS
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // CONNECT requests get the upgrade response; every other request is a real report.
                if ("CONNECT".equals(request.getMethod())) {
                    return peek();
                }
                String order = request.getBody().clone().readUtf8().replaceAll(".*payOrderNo=(\\w+).*", "$1");
                posts.put(order, request);
                // A gets code 1, B gets code 0 with needReport "0", and C gets code 0 with
                // needReport "1", so only C's transaction TC is expected among the completed
                // orders.
                String answer = "A".equals(order) ? "{\"code\":1,\"needReport\":\"1\",\"msg\":\"no\"}"
                        : "B".equals(order) ? "{\"code\":0,\"needReport\":\"0\"}" : "{\"code\":0,\"needReport\":\"1\"}";
                return new MockResponse().setBody(answer);
            }
        });
        mservice.start();
        // Set only after start, when the port is known, and cleared in finally so other tests are
        // not routed through the proxy.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(mservice.getPort()));
        try {
            // Calls the handler GHome registered directly, as vivo would deliver missed orders.
            VivoUnionSDK.missOrderHandler.process(Arrays.asList(new OrderResultInfo("A", "TA"),
                    new OrderResultInfo("B", "TB"), new OrderResultInfo("C", "TC")));
            // Also waits until the OkHttp dispatcher has no running calls, so every response has
            // been handled before completedOrders is checked.
            waitFor(() -> posts.size() == 3 && OkHttpClientInstance.getInstance().dispatcher().runningCallsCount() == 0);
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            mservice.shutdown();
        }
        assertEquals(Collections.singletonList("TC"), VivoUnionSDK.completedOrders);
        RecordedRequest c = posts.get("C");
        assertEquals("/v1/gchannel/third/pay/vivo/notifyVivoMissOrder", c.getPath());
        assertTrue(c.getBody().readUtf8().contains("orderNumber=TC"));
        Map<String, String> signed = new HashMap<>();
        signed.put("payOrderNo", "C");
        signed.put("orderNumber", "TC");
        // The signature must be paySign over exactly payOrderNo and orderNumber with GHOME_KEY.
        assertEquals(SignUtil.paySign(signed, GHome.GHOME_KEY), c.getHeader("X-Signature"));
        assertEquals(Config.APP_ID, c.getHeader("X-APP-ID"));
        assertEquals("YOUR_SUPER_CHANNEL", c.getHeader("X-Channel"));
    }

    @Test
    public void initNeedsAppId() throws Exception {
        init();
        Answers noAppId = new Answers();
        // An empty settings map has no appId, so the channel init is expected to fail with
        // -10869610.
        ghome.channelInitialUI(activity, new HashMap<>(), noAppId);
        assertEquals(-10869610, await(noAppId));
    }

    @Test
    public void consentReachesVivoRefusalDoesNot() {
        // With the last argument false, the consent must not reach vivo. The looper is idled in
        // case the call is posted to the main thread.
        ghome.onUserAgreement(activity, true, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(VivoUnionSDK.privacyAgreedActivity);
        ghome.onUserAgreement(activity, true, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity, VivoUnionSDK.privacyAgreedActivity);
    }

    @Test
    public void loginExchangesVivoTokenAtBackEnd() throws Exception {
        init();
        // The array holds name, openId and token. The real-name answer and age become the
        // isRealName and age form fields, and the signature covers all three fields.
        VivoUnionSDK.account = new String[] {"name", "open1", "tok1"};
        VivoUnionSDK.realNameUser = true;
        VivoUnionSDK.age = 18;
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"userid\":\"u1\"}"));
        Answers login = new Answers();
        ghome.loginUI(activity, login);
        assertEquals(0, await(login));
        assertEquals("u1", login.data.get("userid"));
        // takeRequest blocks until the server has received the request.
        RecordedRequest request = server.takeRequest();
        assertEquals("/v1/gchannel/third/account/vivo/newuser", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("token=tok1"));
        Map<String, String> sent = new HashMap<>();
        sent.put("token", "tok1");
        sent.put("isRealName", "true");
        sent.put("age", "18");
        assertEquals(SignUtil.paySign(sent, GHome.GHOME_KEY), request.getHeader("X-Signature"));
    }

    @Test
    public void loginCancelEmptyTokenAndVivoLogout() throws Exception {
        Answers init = init();
        Answers cancel = new Answers();
        // After reset, account is null, so vivo cancels the login and -100 is expected.
        ghome.loginUI(activity, cancel);
        assertEquals(-100, await(cancel));
        VivoUnionSDK.account = new String[] {"name", "open1", ""};
        Answers empty = new Answers();
        ghome.loginUI(activity, empty);
        // An empty token must fail before any back-end call, as the zero request count checks.
        assertEquals(-10869608, await(empty));
        assertEquals(0, server.getRequestCount());

        // A logout from vivo is expected on the init callback as code 1.
        VivoUnionSDK.accountCallback.onVivoAccountLogout(0);
        waitFor(() -> init.codes.size() == 2);
        assertEquals(1, (int) init.codes.get(1));
    }

    @Test
    public void logoutAnswersZero() throws Exception {
        Answers logout = new Answers();
        ghome.logoutUI(activity, logout);
        assertEquals(0, await(logout));
    }

    @Test
    public void payCreatesOrderThenPaysWithVivo() throws Exception {
        VivoUnionSDK.payResult = 0;
        server.enqueue(new MockResponse().setBody(ORDER_CREATED));
        assertEquals(0, pay(new Answers()));
        RecordedRequest request = server.takeRequest();
        assertEquals("/v1/gchannel/third/pay/vivo/newPayOrder", request.getPath());
        assertTrue(request.getBody().readUtf8().contains("money=0.29"));
        assertEquals("G1", VivoUnionSDK.payInfo.getCpOrderNo());
        assertEquals("VS", VivoUnionSDK.payInfo.getVivoSignature());
        assertEquals("29", VivoUnionSDK.payInfo.getOrderAmount());
        // payV2 builds the transaction number as "TN" plus cpOrderNo, so "TNG1" shows that the
        // paid order was reported complete.
        assertEquals(Collections.singletonList("TNG1"), VivoUnionSDK.completedOrders);
    }

    @Test
    public void vivoPayResultsMapToGameCodes() throws Exception {
        List<OrderResultInfo> queried = new ArrayList<>();
        // Replaces GHome's missed-order handler, so a query only records the orders instead of
        // reporting them.
        VivoUnionSDK.registerMissOrderEventHandler(activity, queried::addAll);
        VivoUnionSDK.missOrders.add(new OrderResultInfo("G0", "T0"));
        // Each pair is a vivo pay result and the code the game callback is expected to receive.
        int[][] cases = {{-1, -10869609}, {-100, -10869605}, {VivoUnionSDK.PAY_NOT_PAID, -10869604}};
        for (int[] c : cases) {
            server.enqueue(new MockResponse().setBody(ORDER_CREATED));
            VivoUnionSDK.payResult = c[0];
            assertEquals(c[1], pay(new Answers()));
        }
        // only the unknown result (-100) asks vivo for missed orders
        assertEquals(1, queried.size());
        // None of these results may report a completed order.
        assertTrue(VivoUnionSDK.completedOrders.isEmpty());
    }

    @Test
    public void failedOrderCreationNeverReachesVivo() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":7,\"msg\":\"no\"}"));
        server.enqueue(new MockResponse().setBody("busy"));
        // A back-end code other than 0 (here 7) is expected as the callback code, and a body that
        // is not JSON gives ERROR_RESPONSE.
        assertEquals(7, pay(new Answers()));
        assertEquals(Constants.ERROR_RESPONSE, pay(new Answers()));
        // payInfo stays null, which shows payV2 was never called.
        assertNull(VivoUnionSDK.payInfo);
    }

    @Test
    public void extend1003ReportsRole() throws Exception {
        Answers role = new Answers();
        ghome.doExtendUI(activity, 1003, Collections.singletonMap("data",
                "{\"roleId\":\"r1\",\"zoneId\":\"z1\",\"zoneName\":\"Zone One\",\"roleName\":\"hero\",\"roleLevel\":\"9\"}"),
                role);
        assertEquals(0, await(role));
        // The callback data echoes the command number back under doExtendRequestCommand.
        assertEquals("1003", role.data.get("doExtendRequestCommand"));
        assertEquals("r1", VivoUnionSDK.roleInfo.roleId);
        assertEquals("z1", VivoUnionSDK.roleInfo.zoneId);
        assertEquals("Zone One", VivoUnionSDK.roleInfo.zoneName);

        // The next login reports the cached role again, zone name included.
        VivoUnionSDK.roleInfo = null;
        init();
        VivoUnionSDK.account = new String[] {"name", "open1", "tok1"};
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"ok\",\"userid\":\"u1\"}"));
        Answers login = new Answers();
        ghome.loginUI(activity, login);
        assertEquals(0, await(login));
        assertEquals("Zone One", VivoUnionSDK.roleInfo.zoneName);
    }

    @Test
    public void extendBadDataExitAndUnknownCommand() throws Exception {
        // A null map, a map without "data" and data that is not JSON must all answer -10869612,
        // and no role may reach vivo.
        for (Map<String, String> bad : Arrays.<Map<String, String>>asList(null, new HashMap<>(),
                Collections.singletonMap("data", "not json"))) {
            Answers answers = new Answers();
            ghome.doExtendUI(activity, 1003, bad, answers);
            assertEquals(-10869612, await(answers));
        }
        assertNull(VivoUnionSDK.roleInfo);
        Answers exit = new Answers();
        // Command 1005 answers 0, and the unknown command 1004 answers -10869613.
        ghome.doExtendUI(activity, 1005, null, exit);
        assertEquals(0, await(exit));
        Answers other = new Answers();
        ghome.doExtendUI(activity, 1004, null, other);
        assertEquals(-10869613, await(other));
    }

    @Test
    public void backKeyFinishesOnlyOnConfirm() {
        // When vivo's exit dialog is cancelled the activity must keep running; only on confirm is
        // it finished.
        VivoUnionSDK.exitConfirm = false;
        ghome.onBackPressed(activity);
        assertFalse(activity.isFinishing());
        VivoUnionSDK.exitConfirm = true;
        ghome.onBackPressed(activity);
        assertTrue(activity.isFinishing());
    }
}
