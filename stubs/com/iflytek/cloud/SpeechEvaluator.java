// Stand-in for the iFlytek MSC SDK's SpeechEvaluator (speech scoring, ISE; the SDK is not served
// by any registry). Audio written with writeAudio is sent, when evaluating stops, with the text and
// the language and category parameters to the stand-in server's /ise; its XML reply (the SDK's
// result_level=complete format) is handed to the listener as the last result.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SpeechEvaluator {
    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ByteArrayOutputStream audio;
    private EvaluatorListener listener;
    private String text;
    private volatile boolean evaluating;

    private SpeechEvaluator() {
    }

    public static SpeechEvaluator createEvaluator(Context context, InitListener initListener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        if (initListener != null) {
            initListener.onInit(SpeechUtility.initCode());
        }
        return new SpeechEvaluator();
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    /**
     * params is not read here, though the SDK takes extra session parameters through it; only
     * setParameter values reach the request.
     */
    public int startEvaluating(String text, String params, EvaluatorListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return 21001;
        }
        this.text = text;
        this.listener = listener;
        this.audio = new ByteArrayOutputStream();
        this.evaluating = true;
        handler.post(listener::onBeginOfSpeech);
        return 0;
    }

    public boolean isEvaluating() {
        return evaluating;
    }

    /**
     * Written audio triggers no onVolumeChanged calls here, unlike the SDK, which reports the
     * input volume as audio arrives.
     */
    public int writeAudio(byte[] data, int offset, int length) {
        if (!evaluating || audio == null) {
            return 21004;
        }
        synchronized (this) {
            audio.write(data, offset, length);
        }
        return 0;
    }

    public void stopEvaluating() {
        if (!evaluating) return;
        evaluating = false;
        final EvaluatorListener l = listener;
        final byte[] pcm;
        synchronized (this) {
            pcm = audio.toByteArray();
        }
        saveAudio(pcm);
        handler.post(l::onEndOfSpeech);
        new Thread(() -> {
            // Only language, category and text are sent; other setParameter keys such as
            // result_level change nothing here, unlike the SDK.
            Map<String, String> query = new HashMap<>();
            query.put("language", params.get("language"));
            query.put("category", params.get("category"));
            query.put("text", text);
            try {
                String xml = new String(MscHttp.post("/ise", query, pcm, "audio/L16;rate=16000"), "UTF-8");
                handler.post(() -> l.onResult(new EvaluatorResult(xml), true));
            } catch (SpeechError e) {
                handler.post(() -> l.onError(e));
            } catch (java.io.UnsupportedEncodingException e) {
                handler.post(() -> l.onError(new SpeechError(10109, e.toString())));
            }
        }).start();
    }

    public void cancel() {
        evaluating = false;
    }

    public boolean destroy() {
        evaluating = false;
        listener = null;
        return true;
    }

    private void saveAudio(byte[] pcm) {
        String path = params.get("ise_audio_path");
        if (path == null) return;
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            out.write(pcm);
        } catch (Exception ignored) {
        }
    }
}
