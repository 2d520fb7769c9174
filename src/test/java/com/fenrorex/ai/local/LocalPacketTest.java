package com.fenrorex.ai.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.fenrorex.ai.local.entity.LocalPacket;
import com.fenrorex.ai.local.entity.Packet;
import com.fenrorex.ai.local.impl.LocalPacketManager2;
import com.fenrorex.ai.local.synch.LocalPacketSynchronizer;
import com.fenrorex.educate.server.EngineServer;
import com.fenrorex.universal.utils.MD5;

import java.io.File;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocalPacketTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stop() {
        EngineServer.stop();
    }

    /** The check names the pack of an offline part, whose download arrives whole (its md5 as told). */
    @Test
    public void packIsCheckedAndDownloaded() throws Exception {
        EngineServer.start();
        Packet asr = new Packet();
        asr.setId(1L);
        asr.setType(0);
        asr.setLangId(3);
        asr.setProvider(21);
        asr.setFilePath(new File(tmp.getRoot(), "packs/0_3.zip").getPath());
        LocalPacket english = new LocalPacket(3, 0, 0, asr, null, null);

        BlockingQueue<Object> replies = new ArrayBlockingQueue<>(2);
        LocalPacketSynchronizer.INSTANCE.synchronize(java.util.Collections.singletonList(english), new LocalPacketSynchronizer.SynchCallback() {
            @Override
            public void onSucceeded(List<? extends Packet> packets) {
                replies.add(packets);
            }

            @Override
            public void onFailed(int code) {
                replies.add(code);
            }
        });
        @SuppressWarnings("unchecked")
        List<Packet> packets = (List<Packet>) replies.poll(10, TimeUnit.SECONDS);
        assertNotNull(packets);
        Packet remote = packets.get(0);
        assertEquals(3, remote.getLangId());
        asr.setUrl(remote.getUrl());
        asr.setMd5(remote.getMd5());

        LocalPacketManager2.INSTANCE.startPackets(english);
        File archive = new File(asr.getFilePath());
        long end = System.currentTimeMillis() + 10000;
        while (archive.length() < remote.getPackageSize() && System.currentTimeMillis() < end) Thread.sleep(50);
        assertEquals(remote.getPackageSize(), archive.length());
        assertEquals(remote.getMd5(), MD5.INSTANCE.md5(archive));
    }
}
