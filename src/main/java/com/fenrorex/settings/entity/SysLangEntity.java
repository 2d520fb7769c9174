package com.fenrorex.settings.entity;

/**
 * One system language row: its shown name and the id the click handler switches on.
 */
public class SysLangEntity {
    private String name;
    private int position;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
