/*
 * Reacts to a received login-conflict packet by disconnecting the XMPP connection and clearing the
 * logged-in flag in preferences; sent packets are ignored.
 */
package com.fenrorex.asmack.packets;

import com.fenrorex.asmack.data.XmppManager;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.LogUtil;
import com.fenrorex.asmack.util.PrefsUtil;

public class LoginConflictPacket implements PacketProcessor {
    
    @Override
    public void processPacket(IMProtocal message, boolean isReceive) {
        if (isReceive) {
            XmppManager.getInstance(AppContext.getContext()).disconnect();
            // Cleared after the disconnect, so the stored flag is false once the connection is
            // gone.
            PrefsUtil.setLoggedIn(AppContext.getContext(), false);
            LogUtil.debug("Login Conflict");
            
        }
    }
}
