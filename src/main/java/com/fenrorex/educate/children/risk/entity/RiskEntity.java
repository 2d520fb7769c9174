package com.fenrorex.educate.children.risk.entity;

/**
 * One row of the robot chat: type 0 the robot's head, 1 a received bubble, 2 a sent bubble.
 */
public class RiskEntity {
    private int type;
    private String text;
    private String file;
    private int emotion;

    public RiskEntity(int type, String text, String file) {
        this.type = type;
        this.text = text;
        this.file = file;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getFile() {
        return file;
    }

    /**
     * Drawable of the robot's head for this row; 0 keeps the default one.
     */
    public int getEmotion() {
        return emotion;
    }
}
