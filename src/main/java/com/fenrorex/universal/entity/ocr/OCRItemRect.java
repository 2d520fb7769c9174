/*
 * Holds the box of one read text as four ints: a left and top corner plus a width and height. The
 * class only stores and returns them, with no checks on range or sign.
 */
package com.fenrorex.universal.entity.ocr;

/**
 * Where a text stands in the picture.
 */
public class OCRItemRect {
    private int left;
    private int top;
    private int width;
    private int height;

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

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
}
