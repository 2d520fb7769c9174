/*
 * Pairs an int id with an IMProtocal message. Both values are fixed in the constructor and read
 * back only through getters.
 */
package com.fenrorex.asmack.holder;

import com.fenrorex.asmack.model.IMProtocal;

public class ProtocalItem {

    private int id;
    private IMProtocal protocal;

    public ProtocalItem(int id, IMProtocal protocal) {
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
