/*
 * Bean holding the analysed image's width and height as ints and its format as a string. The ints
 * read 0 and the format reads null until set.
 */
package com.fenrorex.scene.entity;

/**
 * 微软图像分析返回的图片信息
 */
public class MSMetadata {
    private int width;
    private int height;
    private String format;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
