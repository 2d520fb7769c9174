/*
 * Holds three strings, sourceDate, targetDate and language, each with its own getter and setter
 * and no link between them. Nothing here fills targetDate or language from sourceDate, so a caller
 * sets each one separately.
 */
package com.fenrorex.asmack.msgbean;

import java.io.Serializable;

/**
 * Content of a text message: the text and, when translated, its translation and language.
 */
public class TextMessageBean implements Serializable {

    private String sourceDate;
    private String targetDate;
    private String language;

    public String getSourceDate() {
        return sourceDate;
    }

    public void setSourceDate(String sourceDate) {
        this.sourceDate = sourceDate;
    }

    public String getTargetDate() {
        return targetDate;
    }

    public void setTargetDate(String targetDate) {
        this.targetDate = targetDate;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
