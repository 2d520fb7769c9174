// Stand-in for Nuance SpeechKit 2.x (not served by any registry): Transaction. Records 16 kHz mono PCM from the microphone until stopRecording, then posts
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

/**
 * Only the language is read from the options; the detection, recognition type and result delivery
 * type are stored but have no effect. In SpeechKit, Short or Long detection ends recording by
 * itself at the end of speech, and progressive delivery sends partial results. This stub stops
 * recording only at stopRecording and reports a single final recognition.
 */
public class Transaction {
    private final Session session;
    private final Options options;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean recording;
    private volatile float level;

    Transaction(Session session, Options options, Listener listener) {
        this.session = session;
        this.options = options;
        this.listener = listener;
    }

    void start() {
        recording = true;
        new Thread(this::run).start();
    }

    public float getAudioLevel() {
        return level;
    }

    public void stopRecording() {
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
            handler.post(() -> listener.onStartedRecording(this));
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
            handler.post(() -> listener.onError(this, null, new TransactionException(-1, e.toString())));
            return;
        } finally {
            if (record != null) record.release();
            recording = false;
        }
        handler.post(() -> listener.onFinishedRecording(this));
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
                throw new TransactionException(conn.getResponseCode(), "service replied " + conn.getResponseCode());
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) > 0) reply.write(buf, 0, len);
            }
            JSONObject json = new JSONObject(reply.toString("UTF-8"));
            handler.post(() -> {
                listener.onServiceResponse(this, json);
                listener.onRecognition(this, new Recognition(json.optString("text")));
                listener.onSuccess(this, null);
            });
        } catch (TransactionException e) {
            handler.post(() -> listener.onError(this, null, e));
        } catch (Exception e) {
            handler.post(() -> listener.onError(this, null, new TransactionException(-1, e.toString())));
        }
    }

    public static abstract class Listener {
        public void onStartedRecording(Transaction transaction) {
        }

        public void onFinishedRecording(Transaction transaction) {
        }

        public void onRecognition(Transaction transaction, Recognition recognition) {
        }

        public void onInterpretation(Transaction transaction, Interpretation interpretation) {
        }

        public void onServiceResponse(Transaction transaction, JSONObject response) {
        }

        public void onSuccess(Transaction transaction, String suggestion) {
        }

        public void onError(Transaction transaction, String suggestion, TransactionException error) {
        }
    }

    public static class Options {
        RecognitionType recognitionType = RecognitionType.DICTATION;
        DetectionType detection = DetectionType.Long;
        Language language;
        ResultDeliveryType delivery = ResultDeliveryType.FINAL;

        public void setRecognitionType(RecognitionType type) {
            this.recognitionType = type;
        }

        public void setDetection(DetectionType detection) {
            this.detection = detection;
        }

        public void setLanguage(Language language) {
            this.language = language;
        }

        public void setResultDeliveryType(ResultDeliveryType delivery) {
            this.delivery = delivery;
        }
    }
}
