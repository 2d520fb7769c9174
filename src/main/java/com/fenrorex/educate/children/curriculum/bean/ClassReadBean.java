/*
 * Holds one read sentence: its text, the local file path and duration, plus a grade, with no
 * setters to change them later. The three-argument constructor leaves grade at 0.0f; the
 * four-argument one delegates to it and then sets grade.
 */
package com.fenrorex.educate.children.curriculum.bean;

/**
 * One recorded sentence of the read-aloud exercise, and its grade once evaluated.
 */
public class ClassReadBean {
    private String text;
    private String localPath;
    private float grade;
    private int duration;

    public ClassReadBean(String text, String localPath, int duration) {
        this.text = text;
        this.localPath = localPath;
        this.duration = duration;
    }

    public ClassReadBean(String text, String localPath, float grade, int duration) {
        this(text, localPath, duration);
        this.grade = grade;
    }

    public String getText() {
        return text;
    }

    public String getLocalPath() {
        return localPath;
    }

    public float getGrade() {
        return grade;
    }

    public int getDuration() {
        return duration;
    }
}
