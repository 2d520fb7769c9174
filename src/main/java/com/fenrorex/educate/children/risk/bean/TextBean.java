/*
 * Holds a list of message records, each with id, creator, timestamps, sender and receiver ids, a
 * duration, a send time, a status code and a nested body carrying a speech path and speech text.
 * The types are plain getters and setters with no logic. Until a setter runs, object fields are
 * null and int fields are 0.
 */
package com.fenrorex.educate.children.risk.bean;

import java.util.List;

public class TextBean {

    /**
     * Stays null until setBody is called; nothing here creates an empty list.
     */
    private List<BodyBeanX> body;

    public List<BodyBeanX> getBody() {
        return body;
    }

    public void setBody(List<BodyBeanX> body) {
        this.body = body;
    }

    /**
     * One message record. Its own body field is a BodyBean, distinct from the outer list that
     * shares the name.
     */
    public static class BodyBeanX {

        private String tid;
        private String createby;
        private String createtime;
        private int fromMonoId;
        private int toMonoId;
        /**
         * Stored as set, with no unit or range checked.
         */
        private int duration;
        private String sendTime;
        private BodyBean body;
        /**
         * Stored as set; no values are interpreted in this class.
         */
        private int statusInfo;

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getCreateby() {
            return createby;
        }

        public void setCreateby(String createby) {
            this.createby = createby;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public int getFromMonoId() {
            return fromMonoId;
        }

        public void setFromMonoId(int fromMonoId) {
            this.fromMonoId = fromMonoId;
        }

        public int getToMonoId() {
            return toMonoId;
        }

        public void setToMonoId(int toMonoId) {
            this.toMonoId = toMonoId;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getSendTime() {
            return sendTime;
        }

        public void setSendTime(String sendTime) {
            this.sendTime = sendTime;
        }

        public BodyBean getBody() {
            return body;
        }

        public void setBody(BodyBean body) {
            this.body = body;
        }

        public int getStatusInfo() {
            return statusInfo;
        }

        public void setStatusInfo(int statusInfo) {
            this.statusInfo = statusInfo;
        }

        /**
         * The innermost payload of a record: a path and a text for speech, both null until set.
         */
        public static class BodyBean {

            private String speechPath;
            private String speechText;

            public String getSpeechPath() {
                return speechPath;
            }

            public void setSpeechPath(String speechPath) {
                this.speechPath = speechPath;
            }

            public String getSpeechText() {
                return speechText;
            }

            public void setSpeechText(String speechText) {
                this.speechText = speechText;
            }
        }
    }
}
