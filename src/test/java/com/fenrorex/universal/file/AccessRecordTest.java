package com.fenrorex.universal.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class AccessRecordTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** What was written reads back from the start, on a new record and on one opened to append. */
    @Test
    public void recordReadsBackFromTheStartAfterAWrite() throws Exception {
        File file = new File(tmp.getRoot(), "notes/record.txt");
        FileRecord record = record(file);
        assertEquals(0, record.start(FileRecord.MODE.COVER));
        assertEquals(0, record.write("hello"));
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), record.read(0, 5));
        record.destroy();

        FileRecord again = record(file);
        assertEquals(0, again.start(FileRecord.MODE.APPEND));
        assertEquals(0, again.write(" world"));
        assertArrayEquals("hello world".getBytes(StandardCharsets.UTF_8), again.read(0, 11));
        again.destroy();
    }

    /** On a record opened to append, a write after a read still goes to the end of the file. */
    @Test
    public void aWriteAfterAReadAppendsToTheEnd() throws Exception {
        File file = new File(tmp.getRoot(), "notes/append.txt");
        FileRecord record = record(file);
        assertEquals(0, record.start(FileRecord.MODE.APPEND));
        assertEquals(0, record.write("hello"));
        assertArrayEquals("he".getBytes(StandardCharsets.UTF_8), record.read(0, 2));
        assertEquals(0, record.write(" world"));
        assertArrayEquals("hello world".getBytes(StandardCharsets.UTF_8), record.read(0, 11));
        record.destroy();
    }

    /** An access record on the file, with room on its disk. */
    private static FileRecord record(File file) {
        ShadowStatFs.registerStats(file.getParentFile(), 1000000, 1000000, 1000000);
        return FileRecord.Companion.build(RuntimeEnvironment.getApplication(), FileRecord.Companion.getTYPE_ACCESS())
                .absolutePath(file.getPath());
    }
}
