package com.fenrorex.library.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenrorex.standin.EngineConfig;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class EncoderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    /**
     * The recording fed to the encoders; the WAV and MP3 checks read it as 16-bit mono samples at
     * 16 kHz, so its length in bytes is twice its sample count.
     */
    private byte[] pcm;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        pcm = EngineConfig.clipPcm();
        // a device with free storage where the file goes
        ShadowStatFs.registerStats(tmp.getRoot(), 100000, 100000, 100000);
    }

    /**
     * Encodes the whole clip at 16 kHz mono into a file under a .tmp subfolder of the temporary
     * root, and returns that file only after destroy has run; start must answer 0 before any audio
     * goes in.
     */
    private File encode(int format, String name) {
        File out = new File(tmp.getRoot(), ".tmp/" + name);
        Encoder encoder = Encoder.Companion.build(context, format)
                .sampleRate(Encoder.Companion.getSAMPLE_RATE_16K())
                .channel(Encoder.Companion.getCHANNEL_ONE())
                .fileSavePath(out.getPath());
        assertEquals(0, encoder.start());
        // as the recorder hands it over: 3200-byte chunks
        for (int off = 0; off < pcm.length; off += 3200) {
            // Math.min trims the last chunk, so a clip whose length is not a multiple of 3200
            // still goes in whole.
            encoder.putAudio(Arrays.copyOfRange(pcm, off, Math.min(pcm.length, off + 3200)));
        }
        encoder.destroy();
        return out;
    }

    @Test
    public void pcmBecomesWavWithTheWholeRecording() throws Exception {
        File wav = encode(Encoder.Companion.getAUDIO_FORMAT_WAV(), "clip.wav");

        byte[] bytes = Files.readAllBytes(wav.toPath());
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // A 44-byte header, then the raw samples; the RIFF size at offset 4 counts everything
        // after its own 8 bytes, hence 36 plus the data.
        assertEquals(44 + pcm.length, bytes.length);
        assertEquals("RIFF", new String(bytes, 0, 4, "US-ASCII"));
        assertEquals(36 + pcm.length, b.getInt(4));
        assertEquals(1, b.getShort(22));
        assertEquals(16000, b.getInt(24));
        // Byte rate = 16000 samples × 1 channel × 2 bytes = 32000, which pins the samples at 16
        // bits.
        assertEquals(32000, b.getInt(28));
        assertEquals(pcm.length, b.getInt(40));
        assertArrayEquals(pcm, Arrays.copyOfRange(bytes, 44, bytes.length));
    }

    @Test
    public void aacFramesTellTheRateAndChannelsAsked() throws Exception {
        // the device's AAC encoder: here a frame of each buffer it is given, which comes out with
        // the next one (the last only at the end of the stream)
        ByteBuffer[] held = {ByteBuffer.allocate(0)};
        // With three 3200-byte chunks, the first call writes the empty starting buffer, and each
        // later call writes the chunk before it; flip makes the held copy readable from its start
        // for that next call.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            out.put(held[0]);
            held[0] = ByteBuffer.allocate(in.remaining()).put(in);
            held[0].flip();
        }));
        File out = new File(tmp.getRoot(), ".tmp/clip.aac");
        Encoder encoder = Encoder.Companion.build(context, Encoder.Companion.getAUDIO_FORMAT_AAC())
                .sampleRate(Encoder.Companion.getSAMPLE_RATE_8K())
                .channel(Encoder.Companion.getCHANNEL_TWO())
                .fileSavePath(out.getPath());
        assertEquals(0, encoder.start());
        for (int off = 0; off < 3 * 3200; off += 3200) {
            encoder.putAudio(Arrays.copyOfRange(pcm, off, off + 3200));
        }
        encoder.destroy();

        byte[] bytes = Files.readAllBytes(out.toPath());
        // ADTS header: 12 sync bits, then the sampling index in bits 5 to 2 of byte 2, where 11
        // means 8000 Hz, and a 3-bit channel count split across bytes 2 and 3.
        assertEquals("ADTS sync", 0xFFF, ((bytes[0] & 0xff) << 4) | ((bytes[1] & 0xff) >> 4));
        assertEquals("8 kHz", 11, (bytes[2] >> 2) & 0xF);
        assertEquals("stereo", 2, ((bytes[2] & 1) << 2) | ((bytes[3] & 0xff) >> 6));
        // the frames hold the whole recording, its last buffer too
        java.io.ByteArrayOutputStream payload = new java.io.ByteArrayOutputStream();
        for (int off = 0, length; off < bytes.length; off += length) {
            // The 13-bit frame length spans bytes 3 to 5 and includes the 7-byte header without
            // CRC, so the payload is length minus 7, and stepping by length lands on the next
            // header.
            length = ((bytes[off + 3] & 3) << 11) | ((bytes[off + 4] & 0xff) << 3) | ((bytes[off + 5] & 0xff) >> 5);
            payload.write(bytes, off + 7, length - 7);
        }
        assertArrayEquals(Arrays.copyOfRange(pcm, 0, 3 * 3200), payload.toByteArray());
    }

    @Test
    public void aCodecThatRefusesItsConfigurationFailsTheStart() throws Exception {
        // the device has the codecs, but they refuse the configuration
        ShadowMediaCodec.CodecConfig.Codec refusing = new ShadowMediaCodec.CodecConfig.Codec() {
            @Override public void process(ByteBuffer in, ByteBuffer out) { }

            @Override public void onConfigured(android.media.MediaFormat format, android.view.Surface surface,
                                               android.media.MediaCrypto crypto, int flags) {
                throw new IllegalStateException("configuration refused");
            }
        };
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(4096, 4096, refusing));
        ShadowMediaCodec.addEncoder("audio/amr-wb", new ShadowMediaCodec.CodecConfig(4096, 4096, refusing));
        for (int format : new int[]{Encoder.Companion.getAUDIO_FORMAT_AAC(), Encoder.Companion.getAUDIO_FORMAT_AMR()}) {
            int[] reported = {0};
            Encoder encoder = Encoder.Companion.build(context, format)
                    .fileSavePath(new File(tmp.getRoot(), ".tmp/clip" + format).getPath())
                    .callback(code -> reported[0] = code);
            // For each format, both the value start returns and the one passed to the callback
            // must be 3005.
            assertEquals("format " + format, 3005, encoder.start());
            assertEquals("format " + format, 3005, reported[0]);
            encoder.destroy();
        }
    }

    @Test
    public void pcmBecomesMonoMp3OfTheSameLength() throws Exception {
        // Threads alive before encoding are left out, so only workers started by this encode are
        // joined.
        Set<Thread> before = mp3Workers();
        File mp3 = encode(Encoder.Companion.getAUDIO_FORMAT_MP3(), "clip.mp3");
        // the encoder's worker thread ends with the recording
        for (Thread worker : mp3Workers()) {
            if (!before.contains(worker)) {
                worker.join(5000);
                assertFalse(worker.isAlive());
            }
        }

        byte[] bytes = Files.readAllBytes(mp3.toPath());
        int frames = 0;
        int off = 0;
        int last = 0;
        while (off + 4 <= bytes.length) {
            // Big-endian header: 11 sync bits, version in bits 20 to 19 (2 is MPEG-2), layer in 18
            // to 17 (1 is Layer III), bitrate index in 15 to 12, rate index in 11 to 10 (2 is 16
            // kHz for MPEG-2), padding in bit 9, channel mode in 7 to 6 (3 is mono).
            int h = ((bytes[off] & 0xff) << 24) | ((bytes[off + 1] & 0xff) << 16) | ((bytes[off + 2] & 0xff) << 8) | (bytes[off + 3] & 0xff);
            assertEquals("frame sync at " + off, 0x7ff, h >>> 21);
            assertEquals("MPEG-2", 2, (h >>> 19) & 3);
            assertEquals("layer III", 1, (h >>> 17) & 3);
            assertEquals("16 kHz", 2, (h >>> 10) & 3);
            assertEquals("mono", 3, (h >>> 6) & 3);
            // MPEG-2 Layer III bitrates in kbps by index; index 15 has no entry.
            int[] kbps = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
            int bitrate = kbps[(h >>> 12) & 15] * 1000;
            // Frame size is 72 × bitrate / sample rate plus padding: at 32 kbps, 72 × 32000 /
            // 16000 = 144 bytes, or 145 with the padding bit.
            last = 72 * bitrate / 16000 + ((h >>> 9) & 1);
            off += last;
            frames++;
        }
        // frames follow each other to the end; the encoder is never flushed, so the last one may be cut
        assertTrue(off >= bytes.length && off - bytes.length < last);
        // Two bytes per sample.
        int samples = pcm.length / 2;
        // 576 samples a frame; the encoder may hold back up to two frames and pad one
        assertTrue(frames + " frames", frames * 576 >= samples - 2 * 576);
        assertTrue(frames + " frames", frames * 576 <= samples + 3 * 576);
    }

    /**
     * Live threads whose class is nested in the device's BackgroundQueue, taken to find the MP3
     * encoder's worker.
     */
    private static Set<Thread> mp3Workers() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getClass().getName().startsWith("com.fenrorex.device.BackgroundQueue$"))
                .collect(Collectors.toSet());
    }
}
