/*
 * Plain holder for one entry of RequestCfgBody's requestList, with getters and setters only. type
 * is 0 and version and md5 are null until set.
 */
package com.fenrorex.universal.entity.config;

/**
 * A config file of this device: its type, version and md5.
 */
public class RequestCfgItem {
    private int type;
    private String version;
    private String md5;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
