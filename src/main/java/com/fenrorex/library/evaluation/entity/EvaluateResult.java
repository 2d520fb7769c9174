/*
 * Holds the scores handed to ICallback.onResult: an overall score, four sub-scores and the
 * category they were produced under. Evaluators either build it with the one-argument constructor
 * and assign the rest field by field, or fill everything through the six-argument constructor.
 */
package com.fenrorex.library.evaluation.entity;

/**
 * evaluate result
 */
public class EvaluateResult {
    /**
     * 总分
     */
    public float total_score;

    /**
     * 发音得分
     */
    public float pron;

    /**
     * 完整性得分
     */
    public float integrity;

    /**
     * 准确度得分
     */
    public float accuracy;

    /**
     * 流利度得分
     */
    public float fluency;

    /**
     * 评分类别，如 category_word、category_sentence
     */
    public String category;

    /**
     * Leaves pron, integrity, accuracy and fluency at 0 and category null until a caller assigns
     * them.
     */
    public EvaluateResult(float total_score) {
        this.total_score = total_score;
    }

    public EvaluateResult(float total_score, float pron, float integrity, float accuracy, float fluency,String category) {
        this.total_score = total_score;
        this.pron = pron;
        this.integrity = integrity;
        this.accuracy = accuracy;
        this.fluency = fluency;
        this.category = category;
    }

    @Override
    public String toString() {
        return "EvaluateResult{" +
                "total_score=" + total_score +
                ", pron=" + pron +
                ", integrity=" + integrity +
                ", accuracy=" + accuracy +
                ", fluency=" + fluency +
                ", category='" + category + '\'' +
                '}';
    }
}
