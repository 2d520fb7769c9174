package com.fenrorex.universal.entity.location;

/**
 * The country of this device by its IP (ip-api.com json).
 */
public class Location {
    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
