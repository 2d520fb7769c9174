/*
 * Mutable bean for the score block of a WebSocketResult. OpenApiEvaluation reads overall,
 * accuracy, integrity, pron and fluency from it to build an EvaluateResult. The remaining fields
 * rank, res, systime and delaytime are only stored and printed.
 */
package com.fenrorex.library.evaluation.entity;

/**
 * OpenApi 返回结果
 */
public class OpenApiResult {
    private int overall;
    private int pron;
    private int integrity;
    private int accuracy;
    /**
     * Typed as Object because its shape varies. OpenApiEvaluation parses its string form as an
     * OpenApiFluency for the sentence category, and for other categories uses it only when it is
     * an Integer.
     */
    private Object fluency;

    public int getOverall() {
        return overall;
    }

    public void setOverall(int overall) {
        this.overall = overall;
    }

    public int getPron() {
        return pron;
    }

    public void setPron(int pron) {
        this.pron = pron;
    }

    public int getIntegrity() {
        return integrity;
    }

    public void setIntegrity(int integrity) {
        this.integrity = integrity;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getSystime() {
        return systime;
    }

    public void setSystime(String systime) {
        this.systime = systime;
    }

    public String getDelaytime() {
        return delaytime;
    }

    public void setDelaytime(String delaytime) {
        this.delaytime = delaytime;
    }

    /**
     * These fields are declared below their accessors but behave like the ones above, and toString
     * includes all of them.
     */
    private int rank;
    private String res;
    private String systime;
    private String delaytime;

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public Object getFluency() {
        return fluency;
    }

    public void setFluency(Object fluency) {
        this.fluency = fluency;
    }

    @Override
    public String toString() {
        return "OpenApiResult{" +
                "overall=" + overall +
                ", pron=" + pron +
                ", integrity=" + integrity +
                ", accuracy=" + accuracy +
                ", fluency=" + fluency +
                ", rank=" + rank +
                ", res='" + res + '\'' +
                ", systime='" + systime + '\'' +
                ", delaytime='" + delaytime + '\'' +
                '}';
    }
}
