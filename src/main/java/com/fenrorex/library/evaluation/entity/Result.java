/*
 * Public-field holder for one scored reply. ResultParser fills language, category, content,
 * total_score and is_rejected, but leaves sentences null.
 */
package com.fenrorex.library.evaluation.entity;

import java.util.ArrayList;

/**
 * 评分结果（讯飞评测结果的公共部分）
 */
public class Result {
    /**
     * 评测语种：en_us / zh_cn
     */
    public String language;
    /**
     * 评测题型：read_word / read_sentence / read_chapter
     */
    public String category;
    public String content;
    /**
     * 总分
     */
    public float total_score;
    /**
     * 是否被拒（乱读）
     */
    public boolean is_rejected;
    public ArrayList<Sentence> sentences;
}
