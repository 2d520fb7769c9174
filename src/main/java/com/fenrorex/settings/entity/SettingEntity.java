package com.fenrorex.settings.entity;

/**
 * One row of a settings list: the shown name, its icon and the id the click handlers switch on.
 */
public class SettingEntity {
    private String name;
    private int imgId;
    private int position;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
