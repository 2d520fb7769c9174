// Stand-in for the iFlytek MSC SDK's SpeechSynthesizer (the SDK is not served by any registry).
// The text goes to the stand-in server's /tts, whose reply is 16 kHz 16-bit mono PCM; it is written
// to tts_audio_path (or the given file) and, for startSpeaking, played with AudioTrack.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    private final Map<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean speaking;

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (initListener != null) {
            initListener.onInit(SpeechUtility.initCode());
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        return synthesize(text, params.get("tts_audio_path"), true, listener);
    }

    public int synthesizeToUri(String text, String uri, SynthesizerListener listener) {
        return synthesize(text, uri, false, listener);
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public void stopSpeaking() {
        // This only clears the flag. Audio that play() has already begun writing keeps playing to
        // the end. The SDK's stopSpeaking halts playback.
        speaking = false;
    }

    public boolean destroy() {
        speaking = false;
        return true;
    }

    private int synthesize(String text, String path, boolean play, SynthesizerListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return 21001;
        }
        speaking = true;
        new Thread(() -> {
            Map<String, String> query = new HashMap<>();
            query.put("voice", params.get("voice_name"));
            query.put("rate", "16000");
            try {
                byte[] pcm = MscHttp.post("/tts", query, text.getBytes("UTF-8"), "text/plain;charset=utf-8");
                if (path != null) {
                    File file = new File(path);
                    if (file.getParentFile() != null) file.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(pcm);
                    }
                }
                // Only onSpeakBegin and onCompleted reach the listener in this stub. The SDK also
                // reports buffering and speaking progress through onBufferProgress and
                // onSpeakProgress.
                handler.post(listener::onSpeakBegin);
                if (play && speaking) {
                    play(pcm);
                }
                speaking = false;
                handler.post(() -> listener.onCompleted(null));
            } catch (SpeechError e) {
                speaking = false;
                handler.post(() -> listener.onCompleted(e));
            } catch (Exception e) {
                speaking = false;
                handler.post(() -> listener.onCompleted(new SpeechError(10109, e.toString())));
            }
        }).start();
        return 0;
    }

    private void play(byte[] pcm) {
        int min = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, 16000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 4096), AudioTrack.MODE_STREAM);
        try {
            track.play();
            track.write(pcm, 0, pcm.length);
            track.stop();
        } finally {
            track.release();
        }
    }
}
