package com.fenrorex.educate.children.login.bean;

import java.util.List;

/**
 * Reply of educationGrade/query and educationGrade/queryBeginLearnTime: one item a grade (or a
 * learning time), gradeInfo being its name.
 */
public class ChooseGradeBean {

    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public void setBody(List<BodyBean> body) {
        this.body = body;
    }

    public static class BodyBean {

        private String tid;
        private String gradeInfo;
        private String grade;

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getGradeInfo() {
            return gradeInfo;
        }

        public void setGradeInfo(String gradeInfo) {
            this.gradeInfo = gradeInfo;
        }

        public String getGrade() {
            return grade;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }
    }
}
