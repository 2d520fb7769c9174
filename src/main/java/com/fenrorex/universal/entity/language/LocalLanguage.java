/*
 * Names a source (from) and a target (to) Language for one offline direction; either is null until
 * set.
 */
package com.fenrorex.universal.entity.language;

/**
 * An offline language pair of mono_local_language.json.
 */
public class LocalLanguage {
    private Language from;
    private Language to;

    public Language getFrom() {
        return from;
    }

    public void setFrom(Language from) {
        this.from = from;
    }

    public Language getTo() {
        return to;
    }

    public void setTo(Language to) {
        this.to = to;
    }
}
