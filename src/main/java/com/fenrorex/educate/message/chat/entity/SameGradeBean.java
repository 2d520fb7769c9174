/*
 * Holds the reply as a bare list of people, each reduced to a monoId. This type has no other
 * fields, so any other data the server sends has nowhere to land.
 */
package com.fenrorex.educate.message.chat.entity;

import java.util.List;

/**
 * Response of travelnotes/findPeripheryPeople: the people in the same grade.
 */
public class SameGradeBean {

    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public void setBody(List<BodyBean> body) {
        this.body = body;
    }

    public static class BodyBean {

        private String monoId;

        public String getMonoId() {
            return monoId;
        }

        public void setMonoId(String monoId) {
            this.monoId = monoId;
        }
    }
}
