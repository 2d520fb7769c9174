package com.fenrorex.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.fenrorex.educate.server.PushServer;
import com.fenrorex.universal.app.Framework;
import com.fenrorex.universal.common.Constant;
import com.fenrorex.universal.push.IPushCallback;
import com.fenrorex.universal.push.IPushService;
import com.fenrorex.universal.push.bpush.BPushService;
import com.fenrorex.universal.push.mpush.MPushService;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts the push server stand-in and runs the app's push services as a device would. Robolectric,
 * the host, records a started or bound service but creates none: this creates MPushService and
 * BPushService, answers the app's binds with their binders, has Framework start them again with the
 * addresses the server stored, hands each its start intent, and waits until both have bound their
 * account.
 */
public final class PushHost {
    private PushHost() {
    }

    public static PushServer start(Application app) throws InterruptedException {
        PushServer server = PushServer.start(app);
        CountDownLatch bound = new CountDownLatch(2);
        IPushCallback onBind = (IPushCallback) Proxy.newProxyInstance(PushHost.class.getClassLoader(),
                new Class<?>[]{IPushCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onBind") && (Boolean) args[0]) bound.countDown();
                    return null;
                });
        ServiceController<?>[] services = {Robolectric.buildService(MPushService.class).create(),
                Robolectric.buildService(BPushService.class).create()};
        for (ServiceController<?> service : services) {
            Service push = service.get();
            ((IPushService) push).addCallback("PushHost", onBind);
            Intent bind = new Intent(app, push.getClass());
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, push.getClass()), push.onBind(bind));
        }
        Framework.init(app);
        for (ServiceController<?> service : services) {
            Intent start = null;
            for (Intent intent : shadowOf(app).getAllStartedServices()) {
                if (Constant.ACTION_START_PUSH.equals(intent.getAction())
                        && service.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    start = intent;
                }
            }
            service.withIntent(start).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!bound.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("push services not bound");
        return server;
    }
}
