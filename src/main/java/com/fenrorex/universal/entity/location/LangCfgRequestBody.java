/*
 * Carries a country code, the current code and the md5 of the language file held now. It also
 * sends the device type, onlyMark and identification that RequestCfgBody sends.
 */
package com.fenrorex.universal.entity.location;

/**
 * Request of the language file of a country.
 */
public class LangCfgRequestBody {
    private String countryCode;
    private String currentCode;
    private String md5;
    /**
     * deviceType and onlyMark are plain ints, so unset values read as 0, whereas the Integer
     * fields of FlagRequestBody stay null.
     */
    private int deviceType;
    private int onlyMark;
    private String identification;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCurrentCode() {
        return currentCode;
    }

    public void setCurrentCode(String currentCode) {
        this.currentCode = currentCode;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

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
}
