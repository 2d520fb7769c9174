/*
 * Carries a teacher's live status as a list of entries. The presenter's openChat uses only the
 * first entry and returns early when the list is null or empty.
 */
package com.fenrorex.educate.message.chat.entity;

import java.util.List;

public class StatusBean {

    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public void setBody(List<BodyBean> body) {
        this.body = body;
    }

    public static class BodyBean {
        /**
         * TeacherHelper.getOnLineState combines inClassStatus and onlineState into one entity
         * state, which decides whether the teacher counts as offline or busy.
         */
        private int inClassStatus;
        private int monoId;
        private int onlineState;

        public int getInClassStatus() {
            return inClassStatus;
        }

        public void setInClassStatus(int inClassStatus) {
            this.inClassStatus = inClassStatus;
        }

        public int getMonoId() {
            return monoId;
        }

        public void setMonoId(int monoId) {
            this.monoId = monoId;
        }

        public int getOnlineState() {
            return onlineState;
        }

        public void setOnlineState(int onlineState) {
            this.onlineState = onlineState;
        }
    }
}
