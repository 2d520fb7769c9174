/*
 * Holds one text region's boundingBox string and its list of lines, with getters only. toString
 * prints the lines through their own toString and leaves out the box.
 */
package com.fenrorex.monoocr.entity;

import java.util.List;

/**
 * 有道 OCR 返回的一个文字区域
 */
public class YouDaoOcrRegion {
    private String boundingBox;
    private List<YouDaoOcrLines> lines;

    public String getBoundingBox() {
        return boundingBox;
    }

    public List<YouDaoOcrLines> getLines() {
        return lines;
    }

    @Override
    public String toString() {
        return "YouDaoOcrRegion{lines=" + lines + "}";
    }
}
