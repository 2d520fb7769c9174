/*
 * Bean for one image-tagging reply: errno and err_msg describe a failure, request_id is a string
 * id for the call, and tags holds the labels. Fields and accessors keep snake_case spellings such
 * as getErr_msg, and errno reads 0 until set.
 */
package com.fenrorex.scene.entity;

import java.util.List;

/**
 * 阿里云图像打标结果：errno 为 0 时 tags 有效
 */
public class AliResult {
    private int errno;
    private String err_msg;
    private String request_id;
    private List<AliTag> tags;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public String getErr_msg() {
        return err_msg;
    }

    public void setErr_msg(String err_msg) {
        this.err_msg = err_msg;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public List<AliTag> getTags() {
        return tags;
    }

    public void setTags(List<AliTag> tags) {
        this.tags = tags;
    }
}
