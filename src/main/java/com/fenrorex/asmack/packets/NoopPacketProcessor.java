package com.fenrorex.asmack.packets;

import com.fenrorex.asmack.model.IMProtocal;

/**
 * Silences a packet, i.e. does nothing.
 */
public class NoopPacketProcessor implements PacketProcessor {
    /**
     * Every packet is accepted and leaves storage and the bus untouched.
     */
    @Override
    public void processPacket(IMProtocal bean, boolean isSelf) {
        // noop
    }
}
