package com.fenrorex.settings.entity;

/**
 * One name/value field of a new access point name.
 */
public class AddApnEntity {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
