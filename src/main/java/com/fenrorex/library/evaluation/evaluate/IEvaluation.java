package com.fenrorex.library.evaluation.evaluate;

import com.fenrorex.library.evaluation.entity.EvaluateBody;

/**
 * 评分接口
 */
public interface IEvaluation {

    /**
     * 设置回调
     * @param callback  评分回调
     */
    void setCallback(ICallback callback);


    /**
     * 开始评分
     * @param params 评分参数 {@link EvaluateBody}
     */
    void evaluate(EvaluateBody params);

    /**
     * 停止录音并评分
     */
    void stop();

    /**
     * 取消
     */
    void cancel();

    /**
     * 是否正在评分
     * @return  是否正在评分
     */
    boolean isEvaluating();

    /**
     * 释放资源
     */
    void onDestroy();

}
