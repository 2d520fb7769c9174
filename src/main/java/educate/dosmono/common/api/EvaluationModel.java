/*
 * Forwards evaluation requests to an EvaluationWrapper and logs each result and error before
 * passing it to a listener set with setCallback. The wrapper reports through one private callback
 * registered in the constructor. Because of that, the listener can be set or replaced at any time
 * without registering again.
 */
package educate.dosmono.common.api;

import android.content.Context;

import com.fenrorex.library.evaluation.entity.EvaluateBody;
import com.fenrorex.library.evaluation.entity.EvaluateResult;
import com.fenrorex.library.evaluation.evaluate.EvaluationWrapper;
import com.fenrorex.library.evaluation.evaluate.ICallback;

import educate.fenrorex.common.listener.IEvaluateCallback;
import educate.fenrorex.common.mvp.IModel;
import educate.dosmono.common.util.LogUtils;

public class EvaluationModel implements IModel {

    private EvaluationWrapper evaluator;

    private IEvaluateCallback callback;

    /**
     * innerCallback is a field initializer, so it is already assigned when this body registers it
     * with the wrapper.
     */
    public EvaluationModel(Context context) {
        evaluator = new EvaluationWrapper(context);
        evaluator.setCallback(innerCallback);
    }

    @Override
    public void onDestroy() {
        if (evaluator != null) {
            evaluator.onDestroy();
        }
    }

    public void evaluate(EvaluateBody body) {
        if (evaluator != null) {
            evaluator.evaluate(body);
        }
    }

    private ICallback innerCallback = new ICallback() {

        @Override
        public void onResult(EvaluateResult evaluateResult) {
            LogUtils.i("onResult" + evaluateResult.total_score);
            // With no listener set, results and errors are logged and then dropped.
            if (callback != null) {
                callback.onResult(evaluateResult);
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            LogUtils.e("error:" + errorCode + "  text:" + errorMsg);
            if (callback != null) {
                callback.onError(errorCode, errorMsg);
            }
        }
    };

    /**
     * 设置监听回调
     */
    public void setCallback(IEvaluateCallback callback) {
        this.callback = callback;
    }
}
