// Stand-in for the Bing Speech Android SDK (com.microsoft.projectoxford:speechrecognition, not served;
// the SDK's shrunk name d): MicrophoneRecognitionClient. Records 16 kHz mono PCM from the
// microphone and streams it to the recognition service of com.microsoft.bing.speech.Conversation.
package com.microsoft.cognitiveservices.speechrecognition;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.microsoft.bing.speech.AudioStream;
import com.microsoft.bing.speech.Conversation;

public class d extends Conversation {
    private volatile boolean recording;
    private Thread recorder;

    d(a prefs, i mode, ISpeechRecognitionServerEvents events) {
        this.b = events;
        this.d = mode;
        a(prefs, true, true);
    }

    /** startMicAndRecognition */
    public void a() {
        if (recording) return;
        recording = true;
        d();
        final AudioStream stream = b();
        final h format = h.a(16000);
        stream.a(format.e.getValue(), format.a, format.b_4, format.c_3, format.d, format.g, format.f);
        recorder = new Thread(() -> {
            int size = Math.max(AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), 3200);
            AudioRecord record = null;
            try {
                record = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, size);
                record.startRecording();
                b.onAudioEvent(true);
                byte[] buffer = new byte[3200];
                while (recording) {
                    int n = record.read(buffer, 0, buffer.length);
                    if (n > 0) stream.write(buffer, 0, n);
                    else if (n < 0) break;
                }
                stream.flush();
            } catch (Exception ex) {
                b.onError(-1, ex.toString());
            } finally {
                if (record != null) record.release();
                recording = false;
                b.onAudioEvent(false);
            }
        });
        recorder.start();
    }

    /** endMicAndRecognition */
    public void e() {
        recording = false;
    }
}
