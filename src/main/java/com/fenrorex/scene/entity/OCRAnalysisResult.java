/*
 * Bean for one scene recognition result: a language string and a list of OCRWord tags. toString
 * prints the list through each OCRWord's own toString, so it shows every name and confidence.
 */
package com.fenrorex.scene.entity;

import java.util.List;

/**
 * 场景识别结果：语种与标签
 */
public class OCRAnalysisResult {
    private String language;
    private List<OCRWord> words;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public List<OCRWord> getWords() {
        return words;
    }

    public void setWords(List<OCRWord> words) {
        this.words = words;
    }

    @Override
    public String toString() {
        return "OCRAnalysisResult{language='" + language + "', words=" + words + "}";
    }
}
