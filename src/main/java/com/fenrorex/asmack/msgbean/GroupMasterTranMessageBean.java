/*
 * Carries one monoid string behind a getter and setter; Serializable, so Java object serialization
 * can write it.
 */
package com.fenrorex.asmack.msgbean;

import java.io.Serializable;

/**
 * Content of a group-master-transferred notice.
 */
public class GroupMasterTranMessageBean implements Serializable {

    private String monoid;

    public String getMonoid() {
        return monoid;
    }

    public void setMonoid(String monoid) {
        this.monoid = monoid;
    }
}
