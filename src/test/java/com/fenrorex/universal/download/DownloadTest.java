/*
 * Both tests run resume with a different server reply: a 206 carrying the missing five bytes, or a
 * 200 carrying all eleven. The file starts with the six bytes "hello ", Downinfo says six bytes
 * are already read, and the download must ask for bytes from 6 on, end with "hello world" and
 * report 11 of 11 bytes. Listener callbacks land in atomics and a latch because the download
 * reports from another thread. The plain Application in @Config keeps the app's own start out of
 * these tests.
 */
package com.fenrorex.universal.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A download goes on from the bytes already in the file: it asks for the rest with RANGE and
 * writes it after them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DownloadTest {
    /**
     * Each test gets a new folder, which is deleted after it.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void resumesFromReadBytesAndReportsTheWholeFile() throws Exception {
        // A 206 reply holds just the five missing bytes, which must follow the six already in the
        // file.
        resume(new MockResponse().setResponseCode(206).setBody("world"));
    }

    /** A server that ignores the range sends the whole file, which replaces the part. */
    @Test
    public void aWholeFileSentForTheRangeIsWrittenFromTheStart() throws Exception {
        // The body is the whole file, so writing it after the part would give "hello hello world".
        resume(new MockResponse().setResponseCode(200).setBody("hello world"));
    }

    private void resume(MockResponse reply) throws Exception {
        MockWebServer server = new MockWebServer();
        // One reply is queued, so the server answers a single request.
        server.enqueue(reply);
        server.start();
        try {
            File file = tmp.newFile("config.json");
            // Six bytes, matching the 6L read count given to Downinfo below.
            Files.write(file.toPath(), "hello ".getBytes(StandardCharsets.UTF_8));

            // Counted down once, by completion or by error.
            final CountDownLatch done = new CountDownLatch(1);
            final AtomicLong read = new AtomicLong();
            final AtomicLong total = new AtomicLong();
            final AtomicReference<Throwable> error = new AtomicReference<>();
            DownloadListener listener = new DownloadListener() {
                @Override public void onStarted(long id) { }

                // Each call overwrites the last values, so the asserts check the final progress
                // report.
                @Override public void onProgress(long id, long readBytes, long totalBytes) {
                    read.set(readBytes);
                    total.set(totalBytes);
                }

                @Override public void onNext(long id, Downinfo info) { }

                @Override public void onStoped(long id) { }

                @Override public void onCompleted(long id) { done.countDown(); }

                // An error also releases the latch, so the test does not wait out the timeout and
                // the next assert shows the error.
                @Override public void onError(long id, Throwable e) {
                    error.set(e);
                    done.countDown();
                }
            };
            // The 6L passed here is the byte count the RANGE header must start from.
            Downinfo info = new Downinfo(7L, server.url("/files/config.json").toString(), file.getPath(),
                    6L, 0L, State.INSTANCE.getSTART(), listener);

            Download.Companion.build().start(info);

            // await returns false after 10 seconds without completion or error, which fails the
            // test.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertEquals(null, error.get());
            // takeRequest returns the one request the server received.
            RecordedRequest request = server.takeRequest();
            // "bytes=6-" asks for everything from byte 6 to the end.
            assertEquals("bytes=6-", request.getHeader("RANGE"));
            assertEquals("hello world", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            // 11 bytes: 6 already there plus 5 received with the 206, or all 11 from the 200 body.
            assertEquals(11L, read.get());
            assertEquals(11L, total.get());
        } finally {
            // Shutdown sits in finally, so the server stops even when an assert fails.
            server.shutdown();
        }
    }
}
