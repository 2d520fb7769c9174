package com.fenrorex.monoocr.recognizer;

import static com.fenrorex.educate.Screens.await;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.educate.server.PushServer;
import com.fenrorex.educate.server.SceneOcrServer;
import com.fenrorex.standin.PushHost;
import com.fenrorex.universal.entity.ocr.OCRItemText;
import com.fenrorex.universal.entity.ocr.OCRRequest;
import com.fenrorex.universal.entity.ocr.OCRRespond;
import com.fenrorex.universal.ocr.IOCRCallback;
import com.fenrorex.universal.ocr.OCRRecognizer;
import com.fenrorex.universal.push.mpush.MPushHelper;
import com.fenrorex.universal.secure.EncryptReply;
import com.fenrorex.universal.secure.Security;
import com.fenrorex.universal.utils.ConfigUtils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YouDaoOcrRecognizerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stop() {
        SceneOcrServer.stop();
    }

    /** A configuration update names Youdao (OCR provider 5) and brings its keys; a photo's text is then read through it. */
    @Test
    public void photoTextIsReadThroughYoudaoAfterAConfigurationUpdate() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SceneOcrServer.start();
        PushServer server = PushHost.start(app);
        String account = MPushHelper.INSTANCE.getPush().getPushConfig().getAccount();
        // the keys encrypted as a key config carries them; placeholders, which the stand-in takes
        EncryptReply appid = Security.INSTANCE.encryptAES("stand-in app");
        JSONObject ocrKey = new JSONObject().fluentPut("pdk", appid.getKey()).fluentPut("appid", appid.getContent())
                .fluentPut("key", Security.INSTANCE.encryptAES("stand-in secret", appid.getKey()).getContent());
        String keys = new JSONObject().fluentPut("key", new JSONArray().fluentAdd(
                new JSONObject().fluentPut("provider", 5).fluentPut("ocr", ocrKey))).toJSONString();
        assertTrue(server.pushConfig(account, 3, keys.getBytes(UTF_8)) > 0);
        String ocr;
        try (InputStream in = app.getAssets().open("mono_ocr_config.json")) {
            ocr = new String(in.readAllBytes(), UTF_8);
        }
        assertTrue(server.pushConfig(account, 4, ocr.replace("\"provider\": 4", "\"provider\": 5").getBytes(UTF_8)) > 0);
        await(() -> ConfigUtils.INSTANCE.getOCRConfig(app, 0).getProvider() == 5 && ConfigUtils.INSTANCE.getKey(app, 5) != null);

        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        g.drawString("cat", 100, 140);
        g.dispose();
        File photo = tmp.newFile("photo.jpg");
        ImageIO.write(image, "jpg", photo);

        // the recognizers and the request as the photo screen's LearningPresenter makes them
        List<String> words = new CopyOnWriteArrayList<>();
        OCRRecognizer recognizer = new OCRRecognizer();
        recognizer.register(4, new PictureOcrRecognizer());
        recognizer.register(5, new YouDaoOcrRecognizer(app));
        recognizer.callback(new IOCRCallback() {
            @Override
            public void onResult(OCRRespond result) {
                for (OCRItemText word : result.getWords()) words.add(word.getText());
            }

            @Override
            public void onError(int code, int subCode) {
                words.add("error " + subCode);
            }
        });
        OCRRequest request = new OCRRequest();
        request.setConfig(ConfigUtils.INSTANCE.getOCRConfig(app, 0));
        request.setImagePath(photo.getPath());
        request.setSession(999);
        recognizer.recognize(request);
        await(() -> !words.isEmpty());
        assertEquals("[cat\n]", words.toString());
    }
}
