package com.fenrorex.universal.entity.flag;

/**
 * A language flag of mono_flag_config.json.
 */
public class Flag {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
