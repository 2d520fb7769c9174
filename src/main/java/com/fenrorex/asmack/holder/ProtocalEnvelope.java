/*
 * Pairs an int id with an IMProtocal message. Both are fixed in the constructor and exposed only
 * through getters, with no setters.
 */
package com.fenrorex.asmack.holder;

import com.fenrorex.asmack.model.IMProtocal;

public class ProtocalEnvelope {

    private int id;
    private IMProtocal protocal;

    public ProtocalEnvelope(int id, IMProtocal protocal) {
        this.id = id;
        this.protocal = protocal;
    }

    public int getId() {
        return id;
    }

    public IMProtocal getProtocal() {
        return protocal;
    }
}
