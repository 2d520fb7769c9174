package com.fenrorex.educate.children.me.bean;

import java.util.List;

/**
 * Reply of citySchool/getCitys: the regions one level below the one chosen.
 */
public class CityBean {

    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public void setBody(List<BodyBean> body) {
        this.body = body;
    }

    public static class BodyBean {

        private int tid;
        private String name;

        public int getTid() {
            return tid;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
