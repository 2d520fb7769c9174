/*
 * Stores a single int index for one shortcut entry; if never set, it reads as 0.
 */
package com.fenrorex.universal.entity.shortcut;

/**
 * A shortcut of mono_shortcut_config.json.
 */
public class Shortcut {
    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
