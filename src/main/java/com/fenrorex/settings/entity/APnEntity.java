/*
 * Plain holder for the id, name, APN and type of one access point name; the id is kept as a String
 * and matched with equals when the preferred entry is looked for.
 */
package com.fenrorex.settings.entity;

/**
 * One access point name row of content://telephony/carriers.
 */
public class APnEntity {
    private String id;
    private String name;
    private String apn;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
