/*
 * Keeps one process-wide A2DP profile proxy in static fields and wraps connect, disconnect and
 * priority changes on it. initialize must run first to fetch the default adapter and the
 * application context. requestA2dp then asks the adapter for the proxy, and the shared
 * serviceListener stores it and notifies the caller's A2dpCallback asynchronously. connect,
 * disconnect and setPriority reach BluetoothA2dp methods through reflection and print any failure
 * instead of throwing it.
 */
package com.fenrorex.settings.activity.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.lang.reflect.Method;

public class A2dpUtil {

    /**
     * Stays null until initialize runs; volatile so that readers outside the synchronized
     * initialize, such as requestA2dp, see the written adapter.
     */
    private static volatile BluetoothAdapter adapter;

    /**
     * Set only in onServiceConnected and cleared in onServiceDisconnected; null means no proxy is
     * held, which is what lets requestA2dp ask for a new one.
     */
    private static BluetoothA2dp a2dpProfile;

    private static Context context;

    /**
     * Only the most recent callback passed to requestA2dp while no proxy was held; both
     * serviceListener branches skip notification when it is null.
     */
    private static A2dpCallback callback;

    private A2dpUtil() {
    }

    /**
     * 初始化A2DP操作类
     */
    public synchronized static void initialize(Context c) {
        // A null context fails before the adapter is fetched, so a failed call leaves the earlier
        // state unchanged.
        if (c == null) {
            throw new RuntimeException("A2DPUtil call getInstance() method must context not null");
        }
        // The adapter is fetched once. The context is replaced on every call, so later proxy
        // requests use the most recent caller's application context.
        if (adapter == null) {
            synchronized (A2dpUtil.class) {
                if (adapter == null) {
                    adapter = BluetoothAdapter.getDefaultAdapter();
                }
            }
        }
        context = c.getApplicationContext();
    }


    /**
     * A2dp的通信句柄
     */
    private static BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                a2dpProfile = null;
                if (callback != null) {
                    callback.onProxyDisconnected(profile);
                }
            }
        }

        /**
         * 本回调是异步的请在这个回调中使用a2dp对象
         */
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) {
                // Keeps a single proxy. Example: two requestA2dp calls before any connection both
                // reach getProfileProxy, and the second callback replaces the first; the first
                // proxy is stored and reported to that second callback, and the later, different
                // proxy is closed without a callback.
                if (a2dpProfile != null && a2dpProfile != proxy) {
                    adapter.closeProfileProxy(BluetoothProfile.A2DP, proxy);
                    return;
                }
                a2dpProfile = (BluetoothA2dp) proxy;
                if (callback != null) {
                    callback.onProxyConnected(profile, proxy);
                }
            }
        }
    };


    /**
     * 获取A2DP对象
     */
    public static void requestA2dp(A2dpCallback cr) {
        // A null callback throws even when a proxy is already held.
        if (cr == null) {
            throw new RuntimeException("the method initA2DPInstance() must take a param of OnGetA2DPInstanceCallBack");
        }
        // When a proxy is already held, nothing is requested and the given callback is neither
        // stored nor called; the caller reads getA2dp instead.
        if (a2dpProfile == null) {
            callback = cr;
            // Relies on initialize having set adapter and context; the result arrives later
            // through serviceListener, not on return.
            adapter.getProfileProxy(context, serviceListener, BluetoothProfile.A2DP);
        }
    }

    /**
     * a2dp连接
     */
    public static void connect(BluetoothDevice device) {
        // The priority is raised to 100 before the reflective connect; disconnect below mirrors
        // this by lowering it to 0 first.
        setPriority(device, 100);
        try {
            Method connect = BluetoothA2dp.class.getMethod("connect", BluetoothDevice.class);
            connect.setAccessible(true);
            connect.invoke(a2dpProfile, device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置连接优先级
     */
    public static void setPriority(BluetoothDevice device, int priority) {
        // Without a proxy the priority change is skipped silently rather than failing.
        if (a2dpProfile == null) {
            return;
        }
        try {
            Method connect =
                    BluetoothA2dp.class.getMethod("setPriority", BluetoothDevice.class, int.class);
            connect.setAccessible(true);
            connect.invoke(a2dpProfile, device, priority);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 断开连接
     */
    public static void disconnect(BluetoothDevice device) {
        setPriority(device, 0);
        try {
            Method connect = BluetoothA2dp.class.getMethod("disconnect", BluetoothDevice.class);
            connect.setAccessible(true);
            connect.invoke(a2dpProfile, device);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static BluetoothA2dp getA2dp() {
        return a2dpProfile;
    }

    /**
     * serviceListener calls these only for the A2DP profile, passing BluetoothProfile.A2DP as
     * profile.
     */
    public interface A2dpCallback {
        void onProxyDisconnected(int profile);

        void onProxyConnected(int profile, BluetoothProfile proxy);
    }

}
