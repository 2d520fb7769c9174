package com.fenrorex.educate.children.curriculum.bean;

import java.util.List;

/**
 * Answer of educationclass/queryClassType: the course types a child can choose.
 */
public class ClassTypeBean {
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {
        private List<ClassTypeListBean> classTypeList;

        public List<ClassTypeListBean> getClassTypeList() {
            return classTypeList;
        }

        public void setClassTypeList(List<ClassTypeListBean> classTypeList) {
            this.classTypeList = classTypeList;
        }

        public static class ClassTypeListBean {
            private int val;
            private int classLanguage;
            private String name;
            private String classLanguageName;
            private String describe;
            private String url;

            public int getVal() {
                return val;
            }

            public void setVal(int val) {
                this.val = val;
            }

            public int getClassLanguage() {
                return classLanguage;
            }

            public void setClassLanguage(int classLanguage) {
                this.classLanguage = classLanguage;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getClassLanguageName() {
                return classLanguageName;
            }

            public void setClassLanguageName(String classLanguageName) {
                this.classLanguageName = classLanguageName;
            }

            public String getDescribe() {
                return describe;
            }

            public void setDescribe(String describe) {
                this.describe = describe;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
