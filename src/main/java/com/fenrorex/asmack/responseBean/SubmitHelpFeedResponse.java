/*
 * Holds a feedback record in public fields with no methods; callers read and write them directly,
 * and id is 0 until set.
 */
package com.fenrorex.asmack.responseBean;

public class SubmitHelpFeedResponse {
    private static final String TAG =SubmitHelpFeedResponse.class.getSimpleName();
    public String contact;
    public String content;
    public String createBy;
    public String createTime;
    public int id;
    public String statusInfo;
    public String updateBy;
    public String updateTime;
    public String userName;
}
