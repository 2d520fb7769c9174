/*
 * Holds a location filled from the setting. getLocType always returns the GPS code 61, whereas
 * Baidu's SDK reports how each fix was actually obtained.
 */
package com.baidu.location;

/**
 * Stand-in for Baidu LocSDK's BDLocation (not served): one location with its address parts.
 */
public class BDLocation {

    /** Baidu's code for a position got from GPS. */
    public static final int TypeGpsLocation = 61;

    double latitude;
    double longitude;
    String country;
    String province;
    String city;
    String district;
    String street;
    String streetNumber;
    String coorType;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getCoorType() {
        return coorType;
    }

    public int getLocType() {
        return TypeGpsLocation;
    }

    public String getAddrStr() {
        StringBuilder builder = new StringBuilder();
        for (String part : new String[]{country, province, city, district, street, streetNumber}) {
            if (part != null) builder.append(part);
        }
        return builder.toString();
    }
}
