/*
 * Holds the numeric error id and message of a failed OpenApi result. The accessors only store and
 * return them, and toString shows both.
 */
package com.fenrorex.library.evaluation.entity;

/**
 * OpenApi 结果中的错误信息
 */
public class OpenApiError {
    private int errId;
    private String error;

    public int getErrId() {
        return errId;
    }

    public void setErrId(int errId) {
        this.errId = errId;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return "OpenApiError{errId=" + errId + ", error='" + error + "'}";
    }
}
