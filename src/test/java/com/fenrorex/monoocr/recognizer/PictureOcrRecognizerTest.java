/*
 * Checks that OCRRecognizer, with PictureOcrRecognizer registered as provider 4, uploads a photo
 * to the scene OCR server and passes back the words it reads. The test writes a minimal JPEG
 * carrying text in a comment segment, sends a request whose config names provider 4, and polls the
 * main looper until the callback fills the word list or 10 seconds pass. The server starts inside
 * the test and is stopped after it.
 */
package com.fenrorex.monoocr.recognizer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrorex.educate.server.SceneOcrServer;
import com.fenrorex.universal.entity.ocr.OCRConfig;
import com.fenrorex.universal.entity.ocr.OCRItemText;
import com.fenrorex.universal.entity.ocr.OCRRequest;
import com.fenrorex.universal.entity.ocr.OCRRespond;
import com.fenrorex.universal.ocr.IOCRCallback;
import com.fenrorex.universal.ocr.OCRRecognizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PictureOcrRecognizerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stop() {
        SceneOcrServer.stop();
    }

    /** The picture recognizer (provider 4) uploads the photo to the host its setting names and hands on the text read. */
    @Test
    public void photoTextComesFromTheServerTheSettingNames() throws Exception {
        SceneOcrServer.start();
        // a JPEG whose comment holds two lines of text
        byte[] text = "apple\npear".getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The segment length byte counts the text plus the two length bytes themselves: 10 bytes
        // of text give 12. It fits in the single low byte only while the text stays under 254
        // bytes.
        jpeg.write(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xfe, 0, (byte) (text.length + 2)});
        jpeg.write(text);
        jpeg.write(new byte[]{(byte) 0xff, (byte) 0xd9});
        File photo = tmp.newFile("photo.jpg");
        Files.write(photo.toPath(), jpeg.toByteArray());

        List<String> words = new ArrayList<>();
        OCRRecognizer recognizer = new OCRRecognizer();
        // The request's config picks a recognizer by this registered provider number.
        recognizer.register(4, new PictureOcrRecognizer());
        recognizer.callback(new IOCRCallback() {
            @Override
            public void onResult(OCRRespond result) {
                for (OCRItemText word : result.getWords()) words.add(word.getText());
            }

            @Override
            public void onError(int code, int subCode) {
                // Errors go into the same list, so a failure shows in the final assertion instead
                // of only as a timeout.
                words.add("error " + subCode);
            }
        });
        OCRConfig config = new OCRConfig();
        config.setProvider(4);
        config.setLangId(3);
        OCRRequest request = new OCRRequest();
        request.setConfig(config);
        request.setImagePath(photo.getPath());
        request.setSession(999);
        recognizer.recognize(request);

        long end = System.currentTimeMillis() + 10000;
        while (words.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Each line of the comment text must come back as one word, in order.
        assertEquals("[apple, pear]", words.toString());
    }
}
