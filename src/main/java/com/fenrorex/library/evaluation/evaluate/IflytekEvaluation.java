/*
 * Adapts the iFlytek SpeechEvaluator to IEvaluation. evaluate maps the body's language and
 * category onto evaluator parameters and starts a session; when an audio path is given, it also
 * pushes the file's bytes and ends the session itself. mEvaluatorListener parses the final result
 * chunk with ResultParser and forwards only the total score through the shared callback, and every
 * failure goes through onFailed. The evaluator created in the constructor serves all calls until
 * onDestroy releases it and sets it to null, after which evaluate reports -3.
 */
package com.fenrorex.library.evaluation.evaluate;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fenrorex.logger.Logger2;
import com.fenrorex.library.evaluation.engine.AudioFileUtils;
import com.fenrorex.library.evaluation.engine.ResultParser;
import com.fenrorex.library.evaluation.entity.EvaluateBody;
import com.fenrorex.library.evaluation.entity.EvaluateResult;
import com.fenrorex.library.evaluation.entity.Result;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 科大讯飞评分
 */

class IflytekEvaluation implements IEvaluation {

    private static final String TAG = "IflytekEvaluation";

    private SpeechEvaluator speechEvaluator;

    private ICallback callback;

    public IflytekEvaluation(Context context) {
        // evaluate checks this field for null and reports -3, so a failed creation surfaces on the
        // first call rather than here.
        speechEvaluator = SpeechEvaluator.createEvaluator(context, null);

    }


    @Override
    public void setCallback(ICallback callback) {
        this.callback = callback;
    }


    @Override
    public void evaluate(final EvaluateBody params) {
        if (speechEvaluator == null) {
            onFailed(-3, "创建对象失败，请确认 libmsc.so 放置正确，且有调用 createUtility 进行初始化");
            return;
        }

        Logger2.d("params:" + params.toString());
        // Any language other than "language_en", including null, falls back to Chinese. Any
        // category other than word or sentence, including null, is scored as a chapter.
        String language = "language_en".equals(params.getLanguage()) ? "en_us" : "zh_cn";
        String category;
        if ("category_word".equals(params.getCategory())) {
            category = "read_word";
        } else if ("category_sentence".equals(params.getCategory())) {
            category = "read_sentence";
        } else {
            category = "read_chapter";
        }
        speechEvaluator.setParameter("language", language);
        speechEvaluator.setParameter("category", category);
        speechEvaluator.setParameter("vad_bos", "40000");
        speechEvaluator.setParameter("vad_eos", "10000");
        speechEvaluator.setParameter("speech_timeout", "300000");
        speechEvaluator.setParameter("text_encoding", "utf-8");
        speechEvaluator.setParameter("result_level", "complete");
        // 设置音频保存路径
        if (params.isSave()) {
            String path = params.getSavePath();
            // The save path must pass the pcm/wav check. Its extension then becomes the
            // audio_format parameter, so "a/b.wav" sets "wav".
            if (!AudioFileUtils.isPcmOrWav(path)) {
                onFailed(-3, "存储录音的文件路径为空或者文件格式有误:" + path);
                return;
            }
            speechEvaluator.setParameter("audio_format", AudioFileUtils.getExtension(path));
            speechEvaluator.setParameter("ise_audio_path", path);
        }

        // 开始评测，传入朗读的内容
        int nReturn = speechEvaluator.startEvaluating(getContent(params), null, mEvaluatorListener);

        Logger2.d("evaluate result:" + (nReturn == 0));
        // With no audio path, the session is left running and the caller ends it through stop or
        // cancel. With a path, this method feeds the file and stops the session itself.
        if (!TextUtils.isEmpty(params.getAudioPath())) {
            if (nReturn != 0) {
                // Cancelling clears the session that failed to start, and the SDK's own return
                // code is passed on as the error code.
                cancel();
                onFailed(nReturn, "开启录音失败");
            } else {
                File file = new File(params.getAudioPath());
                byte[] bytes = null;
                try {
                    FileInputStream fis = new FileInputStream(file);
                    bytes = new byte[fis.available()];
                    fis.read(bytes);
                    fis.close();
                } catch (FileNotFoundException e) {
                   // If the file cannot be opened, bytes stays null, which leads to the -2 branch
                   // below.
                   ThrowableExtension.printStackTrace(e);
                } catch (IOException e) {
                   ThrowableExtension.printStackTrace(e);
                }
                if (bytes != null) {
                    try {
                        Thread thread = new Thread();
                        // sleep is static, so this pauses the calling thread for 100 ms between
                        // starting the session and writing the audio.
                        thread.sleep(100);
                    } catch (InterruptedException e) {
                       ThrowableExtension.printStackTrace(e);
                    }
                    speechEvaluator.writeAudio(bytes, 0, bytes.length);
                    // The whole file goes in one writeAudio call, and stopEvaluating then ends the
                    // input.
                    stop();
                } else {
                    cancel();
                    onFailed(-2, "录音文件错误:" + params.getAudioPath());
                }
            }
        }

    }



    /**
     * 获取输入文本
     *
     * @param params 评分参数
     * @return 评测文本
     */
    private String getContent(EvaluateBody params) {
        //输入文本
        String text = params.getText();
        // English word tests are rewritten as a "[word]" header followed by one word per line, so
        // "apple banana" becomes "[word]\napple\nbanana". A double space produces an empty line.
        // Any other combination, or empty text, is returned unchanged, including null.
        if ("language_en".equals(params.getLanguage())
                && "category_word".equals(params.getCategory())
                && !TextUtils.isEmpty(text)) {
            //英文单词评测：加 [word] 前缀，每个单词一行

            StringBuilder sb = new StringBuilder();
            sb.append("[word]");
            String[] words = text.split(" ");
            if (words != null && words.length > 0) {
                for (String word : words) {
                    sb.append("\n" + word);
                }
                text = sb.toString();
            }
        }
        return text;
    }


    /**
     * Kept as a field so the same listener instance serves every session started by evaluate.
     */
    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {

        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            // Intermediate chunks are ignored and only the chunk flagged last is parsed. Only its
            // total_score reaches the callback, so the other EvaluateResult fields stay 0 and
            // category stays null.
            if (isLast) {
                StringBuilder builder = new StringBuilder();
                builder.append(result.getResultString());

                if (!TextUtils.isEmpty(builder)) {
                    ResultParser resultParser = new ResultParser();
                    Result finalResult = resultParser.parse(builder.toString());
                    if (finalResult != null) {
                        if (callback != null) {
                            callback.onResult(new EvaluateResult(finalResult.total_score));
                        }
                        return;
                    }
                }
                // Reached when the final chunk is empty or ResultParser returns null.
                onFailed(-4, "返回结果为空");
            }
        }

        public void onBeginOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onError(SpeechError error) {
            onFailed(error.getErrorCode(), error.getErrorDescription());
        }

        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            // 会话 id 事件
            if (20001 == eventType) {
                // For this event type, the bundle's session_id is read and logged; all other
                // events are ignored.
                String sid = obj.getString("session_id");
                Log.d(TAG, "session id =" + sid);
            }
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }


    };

    /**
     * Shared failure path that logs the error and then notifies the callback if one is set. With
     * no callback, the error is only logged.
     */
    private void onFailed(int errorCode, String errorText) {
        Logger2.e("evaluate failed:" + errorCode + "  text:" + errorText);
        if (callback != null) {
            callback.onError(errorCode, errorText);
        }
    }

    @Override
    public void stop() {
        if (speechEvaluator != null) {
            speechEvaluator.stopEvaluating();
        }
    }

    @Override
    public void cancel() {
        if (speechEvaluator != null) {
            speechEvaluator.cancel();
        }
    }

    @Override
    public boolean isEvaluating() {
        return speechEvaluator != null && speechEvaluator.isEvaluating();
    }

    @Override
    public void onDestroy() {
        if (speechEvaluator != null) {
            speechEvaluator.destroy();
            // Nulling the field makes later evaluate calls report -3, turns stop and cancel into
            // no-ops, and makes isEvaluating return false.
            speechEvaluator = null;
        }
    }
}
