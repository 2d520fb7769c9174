/*
 * Holds one label string passed in at construction.
 */
package com.fenrorex.asmack.holder;

public class LabelHolder {

    private String label;

    public LabelHolder(String label) {
        this.label = label;
    }
}
