// Stand-in for the Bing Speech Android SDK (com.microsoft.projectoxford:speechrecognition, not served;
// its AudioStream): collects the audio of one utterance; flush and close hand it to the session.
package com.microsoft.bing.speech;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AudioStream extends OutputStream {
    private final Conversation conversation;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private int sampleRate = 16000;
    private boolean closed;

    AudioStream(Conversation conversation) {
        this.conversation = conversation;
    }

    /** sets the audio format: encoding, bytes/s, bits, block align, channels, samples/s, extra */
    public void a(int encoding, int avgBytesPerSecond, short bitsPerSample, short blockAlign, short channels,
                  int samplesPerSecond, byte[] formatSpecificData) {
        this.sampleRate = samplesPerSecond;
    }

    @Override
    public synchronized void write(int b) throws IOException {
        if (closed) throw new IOException("audio stream closed");
        buffer.write(b);
    }

    @Override
    public synchronized void write(byte[] data, int off, int len) throws IOException {
        if (closed) throw new IOException("audio stream closed");
        buffer.write(data, off, len);
    }

    /** ends the utterance written so far and sends it for recognition */
    @Override
    public synchronized void flush() {
        if (buffer.size() == 0) return;
        byte[] audio = buffer.toByteArray();
        buffer.reset();
        conversation.recognize(audio, sampleRate);
    }

    @Override
    public synchronized void close() {
        flush();
        closed = true;
    }
}
