/*
 * Wraps the list of TranslatePair entries in the config field, which stays null until it is set.
 */
package com.fenrorex.universal.entity.pair;

import java.util.List;

/**
 * Root of mono_translate_pair_config.json.
 */
public class TranslatePairBean {
    private List<TranslatePair> config;

    public List<TranslatePair> getConfig() {
        return config;
    }

    public void setConfig(List<TranslatePair> config) {
        this.config = config;
    }
}
