/*
 * Holds one name string, fixed at construction and read through getName.
 */
package com.fenrorex.asmack.holder;

public class NameHolder {

    private String name;

    public NameHolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
