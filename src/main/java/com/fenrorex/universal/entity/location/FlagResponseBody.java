/*
 * Gives the url to download the flag file from and that file's md5; both are null until set.
 */
package com.fenrorex.universal.entity.location;

/**
 * Reply with the flag file.
 */
public class FlagResponseBody {
    private String fileUrl;
    private String md5;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
