/*
 * Holds the list of Flag entries under the key language; it is null until set.
 */
package com.fenrorex.universal.entity.flag;

import java.util.List;

/**
 * Root of mono_flag_config.json.
 */
public class FlagBean {
    private List<Flag> language;

    public List<Flag> getLanguage() {
        return language;
    }

    public void setLanguage(List<Flag> language) {
        this.language = language;
    }
}
