/*
 * Holds one stored name per Bluetooth device: mac identifies the device and name is the name shown
 * for it. _id is a Long, so a new entity can leave it null.
 */
package com.fenrorex.settings.entity;

/**
 * The local name given to a paired Bluetooth device (table MATCH_BTENTITY of setting.db).
 */
public class MatchBTEntity {
    private Long _id;
    private String mac;
    private String name;

    public MatchBTEntity(Long _id, String mac, String name) {
        this._id = _id;
        this.mac = mac;
        this.name = name;
    }

    /**
     * The empty constructor lets an object be made first and filled in through the setters.
     */
    public MatchBTEntity() {
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
