/*
 * Collects XMPP connection settings through chained setters and then hands them to the messaging
 * service. A caller gets an instance only from build(), sets host, port, server name, TLS password
 * and login resource, and calls init(context) last. init stores the context globally, publishes
 * this object as the service's static config and starts the service. The service holds this same
 * object, so later setter calls change what it reads.
 */
package com.fenrorex.asmack.config;

import android.content.Context;
import android.content.Intent;

import com.fenrorex.asmack.service.XmppMessageService;
import com.fenrorex.asmack.util.AppContext;

import java.io.Serializable;

/**
 * 配置文件
 */

public class AsmackConfig implements Serializable {
    private String serverHost;
    private int serverPort;
    private String serverName;
    private String tlsPassword;

    private String loginResource;

    /**
     * Private, so instances come only from build().
     */
    private AsmackConfig() {

    }

    public static AsmackConfig build() {
        return new AsmackConfig();
    }

    /**
     * Each chained setter assigns one field and returns this, so the calls can be strung together
     * before init.
     */
    public AsmackConfig serverHost(String host){
        this.serverHost = host;
        return this;
    }

    public AsmackConfig serverPort(int port){
        this.serverPort = port;
        return this;
    }

    public AsmackConfig serverName(String name){
        this.serverName = name;
        return this;
    }

    public AsmackConfig tlsPassword(String psw){
        this.tlsPassword = psw;
        return this;
    }
    public AsmackConfig loginResource(String loginResource){
        this.loginResource = loginResource;
        return this;
    }

    /**
     * The context and config are stored before startService so both are already in place when the
     * service starts. Calling init before the fields are set starts the service with defaults:
     * null strings and port 0.
     */
    public void init(Context context){
        AppContext.init(context);
        XmppMessageService.config = this;

        context.startService(new Intent(context, XmppMessageService.class));

    }

    public String getServerHost() {
        return serverHost;
    }

    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }

    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getTlsPassword() {
        return tlsPassword;
    }

    public void setTlsPassword(String tlsPassword) {
        this.tlsPassword = tlsPassword;
    }

    public String getLoginResource() {
        return loginResource;
    }

    public void setLoginResource(String loginResource) {
        this.loginResource = loginResource;
    }
}
