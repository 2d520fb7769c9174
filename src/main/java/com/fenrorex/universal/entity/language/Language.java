/*
 * Describes one language by its id, main and sub name, and its recognition, synthesis and
 * translation parts; equality and hashing use only the id.
 */
package com.fenrorex.universal.entity.language;

/**
 * A language of mono_language_config.json.
 */
public class Language {
    private int id;
    private String name;
    private String subname;
    private LangRecognize recognition;
    private LangSynthesis synthesis;
    private LangTranslate translate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubname() {
        return subname;
    }

    public void setSubname(String subname) {
        this.subname = subname;
    }

    public LangRecognize getRecognition() {
        return recognition;
    }

    public void setRecognition(LangRecognize recognition) {
        this.recognition = recognition;
    }

    public LangSynthesis getSynthesis() {
        return synthesis;
    }

    public void setSynthesis(LangSynthesis synthesis) {
        this.synthesis = synthesis;
    }

    public LangTranslate getTranslate() {
        return translate;
    }

    public void setTranslate(LangTranslate translate) {
        this.translate = translate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Language)) return false;
        // Two Language objects with the same id are equal even if their names or parts differ. For
        // example, two separately loaded copies of id 3 match in lists and sets.
        return id == ((Language) o).id;
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals, which compares only the id.
        return id;
    }

    @Override
    public String toString() {
        return "Language{id=" + id + ", name='" + name + "'}";
    }
}
