// Stand-in for the Bing Speech Android SDK (com.microsoft.projectoxford:speechrecognition, not served;
// the SDK's shrunk name a): the recognition preferences.
package com.microsoft.cognitiveservices.speechrecognition;

import android.content.Context;

public class a {
    public final Context context;
    String locale;
    String clientId;
    String luisAppId;
    String luisSubscriptionId;
    int initialSilenceTimeout;
    String serviceUri;

    public a(Context context) {
        this.context = context;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }

    public String serviceUri() {
        return serviceUri;
    }

    public String clientId() {
        return clientId;
    }

    /** subscription key */
    public void b(String clientId) {
        this.clientId = clientId;
    }

    /** LUIS app id */
    public void c(String luisAppId) {
        this.luisAppId = luisAppId;
    }

    /** LUIS subscription id */
    public void d(String luisSubscriptionId) {
        this.luisSubscriptionId = luisSubscriptionId;
    }

    /** initial silence timeout in ms, -1 for none */
    public void a(int timeout) {
        this.initialSilenceTimeout = timeout;
    }

    /** service address */
    public void a(String serviceUri) {
        this.serviceUri = serviceUri;
    }
}
