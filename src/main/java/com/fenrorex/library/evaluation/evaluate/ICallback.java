package com.fenrorex.library.evaluation.evaluate;

import com.fenrorex.library.evaluation.entity.EvaluateResult;

/**
 * 评分回调接口
 */
public interface ICallback {
    /**
     * 返回评分结果
     * @param result 评分结果
     */
    void onResult(EvaluateResult result);

    /**
     * 返回错误
     * @param errorCode 错误码
     * @param errorText 错误信息
     */
    void onError(int errorCode,String errorText);
}
