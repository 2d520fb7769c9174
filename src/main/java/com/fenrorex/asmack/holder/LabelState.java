/*
 * Mutable pair of a label and an active flag; until the setters run, label is null and active is
 * false.
 */
package com.fenrorex.asmack.holder;

public class LabelState {

    private String label;
    private boolean active;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
