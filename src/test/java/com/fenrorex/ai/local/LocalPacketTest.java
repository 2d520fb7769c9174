package com.fenrorex.ai.local;

import static com.fenrorex.educate.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenrorex.ai.local.db.PacketDatabase;
import com.fenrorex.ai.local.entity.LocalPacket;
import com.fenrorex.ai.local.entity.Packet;
import com.fenrorex.ai.local.impl.ICallback;
import com.fenrorex.ai.local.impl.LocalPacketManager;
import com.fenrorex.educate.AppRunner;
import com.fenrorex.educate.server.PushServer;
import com.fenrorex.universal.push.mpush.MPushHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalPacketTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A pushed offline config (Chinese to English, on the offline engines 21, 21, 22) lists English's
     * packs, the check gives their addresses, the recognition pack's download keeps its state in the
     * pack database and deleting the language resets it (speech output and translation count English
     * as installed).
     */
    @Test
    public void offlinePacksAreListedDownloadedAndDeleted() throws Exception {
        AppRunner.startStandIns();
        Application app = RuntimeEnvironment.getApplication();
        LocalPacketManager manager = new LocalPacketManager(app);
        List<Integer> updates = new CopyOnWriteArrayList<>();
        List<Integer> englishProgress = new CopyOnWriteArrayList<>();
        manager.setCallback(new ICallback() {
            @Override
            public void onRefresh(List<LocalPacket> packets) {
                if (packets != null && packets.size() > 1) englishProgress.add(packets.get(1).getProgress());
            }

            @Override
            public void onUpdate(int code) {
                updates.add(code);
            }
        });
        String engines = "\"recognition\":{\"provider\":21},\"synthesis\":{\"provider\":21},\"translate\":{\"provider\":22}}";
        String config = "{\"language\":[{\"from\":{\"id\":0," + engines + ",\"to\":{\"id\":3," + engines + "}]}";
        PushServer.mpush.pushConfig(MPushHelper.INSTANCE.getPush().getPushConfig().getAccount(), 5,
                config.getBytes(StandardCharsets.UTF_8));
        await(() -> manager.getPacketList() != null);
        assertEquals(2, manager.getPacketList().size());
        assertTrue(manager.checkUpdate());
        await(() -> updates.contains(0));
        LocalPacket english = manager.getPacketList().get(1);
        assertEquals(3, english.getLangId());
        Packet asr = english.getAsrPacket();
        assertTrue(asr.getUrl().startsWith(System.getProperty("offline.pack.server")));

        // the recognizer's models are another app's data on a device: the pack goes to a folder of the host
        asr.setFilePath(new File(tmp.getRoot(), "0_3.zip").getPath());
        englishProgress.clear();
        manager.startDownload(english);
        PacketDatabase database = new PacketDatabase(app);
        // downloaded whole (3), then the install through a root shell ends: 4 installed, 5 not
        await(() -> database.findPacket(3, 0).getState() >= 4);
        assertEquals(asr.getPackageSize(), database.findPacket(3, 0).getReadBytes());
        // the list heard the download as it went: the whole recognition pack is a third
        await(() -> !englishProgress.isEmpty() && englishProgress.get(englishProgress.size() - 1) >= 33);
        assertTrue(englishProgress.toString(), !englishProgress.isEmpty() && englishProgress.get(englishProgress.size() - 1) >= 33);

        manager.deletePacket(3);
        await(() -> database.findPacket(3, 0).getState() == 0);
        assertEquals(0, database.findPacket(3, 0).getReadBytes());
        assertFalse(new File(asr.getFilePath()).exists());
    }
}
