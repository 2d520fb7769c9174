package com.fenrorex.universal.entity.config;

/**
 * A changed config file: its type, md5 and where to download it.
 */
public class RespondCfgItem {
    private int type;
    private String md5;
    private String fileUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }
}
