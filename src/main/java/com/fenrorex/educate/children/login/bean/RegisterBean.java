/*
 * Plain data holder for a register result: one body object carrying role, status info, monoid and
 * learning time through getters and setters, with no checks or conversions.
 */
package com.fenrorex.educate.children.login.bean;

public class RegisterBean {

    /**
     * Null until setBody is called, so callers of getBody must handle null.
     */
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {

        /**
         * The int fields start at 0 and monoid at null until their setters run.
         */
        private int role;
        private int statusInfo;
        private String monoid;
        private int timeToLearn;

        public int getRole() {
            return role;
        }

        public void setRole(int role) {
            this.role = role;
        }

        public int getStatusInfo() {
            return statusInfo;
        }

        public void setStatusInfo(int statusInfo) {
            this.statusInfo = statusInfo;
        }

        public String getMonoid() {
            return monoid;
        }

        public void setMonoid(String monoid) {
            this.monoid = monoid;
        }

        public int getTimeToLearn() {
            return timeToLearn;
        }

        public void setTimeToLearn(int timeToLearn) {
            this.timeToLearn = timeToLearn;
        }
    }
}
