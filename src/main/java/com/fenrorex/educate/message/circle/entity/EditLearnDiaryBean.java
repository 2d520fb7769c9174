package com.fenrorex.educate.message.circle.entity;

/**
 * One cell of the diary editor grid: type 0 is the add button, 1 a photo, 2 the cover of a video.
 * path is the local file of the photo or cover. Kept as JSON in the draft.
 */
public class EditLearnDiaryBean {

    private int type;
    private String path;

    public EditLearnDiaryBean() {
    }

    public EditLearnDiaryBean(int type, String path) {
        this.type = type;
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
