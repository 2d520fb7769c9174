/*
 * Public-field holder for one syllable's text, begin and end positions, and score.
 */
package com.fenrorex.library.evaluation.entity;

/**
 * 音节
 */
public class Syll {
    /**
     * 音节内容
     */
    public String content;
    public int beg_pos;
    public int end_pos;
    /**
     * 音节得分
     */
    public float total_score;
}
