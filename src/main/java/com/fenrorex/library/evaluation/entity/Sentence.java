/*
 * Per-sentence scoring record: start and end positions, text, score, length, order index, word
 * count and the Word entries that make up the sentence.
 */
package com.fenrorex.library.evaluation.entity;

import java.util.ArrayList;

/**
 * 逐句得分
 */
public class Sentence {
    /**
     * 开始时间
     */
    public int beg_pos;

    /**
     * 结束时间
     */
    public int end_pos;

    /**
     * 句子内容
     */
    public String content;

    /**
     * 句子得分
     */
    public float total_score;

    /**
     * 句长
     */
    public int time_len;

    /**
     * 句子语序
     */
    public int index;

    /**
     * 此句单词数
     */
    public int word_count;

    /**
     * Word-level breakdown of this sentence. toString prints it through the list's own toString,
     * so a null list appears as "null".
     */
    public ArrayList<Word> words;

    @Override
    public String toString() {
        return "Sentence{" +
                "beg_pos=" + beg_pos +
                ", end_pos=" + end_pos +
                ", content='" + content + '\'' +
                ", total_score=" + total_score +
                ", time_len=" + time_len +
                ", index=" + index +
                ", word_count=" + word_count +
                ", words=" + words +
                '}';
    }
}
