/*
 * Describes an audio message: a remote and a local audio location, the text before and after
 * translation, a duration and a display type, each read and replaced through plain accessors.
 */
package com.fenrorex.asmack.msgbean;

public class AudioMessageBean {

    /**
     * targetData : 翻译后文本
     * sourceData : 翻译前文本
     * audioUrl : 音频文件
     * duration : 音频时长
     */

    private int showType;

    private String targetData;
    private String sourceData;
    /**
     * localAudioUrl and audioUrl are stored independently; setting one never updates the other.
     */
    private String localAudioUrl;
    private String audioUrl;
    private int duration;

    public String getLocalAudioUrl() {
        return localAudioUrl;
    }

    public void setLocalAudioUrl(String localAudioUrl) {
        this.localAudioUrl = localAudioUrl;
    }

    public String getSourceData() {
        return sourceData;
    }

    public void setSourceData(String sourceData) {
        this.sourceData = sourceData;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getTargetData() {
        return targetData;
    }

    public void setTargetData(String targetData) {
        this.targetData = targetData;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Plain int with no unit or range check; a duration never set reads as 0.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * Leaves out showType and localAudioUrl, so two messages that differ only in those print the
     * same.
     */
    @Override
    public String toString() {
        return "AudioMessageBean{" +
                "audioUrl='" + audioUrl + '\'' +
                ", sourceData='" + sourceData + '\'' +
                ", targetData='" + targetData + '\'' +
                ", duration=" + duration +
                '}';
    }
}
