/*
 * Wraps one text string in a public field that callers may read or reassign directly.
 */
package com.fenrorex.asmack.holder;

public class TextHolder {

    public String text;

    public TextHolder(String text) {
        this.text = text;
    }
}
