/*
 * Holds one label's value with its confidence as a float, unlike MSTag and OCRWord, which keep
 * confidence as a String.
 */
package com.fenrorex.scene.entity;

/**
 * 阿里云图像打标的一个标签
 */
public class AliTag {
    private String value;
    private float confidence;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }
}
