package com.fenrorex.universal.entity.key;

/**
 * One engine key of mono_key_config.json; appid, key and secret are encrypted with pdk in the file.
 */
public class Key {
    private String appid;
    private String key;
    private String secret;
    private String pdk;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getPdk() {
        return pdk;
    }

    public void setPdk(String pdk) {
        this.pdk = pdk;
    }
}
