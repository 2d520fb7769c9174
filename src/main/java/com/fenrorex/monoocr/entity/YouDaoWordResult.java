/*
 * Holds the orientation string and the region list of one recognised image, with getters only.
 * toString prints the regions but not the orientation.
 */
package com.fenrorex.monoocr.entity;

import java.util.List;

/**
 * 有道 OCR 结果：方向与文字区域
 */
public class YouDaoWordResult {
    private String orientation;
    private List<YouDaoOcrRegion> regions;

    public String getOrientation() {
        return orientation;
    }

    public List<YouDaoOcrRegion> getRegions() {
        return regions;
    }

    @Override
    public String toString() {
        return "YouDaoWordResult{regions=" + regions + "}";
    }
}
