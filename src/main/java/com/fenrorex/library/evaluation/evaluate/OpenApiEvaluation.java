/*
 * Scores a recorded audio file through a websocket service. The constructor connects the shared
 * WebSocketManager, which authenticates on connect and hands replies and errors to the listener.
 * evaluate validates the body, arms a 12-second timeout on the main-thread handler, sends the JSON
 * request and then streams the file in binary frames from a worker thread. handleResult turns the
 * reply into an EvaluateResult according to the request's category. deliverResult and reportError
 * both clear the pending timeout before invoking the callback, and onDestroy drops pending handler
 * work and destroys the manager.
 */
package com.fenrorex.library.evaluation.evaluate;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenrorex.logger.Logger2;
import com.fenrorex.library.util.PrefsUtils;
import com.fenrorex.library.evaluation.engine.AudioFileUtils;
import com.fenrorex.library.evaluation.engine.EvaluationUtils;
import com.fenrorex.library.evaluation.engine.WebSocketManager;
import com.fenrorex.library.evaluation.entity.EvaluateBody;
import com.fenrorex.library.evaluation.entity.EvaluateResult;
import com.fenrorex.library.evaluation.entity.OpenApiFluency;
import com.fenrorex.library.evaluation.entity.OpenApiResult;
import com.fenrorex.library.evaluation.entity.WebSocketResult;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import okio.ByteString;

/**
 * OpenApi 发音评分
 */
public class OpenApiEvaluation implements IEvaluation {
    private WebSocketManager webSocketManager;
    private ICallback callback;
    private String userId;
    private Handler uiHandler;

    public OpenApiEvaluation(Context context) {
        // Falls back to "monoId" when no user id is stored. The id is used both in the signed
        // authentication header and in each request.
        userId = (String) PrefsUtils.get(context, "user_id", "monoId");

        // In the shown code the only message sent to this handler is the timeout (what 0) from
        // evaluate, so handling any message cancels the socket and reports -6.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 超时回调处理
                Logger2.d("收到超时");
                cancel();
                reportError(-6, "评分超时");
            }
        };
        webSocketManager = WebSocketManager.getInstance();
        webSocketManager.setOnSendMessageListener(new WebSocketManager.OnSendMessageListener() {
            /**
             * 连接WebSocket成功的回调，发送身份验证信息
             */
            @Override
            public void onSendMessage() {
                // Signs the app credentials together with the user id using md5 and sends the
                // result as the first message after connecting.
                String authInfo = EvaluationUtils.buildSignedHeader("YOUR_APP_ID",
                        "YOUR_APP_SECRET",
                        userId, "md5");
                Logger2.d("WebSocketManager  验证身份信息");
                webSocketManager.send(authInfo);
            }

            /**
             * 收到评分结果的回调
             */
            @Override
            public void onResult(final WebSocketResult result) {
                // Socket callbacks are posted to uiHandler so that handleResult and the user
                // callback run on the main looper, whatever thread the manager calls from.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleResult(result);
                    }
                });
            }

            /**
             * 错误回调
             */
            @Override
            public void onError(final int error, final String text) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        reportError(error, text);
                    }
                });
            }

        });

        webSocketManager.connect();
    }

    private void handleResult(WebSocketResult result) {

        OpenApiResult apiResult = result.getResult();
        if (apiResult != null) {
            // Starts from the overall score only, and the branches below add sub-scores. Without
            // an echoed request the category is unknown, so only the overall score is delivered
            // and category stays null.
            EvaluateResult params = new EvaluateResult(apiResult.getOverall());
            String coreType;
            if (result.getRequest() == null) {
                deliverResult(params);
                return;
            } else {
                coreType = result.getRequest().getCoreType();
            }

            String category = EvaluationUtils.getCategory(coreType);
            params.category = category;
            // Raw core types and word scoring keep only overall and category, leaving the
            // sub-scores at 0.
            if (EvaluationUtils.isRawCoreType(coreType) ||
                    "category_word".equals(category)) {
                //未评分 || 单词   不计算
            } else if ("category_sentence".equals(category)) {
                //句子 流利度
                params.accuracy = apiResult.getAccuracy();
                params.integrity = apiResult.getIntegrity();
                params.pron = apiResult.getPron();
                //句子的流利度是 JSON 对象，需要再解析
                try {
                    // For sentences, fluency is an object, so its string form is parsed as
                    // OpenApiFluency and its overall value is taken. A parse failure is swallowed
                    // and leaves fluency at 0.
                    OpenApiFluency fluency = JSON.parseObject(apiResult.getFluency() + "", OpenApiFluency.class);
                    if (fluency != null) {
                        params.fluency = fluency.getOverall();
                    }
                } catch (Exception e) {

                }
            } else {
                //篇章 or 常规
                params.accuracy = apiResult.getAccuracy();
                params.integrity = apiResult.getIntegrity();
                params.pron = apiResult.getPron();
                // For chapter and other categories, fluency is used only when it is an Integer;
                // any other shape leaves it at 0.
                if (apiResult.getFluency() instanceof Integer) {
                    params.fluency = (Integer) apiResult.getFluency();
                }
            }

            deliverResult(params);
        } else {
            reportError(-1, "评分失败");
        }

    }

    private void deliverResult(EvaluateResult params) {
        // Removing message 0 cancels the pending timeout, so it cannot fire after a result has
        // been delivered.
        uiHandler.removeMessages(0);
        if (callback != null) {
            callback.onResult(params);
        }
    }

    @Override
    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    @Override
    public void evaluate(final EvaluateBody body) {

        // checkParams returns true for an invalid body, so this branch reports -3 directly, before
        // the timeout is armed or anything is sent.
        if (checkParams(body)) {
            if (callback != null) {
                callback.onError(-3, "参数有误：" + body.toString());
            }
            return;
        }
        // The timeout is armed before anything is sent. If neither a result nor an error clears it
        // within 12000 ms, the handler cancels and reports -6.
        uiHandler.sendEmptyMessageDelayed(0, 12000L);

        //上传参数

        String requestParams = EvaluationUtils.buildRequestJson(body, userId);
        Logger2.d("OpenApi requestParams:" + requestParams);
        // The request JSON goes out first, ahead of the audio frames that the worker thread
        // streams below.
        webSocketManager.send(requestParams);


        //发送音频
        new Thread() {
            @Override
            public void run() {
                // Each read of up to 1024 bytes becomes one binary frame. For example, 2500 bytes
                // of audio go out as frames of 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int have;
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(body.getAudioPath());
                    String format = AudioFileUtils.getExtension(body.getAudioPath());
                    if (format.equals("wav")) {
                        // The first 44 bytes are discarded only for a "wav" extension, so the
                        // header is not sent as audio; other formats are streamed whole.
                        byte[] head = new byte[44];//跳过头文件
                        fis.read(head);
                    }
                    Logger2.d("OpenApi 开始上传文件");
                    while ((have = fis.read(buffer, 0, buffer.length)) > 0) {
                        webSocketManager.send(ByteString.of(buffer, 0, have));
                    }
                    //补充空的数据结束标志帧
                    webSocketManager.send(ByteString.of(new byte[0], 0, 0));
                    Logger2.d("OpenApi 上传文件完成");
                } catch (FileNotFoundException e) {
                   ThrowableExtension.printStackTrace(e);
                    // Failures are reported from the worker thread, and reportError itself posts
                    // to the main thread.
                    reportError(-4, "文件找不到：" + e.toString());
                } catch (IOException e) {
                   ThrowableExtension.printStackTrace(e);
                    reportError(-5, "上传失败：" + e.toString());
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        }.start();
    }

    //后续回调均需要切到主线程
    private void reportError(final int errorCode, final String errorMsg) {
        // Posting keeps the callback on the main thread whichever thread reports, and the timeout
        // is cleared inside the posted runnable.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                uiHandler.removeMessages(0);
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    private boolean checkParams(EvaluateBody body) {
        // Returns true for an invalid body: an empty category, text, audio path or language, an
        // unsupported audio type, or a file that is missing or has zero length.
        boolean result = (TextUtils.isEmpty(body.getCategory()) ||
                TextUtils.isEmpty(body.getText()) ||
                TextUtils.isEmpty(body.getAudioPath()) ||
                TextUtils.isEmpty(body.getLanguage()));
        if (result) {
            Logger2.e("文本参数空");
            return true;
        }

        if (!AudioFileUtils.isSupportedAudio(body.getAudioPath())) {
            result = true;
        } else {
            File file = new File(body.getAudioPath());
            boolean exists = file.exists() && file.length() != 0;
            if (!exists) {
                Logger2.e("文件不存在:" + (file.exists() ? file.length() : "null"));
            }
            result = !exists;
        }
        return result;
    }

    @Override
    public void stop() {
    }

    @Override
    public void cancel() {
        webSocketManager.cancel();
    }

    @Override
    public boolean isEvaluating() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending runnable and the timeout message, so this handler
        // fires no callback after destruction.
        uiHandler.removeCallbacksAndMessages(null);
        webSocketManager.destroy();
    }
}
