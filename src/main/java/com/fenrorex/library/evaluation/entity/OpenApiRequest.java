/*
 * Holds the coreType and refText echoed in an OpenApi result. refText is typed Object, so it can
 * hold any shape, and callers inspect or cast it themselves.
 */
package com.fenrorex.library.evaluation.entity;

/**
 * OpenApi 结果中回带的请求参数
 */
public class OpenApiRequest {
    private String coreType;
    private Object refText;

    public String getCoreType() {
        return coreType;
    }

    public void setCoreType(String coreType) {
        this.coreType = coreType;
    }

    public Object getRefText() {
        return refText;
    }

    public void setRefText(Object refText) {
        this.refText = refText;
    }
}
