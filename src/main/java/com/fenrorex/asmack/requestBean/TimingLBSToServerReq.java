/*
 * Holds one location report: monoid, process, longitude and latitude as strings and type as an
 * int. It can be built empty and filled by setters, or given all five values at once.
 */
package com.fenrorex.asmack.requestBean;

/**
 * Request body reporting the user's location.
 */
public class TimingLBSToServerReq {

    private String monoid;
    private String process;
    /**
     * Kept as text, so the caller fixes the number format; nothing here parses or range-checks
     * longitude or latitude.
     */
    private String longitude;
    private String latitude;
    private int type;

    public TimingLBSToServerReq() {
    }

    /**
     * Order is monoid, process, longitude, latitude, type; swapping longitude and latitude would
     * still compile.
     */
    public TimingLBSToServerReq(String monoid, String process, String longitude, String latitude, int type) {
        this.monoid = monoid;
        this.process = process;
        this.longitude = longitude;
        this.latitude = latitude;
        this.type = type;
    }

    public String getMonoid() {
        return monoid;
    }

    public void setMonoid(String monoid) {
        this.monoid = monoid;
    }

    public String getProcess() {
        return process;
    }

    public void setProcess(String process) {
        this.process = process;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
