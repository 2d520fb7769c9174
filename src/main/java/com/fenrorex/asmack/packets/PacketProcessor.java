/*
 * Contract for handlers that apply one received IMProtocal packet to local state.
 */
package com.fenrorex.asmack.packets;

import com.fenrorex.asmack.model.IMProtocal;

public interface PacketProcessor {
    void processPacket(IMProtocal bean, boolean isSelf);
}
