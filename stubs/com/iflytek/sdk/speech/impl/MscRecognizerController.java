// Stand-in for iFlytek's device speech SDK stream recognizer (com.iflytek.sdk.speech, not public
// and not served by any registry). A session gathers the PCM pushed with putRecordData; after each
// further second of audio, and when the session is aborted, the session's audio so far goes to the
// iFlytek cloud stand-in's /iat (through the MSC stand-in's transport), and its words come back as
// the SDK's stream result {"cn":{"st":{"rt":[{"ws":[...]}]}}}: partial while the session runs,
// final when it ends.
package com.iflytek.sdk.speech.impl;

import android.content.Context;

import com.iflytek.sdk.speech.interfaces.IMscRecognitionListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class MscRecognizerController {
    private static final int SECOND = 32000;

    private static MscRecognizerController instance;

    private final IMscRecognitionListener listener;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private ByteArrayOutputStream audio;
    private int sentBytes;
    private boolean initialized;
    private volatile boolean sessionBegin;

    private MscRecognizerController(IMscRecognitionListener listener) {
        this.listener = listener;
    }

    public static void setMscLogEnable(boolean enable) {
    }

    public static synchronized MscRecognizerController getInstance(Context context, String appId, IMscRecognitionListener listener) {
        if (instance == null || instance.listener != listener) {
            instance = new MscRecognizerController(listener);
        }
        return instance;
    }

    public boolean isUnInit() {
        return !initialized;
    }

    public boolean isSessionBegin() {
        return sessionBegin;
    }

    public void initialize() {
        initialized = true;
    }

    public synchronized void beginRecognize() {
        audio = new ByteArrayOutputStream();
        sentBytes = 0;
        sessionBegin = true;
        listener.onSessionId(UUID.randomUUID().toString());
    }

    public synchronized void putRecordData(byte[] data) {
        if (!sessionBegin) return;
        audio.write(data, 0, data.length);
        if (audio.size() - sentBytes >= SECOND) {
            sentBytes = audio.size();
            send(audio.toByteArray(), false);
        }
    }

    public synchronized void abortRecognize() {
        if (!sessionBegin) return;
        sessionBegin = false;
        send(audio.toByteArray(), true);
    }

    public void release() {
        initialized = false;
        sessionBegin = false;
    }

    private void send(final byte[] pcm, final boolean last) {
        sender.execute(() -> {
            try {
                String server = System.getProperty("iflytek.server", "http://127.0.0.1:18401");
                HttpURLConnection conn = (HttpURLConnection) new URL(server + "/iat?rate=16000").openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "audio/L16;rate=16000");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(pcm);
                }
                if (conn.getResponseCode() != 200) {
                    listener.onError(10114);
                    return;
                }
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) reply.write(buf, 0, n);
                }
                JSONArray ws = new JSONObject(reply.toString("UTF-8")).getJSONArray("ws");
                JSONObject rt = new JSONObject().put("ws", ws);
                String result = new JSONObject().put("cn", new JSONObject().put("st",
                        new JSONObject().put("rt", new JSONArray().put(rt)))).toString();
                if (last) {
                    listener.onResults(result);
                } else {
                    listener.onPartialResults(result);
                }
            } catch (Exception e) {
                // the SDK's network error
                listener.onError(20001);
            }
        });
    }
}
