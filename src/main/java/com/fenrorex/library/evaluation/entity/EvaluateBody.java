/*
 * Mutable bean carrying the inputs of one scoring request: the text, the recorded file, its
 * category, language and duration, and the save flag and savePath. It has no logic beyond
 * accessors and toString, so nothing here checks that category or language hold one of the values
 * named in the field comments.
 */
package com.fenrorex.library.evaluation.entity;

/**
 * 评分参数
 */
public class EvaluateBody {
    /**
     * 评分文本
     */
    private String text;
    /**
     * 录音文件路径
     */
    private String audioPath;
    /**
     * category_word / category_sentence / category_chapter
     */
    private String category;
    /**
     * language_en 或其他（中文）
     */
    private String language;
    /**
     * 录音时长（秒）
     */
    private int duration;
    /**
     * 是否保存评分音频
     */
    private boolean save;
    /**
     * Stored independently of save: neither accessor reads the other field, so a path may be
     * present while save is false.
     */
    private String savePath;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * No range check: zero or negative seconds are stored as given.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    @Override
    public String toString() {
        // Prints every field, including the full text and audioPath, wherever this string is
        // logged.
        return "EvaluateBody{" +
                "text='" + text + '\'' +
                ", audioPath='" + audioPath + '\'' +
                ", category='" + category + '\'' +
                ", language='" + language + '\'' +
                ", duration=" + duration +
                ", save=" + save +
                ", savePath='" + savePath + '\'' +
                '}';
    }
}
