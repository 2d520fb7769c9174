/*
 * Holds one overall fluency value, which reads 0 until it is set.
 */
package com.fenrorex.library.evaluation.entity;

/**
 * OpenApi 句子评分的流利度
 */
public class OpenApiFluency {
    private int overall;

    public int getOverall() {
        return overall;
    }

    public void setOverall(int overall) {
        this.overall = overall;
    }
}
