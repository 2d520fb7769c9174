/*
 * Holds the Language entries under language; because Language compares by id, entries with the
 * same id are equal.
 */
package com.fenrorex.universal.entity.language;

import java.util.List;

/**
 * Root of mono_language_config.json.
 */
public class LangBean {
    private List<Language> language;

    public List<Language> getLanguage() {
        return language;
    }

    public void setLanguage(List<Language> language) {
        this.language = language;
    }
}
