/*
 * Holds one KeyConfig per provider under key; the list is null until set.
 */
package com.fenrorex.universal.entity.key;

import java.util.List;

/**
 * Root of mono_key_config.json.
 */
public class KeyBean {
    private List<KeyConfig> key;

    public List<KeyConfig> getKey() {
        return key;
    }

    public void setKey(List<KeyConfig> key) {
        this.key = key;
    }
}
