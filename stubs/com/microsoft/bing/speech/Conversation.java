// Stand-in for the Bing Speech Android SDK (com.microsoft.projectoxford:speechrecognition, not served;
// its Conversation): one recognition session. Each utterance is posted as 16-bit PCM to the
// service; the address is the preferences' service URI with its host replaced by the setting
// bing.speech.server (system property, this machine by default), since the real service is gone.
// The reply {"RecognitionStatus":..., "DisplayText":...} becomes onFinalResponseReceived; in
// LongDictation an EndOfDictation follows each utterance.
package com.microsoft.bing.speech;

import com.microsoft.cognitiveservices.speechrecognition.ISpeechRecognitionServerEvents;
import com.microsoft.cognitiveservices.speechrecognition.a;
import com.microsoft.cognitiveservices.speechrecognition.e;
import com.microsoft.cognitiveservices.speechrecognition.f;
import com.microsoft.cognitiveservices.speechrecognition.g;
import com.microsoft.cognitiveservices.speechrecognition.i;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;

public class Conversation {
    /** events */
    protected ISpeechRecognitionServerEvents b;
    /** recognition mode */
    protected i d;
    /** intent flag */
    protected boolean e_3;
    private a prefs;
    private boolean finalized;

    /** initialize */
    protected void a(a prefs, boolean enableAudioEvents, boolean enableIntent) {
        this.prefs = prefs;
    }

    /** creates the audio stream of the session */
    protected AudioStream b() {
        return new AudioStream(this);
    }

    /** starts the session */
    protected void d() {
        finalized = false;
    }

    @Override
    public void finalize() throws Throwable {
        finalized = true;
    }

    void recognize(byte[] audio, int sampleRate) {
        if (finalized || b == null) return;
        try {
            String text = post(audio, sampleRate);
            JSONObject reply = new JSONObject(text);
            String status = reply.optString("RecognitionStatus", "NoMatch");
            if ("Success".equals(status)) {
                b.onFinalResponseReceived(new e(f.RecognitionSuccess, new g[]{new g(reply.optString("DisplayText"))}));
            } else {
                b.onFinalResponseReceived(new e(f.valueOf(status), new g[0]));
            }
            if (d == i.LongDictation) {
                b.onFinalResponseReceived(new e(f.EndOfDictation, new g[0]));
            }
        } catch (Exception ex) {
            b.onError(com.microsoft.bing.speech.a.ConnectionFailed.getValue(), ex.toString());
        }
    }

    private String post(byte[] audio, int sampleRate) throws Exception {
        URI service = URI.create(prefs.serviceUri());
        String server = System.getProperty("bing.speech.server", "http://127.0.0.1:18402");
        String url = server + service.getPath() + "?language=" + URLEncoder.encode(prefs.getLocale(), "UTF-8");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(6000);
        conn.setReadTimeout(15000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "audio/wav; codec=audio/pcm; samplerate=" + sampleRate);
        conn.setRequestProperty("Ocp-Apim-Subscription-Key", String.valueOf(prefs.clientId()));
        try (OutputStream out = conn.getOutputStream()) {
            out.write(audio);
        }
        if (conn.getResponseCode() != 200) {
            throw new java.io.IOException("service replied " + conn.getResponseCode());
        }
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) bytes.write(buf, 0, n);
            return bytes.toString("UTF-8");
        }
    }
}
