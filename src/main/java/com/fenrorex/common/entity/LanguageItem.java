package com.fenrorex.common.entity;

/**
 * A row of the language list: the language id, its names and whether it is the chosen one.
 */
public class LanguageItem {
    private int id;
    private String name;
    private String subname;
    private boolean checked;

    public LanguageItem(int id, String name, String subname, boolean checked) {
        this.id = id;
        this.name = name;
        this.subname = subname;
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubname() {
        return subname;
    }

    public boolean isChecked() {
        return checked;
    }
}
