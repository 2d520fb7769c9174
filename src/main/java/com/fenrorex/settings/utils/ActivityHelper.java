package com.fenrorex.settings.utils;

import android.os.Process;

import com.fenrorex.logger.Logger2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Lets a WebView open in this app although it runs as the system user: the platform refuses to
 * load the WebView provider into a privileged process, so the provider is made here through the
 * hidden WebViewFactory and stored where WebView looks for it.
 */
public class ActivityHelper {

    public static void init() {
        if (Process.myUid() != Process.SYSTEM_UID) {
            return;
        }
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Field instanceField = factoryClass.getDeclaredField("sProviderInstance");
            instanceField.setAccessible(true);
            if (instanceField.get(null) != null) {
                return;
            }
            Method getProviderClass = factoryClass.getDeclaredMethod("getProviderClass");
            getProviderClass.setAccessible(true);
            Class<?> providerClass = (Class<?>) getProviderClass.invoke(null);
            Class<?> delegateClass = Class.forName("android.webkit.WebViewDelegate");
            Constructor<?> delegateConstructor = delegateClass.getDeclaredConstructor();
            delegateConstructor.setAccessible(true);
            Constructor<?> providerConstructor = providerClass.getConstructor(delegateClass);
            instanceField.set(null, providerConstructor.newInstance(delegateConstructor.newInstance()));
        } catch (Exception e) {
            Logger2.warn("webview provider: " + e);
        }
    }
}
