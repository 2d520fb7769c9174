/*
 * Forwards every IEvaluation call to an OpenApiEvaluation created in the constructor. The delegate
 * is nullable, so each call is skipped when it is null.
 */
package com.fenrorex.library.evaluation.evaluate

import android.content.Context
import com.fenrorex.library.evaluation.entity.EvaluateBody

open class EvaluationWrapper(context: Context) : IEvaluation {
    private var delegate: IEvaluation? = OpenApiEvaluation(context)

    override fun setCallback(callback: ICallback) {
        delegate?.run {
            setCallback(callback)
        }
    }

    override fun evaluate(body: EvaluateBody) {
        delegate?.run {
            evaluate(body)
        }
    }

    override fun stop() {
        delegate?.run {
            stop()
        }
    }

    override fun cancel() {
        delegate?.run {
            cancel()
        }
    }

    override fun isEvaluating(): Boolean {
        // A null delegate makes the comparison false, so a missing delegate reports not
        // evaluating.
        return delegate?.isEvaluating() == true
    }

    override fun onDestroy() {
        delegate?.run {
            onDestroy()
        }
    }
}
