/*
 * Plain holder of one pack part's fields, with a getter and a setter for each and no checks, so
 * any value set is stored as given. PacketDao copies each field to and from its PACKET column.
 */
package com.fenrorex.ai.local.entity;

/**
 * One downloadable part of a language's offline pack: type 0 recognition, 1 speech output, 2
 * translation. Stored in the PACKET table (PacketDao) and exchanged with the pack server as JSON.
 * state: 0 not downloaded, 1 downloading, 2 paused, 3 downloaded, 4 installed, 5 installing.
 */
public class Packet {
    /**
     * Null until PacketDao inserts the row and sets the new row id.
     */
    private Long id;
    private int type;
    private int langId;
    private int provider;
    private String filePath;
    private String appVersion;
    /**
     * state takes the values listed above, but setState accepts any int.
     */
    private int state;
    /**
     * The class does not keep readBytes at or below totalBytes; callers set both.
     */
    private long readBytes;
    private long totalBytes;
    private String url;
    private String md5;
    private String packVersion;
    /**
     * packageSize is stored apart from totalBytes; nothing here ties the two.
     */
    private long packageSize;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLangId() {
        return langId;
    }

    public void setLangId(int langId) {
        this.langId = langId;
    }

    public int getProvider() {
        return provider;
    }

    public void setProvider(int provider) {
        this.provider = provider;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getReadBytes() {
        return readBytes;
    }

    public void setReadBytes(long readBytes) {
        this.readBytes = readBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPackVersion() {
        return packVersion;
    }

    public void setPackVersion(String packVersion) {
        this.packVersion = packVersion;
    }

    public long getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(long packageSize) {
        this.packageSize = packageSize;
    }

    @Override
    public String toString() {
        // The text leaves out appVersion and packageSize.
        return "Packet{id=" + id + ", type=" + type + ", langId=" + langId + ", provider=" + provider
                + ", state=" + state + ", readBytes=" + readBytes + ", totalBytes=" + totalBytes
                + ", url=" + url + ", md5=" + md5 + ", packVersion=" + packVersion + ", filePath=" + filePath + "}";
    }
}
