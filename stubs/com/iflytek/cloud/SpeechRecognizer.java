// Stand-in for the iFlytek MSC SDK's SpeechRecognizer (the SDK is not served by any registry).
// Audio written with writeAudio (audio_source -1) or read from asr_source_path (-2) is sent, when
// listening stops, to the stand-in server's /iat as 16 kHz 16-bit PCM; its JSON reply (the SDK's
// "ws/cw/w" result format) is handed to the listener as the last result.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ByteArrayOutputStream audio;
    private RecognizerListener listener;
    private volatile boolean listening;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            initListener.onInit(SpeechUtility.initCode());
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public int startListening(RecognizerListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return 21001;
        }
        if ("1".equals(params.get("audio_source"))) {
            // the SDK's own recorder is not part of this stand-in
            return 20006;
        }
        this.listener = listener;
        this.audio = new ByteArrayOutputStream();
        this.listening = true;
        if ("-2".equals(params.get("audio_source"))) {
            try {
                audio.write(Files.readAllBytes(new File(params.get("asr_source_path")).toPath()));
            } catch (Exception e) {
                listening = false;
                return 10102;
            }
            stopListening();
        } else {
            post(listener::onBeginOfSpeech);
        }
        return 0;
    }

    public boolean isListening() {
        return listening;
    }

    public int writeAudio(byte[] data, int offset, int length) {
        if (!listening || audio == null) {
            return 21004;
        }
        synchronized (this) {
            audio.write(data, offset, length);
        }
        return 0;
    }

    public void stopListening() {
        if (!listening) return;
        listening = false;
        final RecognizerListener l = listener;
        final byte[] pcm;
        synchronized (this) {
            pcm = audio.toByteArray();
        }
        savePcm(pcm);
        post(l::onEndOfSpeech);
        // The whole utterance goes to the server in one request only after listening stops, so the
        // listener gets a single onResult with isLast true; the SDK sends audio while the session
        // runs and can deliver several results.
        new Thread(() -> {
            Map<String, String> query = new HashMap<>();
            query.put("language", params.get("language"));
            query.put("accent", params.get("accent"));
            query.put("rate", "16000");
            try {
                String json = new String(MscHttp.post("/iat", query, pcm, "audio/L16;rate=16000"), "UTF-8");
                post(() -> l.onResult(new RecognizerResult(json), true));
            } catch (SpeechError e) {
                post(() -> l.onError(e));
            } catch (java.io.UnsupportedEncodingException e) {
                post(() -> l.onError(new SpeechError(10109, e.toString())));
            }
        }).start();
    }

    public void cancel() {
        listening = false;
    }

    public boolean destroy() {
        listening = false;
        listener = null;
        return true;
    }

    private void savePcm(byte[] pcm) {
        String path = params.get("asr_audio_path");
        if (path == null) return;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(pcm);
            }
        } catch (Exception ignored) {
        }
    }

    private void post(Runnable r) {
        handler.post(r);
    }
}
