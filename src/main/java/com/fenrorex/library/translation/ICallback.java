package com.fenrorex.library.translation;

/**
 * 语音文件识别回调（在主线程回调）
 */
public interface ICallback {
    /**
     * @param text 识别出的文字
     */
    void onResult(String text);

    /**
     * @param errCode 错误码
     * @param error   错误信息
     */
    void onError(int errCode, String error);
}
