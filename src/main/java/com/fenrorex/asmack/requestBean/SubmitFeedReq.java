/*
 * Builds a feedback submission body from a user id, the message text and a contact string. The
 * remaining fields are preset by the constructor, and every field can be changed through setters.
 */
package com.fenrorex.asmack.requestBean;

public class SubmitFeedReq {
    private String monoId ;
    private String username ;
    private String content ;
    private String contact ;
    private String feedbackType;
    private String feedbackFrom;
    private String module ;
    private String firmwareVersion;

    /**
     * username is not set here and stays null until setUsername. feedbackType "1", feedbackFrom
     * "2", module "2" and firmwareVersion "1.0.0" are fixed defaults that the setters can replace.
     */
    public SubmitFeedReq(String monoId, String content, String contact) {
        this.monoId = monoId;
        this.content = content;
        this.contact = contact;
        this.feedbackType = "1";
        this.feedbackFrom = "2";
        this.module="2";
        this.firmwareVersion = "1.0.0";
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getFeedbackType() {
        return feedbackType;
    }

    public void setFeedbackType(String feedbackType) {
        this.feedbackType = feedbackType;
    }

    public String getFeedbackFrom() {
        return feedbackFrom;
    }

    public void setFeedbackFrom(String feedbackFrom) {
        this.feedbackFrom = feedbackFrom;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getMonoId() {
        return monoId;
    }

    public void setMonoId(String monoId) {
        this.monoId = monoId;
    }
}
