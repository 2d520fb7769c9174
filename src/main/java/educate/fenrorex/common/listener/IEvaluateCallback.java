/*
 * Receives an evaluation outcome: onError with a code and message, or onResult with an
 * EvaluateResult.
 */
package educate.fenrorex.common.listener;

import com.fenrorex.library.evaluation.entity.EvaluateResult;

/**
 * 评测回调接口
 */
public interface IEvaluateCallback {

    void onError(int errorCode, String error);

    void onResult(EvaluateResult result);

}
