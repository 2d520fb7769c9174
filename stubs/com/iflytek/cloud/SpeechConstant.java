// Stand-in for the iFlytek MSC SDK's SpeechConstant (the SDK is not served by any registry).
package com.iflytek.cloud;

public class SpeechConstant {
    public static final String APPID = "appid";
}
