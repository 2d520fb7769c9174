/*
 * Extends Result with a return code and total score, and prints both in a short Chinese summary.
 */
package com.fenrorex.library.evaluation.entity;

/**
 * final result
 */
public class FinalResult extends Result {
    /**
     * 返回码
     */
    public int ret;

    /**
     * 总分
     */
    public float total_score;

    @Override
    public String toString() {
        return "返回值：" + ret + "，总分：" + total_score;
    }
}
