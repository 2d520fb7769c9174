// Stand-in for the iFlytek MSC SDK's RecognizerResult (the SDK is not served by any registry).
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
