/*
 * Carries the md5 of the flag file held now, together with the device type, onlyMark and
 * identification.
 */
package com.fenrorex.universal.entity.location;

/**
 * Request of the flag file.
 */
public class FlagRequestBody {
    private String md5;
    /**
     * Integer rather than int, so an unset value stays null instead of becoming 0.
     */
    private Integer deviceType;
    private Integer onlyMark;
    private String identification;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public Integer getOnlyMark() {
        return onlyMark;
    }

    public void setOnlyMark(Integer onlyMark) {
        this.onlyMark = onlyMark;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }
}
