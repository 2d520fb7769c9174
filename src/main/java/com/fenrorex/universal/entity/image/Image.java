/*
 * Holds one int key per image entry, 0 until set.
 */
package com.fenrorex.universal.entity.image;

/**
 * An image of mono_image_config.json.
 */
public class Image {
    private int key;

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }
}
