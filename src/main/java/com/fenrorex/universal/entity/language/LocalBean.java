/*
 * Holds the offline LocalLanguage pairs under language; the list is null until set.
 */
package com.fenrorex.universal.entity.language;

import java.util.List;

/**
 * Root of mono_local_language.json.
 */
public class LocalBean {
    private List<LocalLanguage> language;

    public List<LocalLanguage> getLanguage() {
        return language;
    }

    public void setLanguage(List<LocalLanguage> language) {
        this.language = language;
    }
}
