/*
 * Holds push and device settings as mutable fields, each with a getter and a chaining setter;
 * nothing is validated or derived. Unset fields read as false, 0 or null, so callers must set
 * whatever they later read.
 */
package com.fenrorex.universal.app;

public class DeviceInfo {
    /**
     * The two boolean fields use is-prefixed getters; all others use get-prefixed ones.
     */
    private boolean supportBpush;
    private String pushUrl;
    private String pushDevid;
    private String pushAccount;
    private String pushTags;
    private int devType;
    private int onlyMarkType;
    private String identification;
    private boolean autoUpdateConfig;

    public boolean isSupportBpush() {
        return supportBpush;
    }

    /**
     * Each setter returns this, so values can be set in one chain such as new
     * DeviceInfo().setDevType(type).setPushUrl(url). Null strings and any int value are stored
     * exactly as given, with no range or format check.
     */
    public DeviceInfo setSupportBpush(boolean supportBpush) {
        this.supportBpush = supportBpush;
        return this;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public DeviceInfo setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
        return this;
    }

    public String getPushDevid() {
        return pushDevid;
    }

    public DeviceInfo setPushDevid(String pushDevid) {
        this.pushDevid = pushDevid;
        return this;
    }

    public String getPushAccount() {
        return pushAccount;
    }

    public DeviceInfo setPushAccount(String pushAccount) {
        this.pushAccount = pushAccount;
        return this;
    }

    public String getPushTags() {
        return pushTags;
    }

    public DeviceInfo setPushTags(String pushTags) {
        this.pushTags = pushTags;
        return this;
    }

    public int getDevType() {
        return devType;
    }

    public DeviceInfo setDevType(int devType) {
        this.devType = devType;
        return this;
    }

    public int getOnlyMarkType() {
        return onlyMarkType;
    }

    public DeviceInfo setOnlyMarkType(int onlyMarkType) {
        this.onlyMarkType = onlyMarkType;
        return this;
    }

    public String getIdentification() {
        return identification;
    }

    public DeviceInfo setIdentification(String identification) {
        this.identification = identification;
        return this;
    }

    public boolean isAutoUpdateConfig() {
        return autoUpdateConfig;
    }

    /**
     * Like every setter here, calling it again simply overwrites the earlier value.
     */
    public DeviceInfo setAutoUpdateConfig(boolean autoUpdateConfig) {
        this.autoUpdateConfig = autoUpdateConfig;
        return this;
    }
}
