/*
 * Holds the log time, device id, user id and version name that go with an uploaded log file, all
 * as strings.
 */
package com.fenrorex.universal.entity.logger;

/**
 * Description sent with an uploaded log file.
 */
public class LoggerDescBody {
    /**
     * logtime is a String, so its date format is whatever the caller puts in; nothing here parses
     * it.
     */
    private String logtime;
    private String deviceid;
    private String userId;
    private String versionname;

    public String getLogtime() {
        return logtime;
    }

    public void setLogtime(String logtime) {
        this.logtime = logtime;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }
}
