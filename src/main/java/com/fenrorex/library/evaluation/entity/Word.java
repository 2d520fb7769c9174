package com.fenrorex.library.evaluation.entity;

import java.util.ArrayList;

/**
 * 逐字得分
 */
public class Word {
    /**
     * 单词顺序
     */
    public int index;
    /**
     * 绝对顺序
     */
    public int global_index;
    /**
     * 单词内容
     */
    public String content;
    /**
     * 开始时间
     */
    public int beg_pos;
    /**
     * 结束时间
     */
    public int end_pos;
    /**
     * 单词得分
     */
    public float total_score;
    /**
     * 音标
     */
    public String symbol;
    /**
     * 匹配信息
     */
    public int dp_message;

    /**
     * 单词读音信息
     */
    public ArrayList<Syll> sylls;

    /**
     * 时长
     */
    public int time_len;
}
