package com.ralbelio.pushnotificationservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.InterceptHandler;

import java.util.List;
import java.util.Properties;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * . Does Android's part for GPushService under Robolectric: creates the real service, hands its binder to
 * every bindService call, and passes the intents that the app starts the service with on to it.
 */
public class GPushServiceHost {
    private final Application m_app;
    private final ServiceController<GPushService> m_controller;
    private int m_nStartID = 0;

    public GPushServiceHost(Application app) {
        m_app = app;
        m_controller = Robolectric.buildService(GPushService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GPushService.class),
                m_controller.get().onBind(new Intent(GPushInterface.GPUSH_SERVICE_ACTION_NAME)));
    }

    /**
     * . Starts the push server's broker (moquette, in memory) at the manifest's gpush_server_uri, 127.0.0.1:1883.
     *
     * @param listHandlers the broker's interceptors, for watching it
     * @return the broker
     */
    public static Server startBroker(List<InterceptHandler> listHandlers) throws Exception {
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", "1883");
        props.setProperty("allow_anonymous", "true");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        Server broker = new Server();
        broker.startServer(new MemoryConfig(props), listHandlers);
        return broker;
    }

    public GPushService getService() {
        return m_controller.get();
    }

    /**
     * . Runs the main looper's work and starts the service with each intent the app started it with.
     *
     * @return 无返回
     */
    public void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while (null != (intent = shadowOf(m_app).getNextStartedService())) {
            m_controller.withIntent(intent).startCommand(0, ++m_nStartID);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * . Pumps until the condition holds or the time is up.
     *
     * @return whether the condition holds
     */
    public boolean pumpUntil(java.util.function.BooleanSupplier condition, long nTimeoutMillis) throws InterruptedException {
        long nDeadline = System.currentTimeMillis() + nTimeoutMillis;
        while (true) {
            pump();
            if (condition.getAsBoolean())
                return true;
            if (System.currentTimeMillis() > nDeadline)
                return false;
            Thread.sleep(20);
        }
    }
}
