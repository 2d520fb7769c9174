// Stand-in for Nuance SpeechKit 2.x (not served by any registry), under the shrunk name the code writes: Transaction. Records 16 kHz mono PCM from the microphone until stopRecording (d()), then posts
// it to the session's service (/recognize) and reports the reply's "text" as the recognition.
package com.ixnotec.speechkit;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class n {
    private final m session;
    private final b options;
    private final a listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean recording;
    private volatile float level;

    n(m session, b options, a listener) {
        this.session = session;
        this.options = options;
        this.listener = listener;
    }

    void start() {
        recording = true;
        new Thread(this::run).start();
    }

    /** getAudioLevel */
    public float c() {
        return level;
    }

    /** stopRecording */
    public void d() {
        recording = false;
    }

    private void run() {
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        AudioRecord record = null;
        try {
            int size = Math.max(AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), 3200);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            record.startRecording();
            handler.post(() -> listener.a(this));
            byte[] buffer = new byte[3200];
            while (recording) {
                int read = record.read(buffer, 0, buffer.length);
                if (read < 0) break;
                if (read == 0) continue;
                pcm.write(buffer, 0, read);
                long sum = 0;
                for (int j = 0; j + 1 < read; j += 2) {
                    int s = (short) ((buffer[j] & 0xff) | (buffer[j + 1] << 8));
                    sum += (long) s * s;
                }
                double rms = Math.sqrt(sum / Math.max(1.0, read / 2.0));
                level = (float) (rms > 0 ? 20 * Math.log10(rms) : 0);
            }
        } catch (Exception e) {
            handler.post(() -> listener.a(this, null, new o(-1, e.toString())));
            return;
        } finally {
            if (record != null) record.release();
            recording = false;
        }
        handler.post(() -> listener.b(this));
        try {
            String language = options.language != null ? options.language.getCode() : "";
            HttpURLConnection conn = (HttpURLConnection) new URL(session.server() + "/recognize?language="
                    + URLEncoder.encode(language == null ? "" : language, "UTF-8")).openConnection();
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "audio/L16;rate=16000");
            conn.setRequestProperty("X-App-Key", String.valueOf(session.appKey));
            try (OutputStream out = conn.getOutputStream()) {
                out.write(pcm.toByteArray());
            }
            if (conn.getResponseCode() != 200) {
                throw new o(conn.getResponseCode(), "service replied " + conn.getResponseCode());
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) > 0) reply.write(buf, 0, len);
            }
            JSONObject json = new JSONObject(reply.toString("UTF-8"));
            handler.post(() -> {
                listener.a(this, json);
                listener.a(this, new g(json.optString("text")));
                listener.a(this, (String) null);
            });
        } catch (o e) {
            handler.post(() -> listener.a(this, null, e));
        } catch (Exception e) {
            handler.post(() -> listener.a(this, null, new o(-1, e.toString())));
        }
    }

    /** Transaction.Listener */
    public static abstract class a {
        /** onStartedRecording */
        public void a(n transaction) {
        }

        /** onFinishedRecording */
        public void b(n transaction) {
        }

        /** onRecognition */
        public void a(n transaction, g recognition) {
        }

        /** onInterpretation */
        public void a(n transaction, Interpretation interpretation) {
        }

        /** onServiceResponse */
        public void a(n transaction, JSONObject response) {
        }

        /** onSuccess */
        public void a(n transaction, String suggestion) {
        }

        /** onError */
        public void a(n transaction, String suggestion, o error) {
        }
    }

    /** Transaction.Options */
    public static class b {
        i recognitionType = i.a;
        d detection = d.Long;
        f language;
        k delivery = k.a;

        /** setRecognitionType */
        public void a(i type) {
            this.recognitionType = type;
        }

        /** setDetection */
        public void a(d detection) {
            this.detection = detection;
        }

        /** setLanguage */
        public void a(f language) {
            this.language = language;
        }

        /** setResultDelivery */
        public void a(k delivery) {
            this.delivery = delivery;
        }
    }
}
