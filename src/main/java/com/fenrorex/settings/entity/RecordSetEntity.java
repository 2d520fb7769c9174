package com.fenrorex.settings.entity;

/**
 * One row of the date and time list: the view type picks its row layout, the object holds its
 * value (a Boolean for a switch, a String or Language for a text value).
 */
public class RecordSetEntity {
    private int viewType;
    private String name;
    private Object object;

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
