/*
 * Holds a server address configuration as plain fields with getters and setters. It covers app
 * type and version, start, end and creation times as strings, HTTP and IM ports, a region, a
 * system name, a TLS file and password, a unique value and a list of IPs to connect to. It has no
 * logic of its own.
 */
package com.fenrorex.asmack.responseBean;

import java.util.List;

public class IPAddressResponse {
    private String apptype;
    private String appversion;
    private String createTime;
    private String endTime;
    /**
     * Both ports are primitive ints, so they read 0 when never set.
     */
    private int httpPort;
    private int imPort;
    private String imRegion;

    private String startTime;
    private String sys;

    private String tlsFile;
    private String tlsPassword;

    private String unique;

    public String getApptype() {
        return apptype;
    }

    public void setApptype(String apptype) {
        this.apptype = apptype;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public int getImPort() {
        return imPort;
    }

    public void setImPort(int imPort) {
        this.imPort = imPort;
    }

    public String getImRegion() {
        return imRegion;
    }

    public void setImRegion(String imRegion) {
        this.imRegion = imRegion;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getSys() {
        return sys;
    }

    public void setSys(String sys) {
        this.sys = sys;
    }

    public String getTlsFile() {
        return tlsFile;
    }

    public void setTlsFile(String tlsFile) {
        this.tlsFile = tlsFile;
    }

    public String getTlsPassword() {
        return tlsPassword;
    }

    public void setTlsPassword(String tlsPassword) {
        this.tlsPassword = tlsPassword;
    }

    public String getUnique() {
        return unique;
    }

    public void setUnique(String unique) {
        this.unique = unique;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * object; it is null until set.
     */
    public List<String> getConnectIp() {
        return connectIp;
    }

    public void setConnectIp(List<String> connectIp) {
        this.connectIp = connectIp;
    }

    /**
     * Declared after its accessors; in Java, field order does not affect access.
     */
    private List<String> connectIp;


}
