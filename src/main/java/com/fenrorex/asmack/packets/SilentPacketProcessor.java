package com.fenrorex.asmack.packets;

import com.fenrorex.asmack.model.IMProtocal;

/**
 * Silences a packet, i.e. does nothing.
 */
public class SilentPacketProcessor implements PacketProcessor {

    /**
     * Behaves like NoopPacketProcessor: nothing is stored or posted.
     */
    @Override
    public void processPacket(IMProtocal bean, boolean isSelf) {
        // do nothing
    }
}
