package com.fenrorex.educate.message.chat.entity;

/**
 * One letter of the A-Z index beside the friends list. selected marks the letter shown as current.
 */
public class ContactsDotBean {

    private String firstWord;
    private boolean selected;

    public String getFirstWord() {
        return firstWord;
    }

    public void setFirstWord(String firstWord) {
        this.firstWord = firstWord;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
