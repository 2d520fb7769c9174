// Stand-in for the iFlytek MSC SDK's EvaluatorResult (the SDK is not served by any registry).
package com.iflytek.cloud;

public class EvaluatorResult {
    private final String result;

    public EvaluatorResult(String result) {
        this.result = result;
    }

    public String getResultString() {
        return result;
    }
}
