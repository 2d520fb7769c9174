/*
 * Holds one tag name and its confidence, both as strings. The no-argument constructor leaves both
 * null until the setters run, while the two-argument one sets them at once. toString prints both
 * quoted.
 */
package com.fenrorex.scene.entity;

/**
 * 场景识别的一个标签及其置信度
 */
public class OCRWord {
    private String name;
    private String confidence;

    public OCRWord() {
    }

    public OCRWord(String name, String confidence) {
        this.name = name;
        this.confidence = confidence;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConfidence() {
        return confidence;
    }

    public void setConfidence(String confidence) {
        this.confidence = confidence;
    }

    @Override
    public String toString() {
        return "OCRWord{name='" + name + "', confidence='" + confidence + "'}";
    }
}
