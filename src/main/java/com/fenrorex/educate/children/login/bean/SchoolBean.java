/*
 * Plain data holder for a list of schools: body holds one entry per school. Each entry carries ids
 * for province, city and county, type and status codes, a name and two py strings, all exposed
 * through getters and setters with no checks. Field and accessor names keep their snake_case form.
 */
package com.fenrorex.educate.children.login.bean;

import java.util.List;

public class SchoolBean {

    /**
     * Null until setBody is called, and an empty list is also possible, so callers should check
     * both.
     */
    private List<BodyBean> body;

    /**
     * Returns the stored list itself, so changes made through it show up in this bean.
     */
    public List<BodyBean> getBody() {
        return body;
    }

    public void setBody(List<BodyBean> body) {
        this.body = body;
    }

    public static class BodyBean {

        /**
         * Every int field defaults to 0 until set, so 0 cannot be told apart from a value never
         * filled in.
         */
        private int city_id;
        private int county_id;
        /**
         * String fields default to null until set.
         */
        private String first_py;
        private int province_id;
        private String py;
        private int school_type;
        private String schoolname;
        private int sctype;
        private int status;
        private int statusInfo;
        private int tid;
        private int user_define;

        public int getCity_id() {
            return city_id;
        }

        public void setCity_id(int city_id) {
            this.city_id = city_id;
        }

        public int getCounty_id() {
            return county_id;
        }

        public void setCounty_id(int county_id) {
            this.county_id = county_id;
        }

        public String getFirst_py() {
            return first_py;
        }

        public void setFirst_py(String first_py) {
            this.first_py = first_py;
        }

        public int getProvince_id() {
            return province_id;
        }

        public void setProvince_id(int province_id) {
            this.province_id = province_id;
        }

        public String getPy() {
            return py;
        }

        public void setPy(String py) {
            this.py = py;
        }

        public int getSchool_type() {
            return school_type;
        }

        public void setSchool_type(int school_type) {
            this.school_type = school_type;
        }

        /**
         * The name is returned as stored and can be null.
         */
        public String getSchoolname() {
            return schoolname;
        }

        public void setSchoolname(String schoolname) {
            this.schoolname = schoolname;
        }

        public int getSctype() {
            return sctype;
        }

        public void setSctype(int sctype) {
            this.sctype = sctype;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getStatusInfo() {
            return statusInfo;
        }

        public void setStatusInfo(int statusInfo) {
            this.statusInfo = statusInfo;
        }

        public int getTid() {
            return tid;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }

        public int getUser_define() {
            return user_define;
        }

        /**
         * Setters assign directly with no range or null checks.
         */
        public void setUser_define(int user_define) {
            this.user_define = user_define;
        }
    }
}
