/*
 * Wraps a single monoid value as a request body; the constructor sets it and a setter can replace
 * it.
 */
package com.fenrorex.asmack.requestBean;

public class SearchTeacherReq {
    private String monoid;

    public SearchTeacherReq(String monoid) {
        this.monoid = monoid;
    }

    public String getMonoid() {
        return monoid;
    }

    public void setMonoid(String monoid) {
        this.monoid = monoid;
    }
}
