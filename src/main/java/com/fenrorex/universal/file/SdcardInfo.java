/*
 * Describes one storage volume: its path, its total and available byte counts as longs, and an int
 * type. The setters store values unchecked, so availableSize is not held at or below totalSize.
 */
package com.fenrorex.universal.file;

/**
 * A storage volume: its path, sizes in bytes and type.
 */
public class SdcardInfo {
    private String path;
    private long totalSize;
    private long availableSize;
    private int type;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getAvailableSize() {
        return availableSize;
    }

    public void setAvailableSize(long availableSize) {
        this.availableSize = availableSize;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Puts all four fields on one line, e.g. SdcardInfo{path='/x', totalSize=100,
        // availableSize=40, type=1}; a null path prints as null.
        return "SdcardInfo{path='" + path + "', totalSize=" + totalSize
                + ", availableSize=" + availableSize + ", type=" + type + "}";
    }
}
