/*
 * Builds the JSON sent to the speech scoring service: a signed header with app credentials and sdk
 * info, and a request body whose core type is chosen from language, category and duration.
 * Per-type builders supply the request object, and each body gets an MD5 token id and fixed audio
 * settings. getCategory and isRawCoreType map a core type back to the category or kind that chose
 * it.
 */
package com.fenrorex.library.evaluation.engine;

import com.alibaba.fastjson.JSONObject;
import com.fenrorex.library.evaluation.entity.EvaluateBody;
import com.fenrorex.universal.utils.MD5;

/**
 * 构建Request Body的工具类
 */
public class EvaluationUtils {

    /**
     * @param appId       appId
     * @param secretKey   secretKey
     * @param userId      userId
     * @param algorithm   写入 alg 字段的摘要算法名（签名本身用 MD5 计算）
     * @return 包含 app 签名信息和 sdk 信息的 JSON 字符串，出错时为 null
     */
    public static String buildSignedHeader(String appId, String secretKey, String userId, String algorithm) {

        JSONObject signedJson = new JSONObject();

        try {
            // One clock read feeds both sig and timestamp, so the two always agree.
            long currentTime = System.currentTimeMillis();

            // The parts are joined with no separator; for example, appId "a", time 1000 and key
            // "k" hash the string "a1000k".
            String sigString = appId + currentTime + secretKey;

            String sig = MD5.INSTANCE.md5(sigString);

            JSONObject app = new JSONObject();
            app.put("sig", sig);
            app.put("alg", algorithm);
            app.put("timestamp", String.valueOf(currentTime));
            app.put("userId", userId);
            app.put("applicationId", appId);

            signedJson.put("app", app);

            JSONObject sdk = new JSONObject();
            sdk.put("version", "0x01051600");
            sdk.put("source", "0x06");
            sdk.put("protocol", "1");

            signedJson.put("sdk", sdk);
            return signedJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null instead of throwing, so callers must check the result.
            return null;
        }
    }

    /**
     * Produces the full body: tokenId, a request object picked by language, category and duration,
     * and an audio block. Any language other than "language_en" takes the Chinese branch.
     */
    public static String buildRequestJson(EvaluateBody evaluateBody, String userId) {

        JSONObject body = new JSONObject();
        body.put("tokenId", generateTokenId());
        if ("language_en".equals(evaluateBody.getLanguage())) {
            // Because && binds tighter than ||, the sentence branch below takes every sentence
            // plus words with a duration over 20 up to 40. A word of duration 30 gets
            // en.sent.score, while one of 50 falls through to en.pred.exam, as does any other
            // category.
            if ("category_word".equals(evaluateBody.getCategory()) && evaluateBody.getDuration()<=20) {
                // 英文单词
                body.put("request", buildEnWordRequest(userId, evaluateBody.getText()));
            } else if ("category_sentence".equals(evaluateBody.getCategory()) ||
                    ("category_word".equals(evaluateBody.getCategory()))
                            && evaluateBody.getDuration()<=40) {
                // 英文句子
                body.put("request", buildEnSentRequest(userId, evaluateBody.getText()));
            } else {
                // 英文段落
                body.put("request", buildEnPredRequest(userId, evaluateBody.getText()));
            }
        } else {
            // Chinese has no paragraph type: a word longer than 20 and any category other than
            // word both use cn.sent.raw.
            if ("category_word".equals(evaluateBody.getCategory()) && evaluateBody.getDuration()<=20) {
                body.put("request", buildCnWordRequest(userId, evaluateBody.getText()));
            } else {
                body.put("request", buildCnSentRequest(userId, evaluateBody.getText()));
            }
        }

        JSONObject audio = new JSONObject();
        // audioType is the raw file extension, so an audio path with no dot gives a null
        // audioType.
        audio.put("audioType", AudioFileUtils.getExtension(evaluateBody.getAudioPath()));
        // The audio block is always mono with 2-byte (16-bit) samples at 16000 Hz, whatever the
        // file holds.
        audio.put("channel", 1);
        audio.put("sampleBytes", 2);
        audio.put("sampleRate", 16000);
        body.put("audio", audio);

        return body.toJSONString();
    }

    /**
     * Hashes the current millisecond, so two bodies built within the same millisecond share a
     * token id.
     */
    private static String generateTokenId() {
        long timestamp = System.currentTimeMillis();
        return MD5.INSTANCE.md5(String.valueOf(timestamp));
    }

    /**
     * 英文单词请求体
     */
    private static JSONObject buildEnWordRequest(String userId, String refText) {
        JSONObject request = new JSONObject();

        request.put("coreType", "en.word.score");
        request.put("refText", refText);
        request.put("rank", 100);
        request.put("userId", userId);
        // Word requests set attachAudioUrl to 1; the sentence and paragraph builders set it to 0.
        request.put("attachAudioUrl", 1);

        return request;
    }

    /**
     * 中文单词请求体
     */
    private static JSONObject buildCnWordRequest(String userId, String refText) {
        JSONObject request = new JSONObject();

        request.put("coreType", "cn.word.raw");
        request.put("refText", refText);
        request.put("rank", 100);
        request.put("userId", userId);
        request.put("attachAudioUrl", 1);

        return request;
    }

    /**
     * 英文句子请求体
     */
    private static JSONObject buildEnSentRequest(String userId, String refText) {
        JSONObject request = new JSONObject();

        request.put("coreType", "en.sent.score");
        request.put("refText", refText);
        request.put("rank", 100);
        request.put("userId", userId);
        request.put("attachAudioUrl", 0);

        JSONObject result = new JSONObject();

        JSONObject details = new JSONObject();
        details.put("raw", 1);
        details.put("sym", 1);

        result.put("details", details);
        request.put("result", result);
        request.put("use_contispeech", 0);

        return request;
    }

    /**
     * 中文句子请求
     */
    private static JSONObject buildCnSentRequest(String userId, String refText) {
        JSONObject request = new JSONObject();

        request.put("coreType", "cn.sent.raw");
        request.put("refText", refText);
        request.put("rank", 100);
        request.put("userId", userId);
        request.put("attachAudioUrl", 0);

        return request;
    }

    /**
     * 英文段落请求
     */
    private static JSONObject buildEnPredRequest(String userId, String refText) {
        JSONObject request = new JSONObject();

        request.put("coreType", "en.pred.exam");

        JSONObject textJson = new JSONObject();
        // Unlike the other builders, refText here is an object that holds the text under "lm".
        textJson.put("lm", refText);

        request.put("refText", textJson);
        request.put("rank", 100);
        request.put("precision", 1);
        request.put("userId", userId);
        request.put("attachAudioUrl", 0);

        JSONObject disposalMessage = new JSONObject();
        disposalMessage.put("ext_subitem_rank4", 0);
        disposalMessage.put("ext_word_details", 1);
        disposalMessage.put("ext_phn_details", 1);
        disposalMessage.put("ext_cur_snt", 0);

        request.put("client_params", disposalMessage);

        return request;
    }

    /**
     * 根据 coreType 得到对应的 category
     */
    public static String getCategory(String coreType) {
        // Reverses the builder choice: both word types map to category_word and both sentence
        // types to category_sentence. Anything else, including en.pred.exam and null, maps to
        // category_chapter.
        if ("en.word.score".equals(coreType) || "cn.word.raw".equals(coreType)) {
            return "category_word";
        } else if ("en.sent.score".equals(coreType) || "cn.sent.raw".equals(coreType)) {
            return "category_sentence";
        } else {
            return "category_chapter";
        }
    }

    /**
     * True only for the two Chinese core types, cn.word.raw and cn.sent.raw.
     */
    public static boolean isRawCoreType(String coreType) {
        return "cn.word.raw".equals(coreType) || "cn.sent.raw".equals(coreType);
    }


}
