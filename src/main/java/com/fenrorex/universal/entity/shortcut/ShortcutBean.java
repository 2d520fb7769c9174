/*
 * Holds the list of Shortcut entries in its config field, which is null until set; the setter
 * keeps the passed list itself.
 */
package com.fenrorex.universal.entity.shortcut;

import java.util.List;

/**
 * Root of mono_shortcut_config.json.
 */
public class ShortcutBean {
    private List<Shortcut> config;

    public List<Shortcut> getConfig() {
        return config;
    }

    public void setConfig(List<Shortcut> config) {
        this.config = config;
    }
}
