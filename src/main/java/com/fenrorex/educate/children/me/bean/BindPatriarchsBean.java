/*
 * Holds a response body as a list of entries, each with a monoid, a nickname and an int supervise
 * value, exposed through plain getters and setters with no logic.
 */
package com.fenrorex.educate.children.me.bean;

import java.util.List;

public class BindPatriarchsBean {


    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public void setBody(List<BodyBean> body) {
        this.body = body;
    }

    /**
     * One list entry; its fields are set and read only through the accessors here, with no checks,
     * and an unset supervise reads as 0.
     */
    public static class BodyBean {
        private String monoid;
        private String nickname;
        private int supervise;

        public String getMonoid() {
            return monoid;
        }

        public void setMonoid(String monoid) {
            this.monoid = monoid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getSupervise() {
            return supervise;
        }

        public void setSupervise(int supervise) {
            this.supervise = supervise;
        }
    }

}
