/*
 * Pairs an int id with a text string; both are set at construction and exposed only through
 * getters.
 */
package com.fenrorex.asmack.holder;

public class IdText {

    private int id;

    private String text;

    public IdText(int id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getId() {
        return id;
    }
}
