/*
 * Wraps a single nested body object that holds a class's volume, classtid, classLanguage and
 * classType.
 */
package com.fenrorex.educate.children.curriculum.bean;

public class ClassSettingBean {
    /**
     * Stays null until setBody is called, so callers must null-check getBody() before reading the
     * settings.
     */
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {
        private String volume;
        private String classtid;
        /**
         * classLanguage and classType are ints, so they read 0 when never set.
         */
        private int classLanguage;
        private int classType;

        /**
         * Prints null volume or classtid as 'null' inside the quotes.
         */
        @Override
        public String toString() {
            return "BodyBean{" +
                    "volume='" + volume + '\'' +
                    ", classtid='" + classtid + '\'' +
                    ", classLanguage=" + classLanguage +
                    ", classType=" + classType +
                    '}';
        }

        public String getVolume() {
            return volume;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }

        public String getClasstid() {
            return classtid;
        }

        public void setClasstid(String classtid) {
            this.classtid = classtid;
        }

        public int getClassLanguage() {
            return classLanguage;
        }

        public void setClassLanguage(int classLanguage) {
            this.classLanguage = classLanguage;
        }

        public int getClassType() {
            return classType;
        }

        public void setClassType(int classType) {
            this.classType = classType;
        }
    }
}
