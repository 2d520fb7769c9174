/*
 * Holds one content tag's name and its confidence. The confidence is a String, so callers parse it
 * before comparing it as a number.
 */
package com.fenrorex.scene.entity;

/**
 * 微软图像分析的内容标签
 */
public class MSTag {
    private String name;
    private String confidence;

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
}
