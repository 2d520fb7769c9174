/*
 * Gives the url and md5 of a language file together with the country code it belongs to. All three
 * are strings and stay null until set.
 */
package com.fenrorex.universal.entity.location;

/**
 * Reply with the language file of a country.
 */
public class LangCfgResponseBody {
    private String fileUrl;
    private String md5;
    private String countryCode;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
