/*
 * Checks that mergePcmFilesToWavFile turns one raw PCM file into a WAV file made of a 44-byte RIFF
 * header followed by the unchanged samples. Header fields are read little-endian at their offsets
 * within that header.
 */
package educate.dosmono.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AudioMergerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void pcmBecomesWavWithItsHeaderAndData() throws Exception {
        File pcm = tmp.newFile("in.pcm");
        byte[] samples = {1, 2, 3, 4, 5, 6};
        Files.write(pcm.toPath(), samples);
        File wav = new File(tmp.getRoot(), "out.wav");

        assertTrue(AudioMerger.mergePcmFilesToWavFile(pcm, wav.getPath(), 16000));

        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + samples.length, b.limit());
        assertEquals("RIFF", new String(b.array(), 0, 4, "US-ASCII"));
        // The RIFF chunk size is the file length minus 8: 50 - 8 = 42 = 36 + 6.
        assertEquals(36 + samples.length, b.getInt(4));
        assertEquals(16000, b.getInt(24));
        // The byte rate 32000 equals 16000 Hz times 2 bytes per frame, which the test expects for
        // this call.
        assertEquals(32000, b.getInt(28));
        // The data chunk size at offset 40 is exactly the six sample bytes.
        assertEquals(samples.length, b.getInt(40));
        byte[] data = new byte[samples.length];
        System.arraycopy(b.array(), 44, data, 0, data.length);
        assertArrayEquals(samples, data);
    }
}
