/*
 * Holds a response body as a list of school entries. Each entry carries int ids for province, city
 * and county, a school name, two py strings and several int codes, all reached through plain
 * getters and setters. Unlike the payment beans, nothing here implements Parcelable.
 */
package com.fenrorex.educate.children.me.bean;

import java.util.List;

public class SchoolBean {
    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public void setBody(List<BodyBean> body) {
        this.body = body;
    }

    /**
     * One school entry. Every int field reads as 0 and every String as null until its setter runs,
     * and no setter checks its value.
     */
    public static class BodyBean {

        private int city_id;
        private int county_id;
        private String first_py;
        private int province_id;
        private String py;
        private int school_type;
        private String schoolname;
        private int sctype;
        private int status;
        private int statusInfo;
        /**
         * tid is an int here, so it cannot be compared with the String tids used by the word book
         * list without converting one side.
         */
        private int tid;
        /**
         * Stored as an int flag and returned unchanged; nothing in this class interprets it.
         */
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

        public void setUser_define(int user_define) {
            this.user_define = user_define;
        }
    }
}
