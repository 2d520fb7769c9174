/*
 * Carries what this device is and which config files it already holds. It sends the device type,
 * onlyMark and identification, the current and language codes, and one RequestCfgItem per file
 * with its type, version and md5.
 */
package com.fenrorex.universal.entity.config;

import java.util.List;

/**
 * Request of the config files that changed.
 */
public class RequestCfgBody {
    /**
     * These plain ints read as 0 when never set, unlike the Integer fields of FlagRequestBody,
     * which stay null.
     */
    private int deviceType;
    private int onlyMark;
    private String identification;
    private String currentCode;
    private String language;
    private List<RequestCfgItem> requestList;

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getOnlyMark() {
        return onlyMark;
    }

    public void setOnlyMark(int onlyMark) {
        this.onlyMark = onlyMark;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public String getCurrentCode() {
        return currentCode;
    }

    public void setCurrentCode(String currentCode) {
        this.currentCode = currentCode;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public List<RequestCfgItem> getRequestList() {
        return requestList;
    }

    public void setRequestList(List<RequestCfgItem> requestList) {
        this.requestList = requestList;
    }
}
