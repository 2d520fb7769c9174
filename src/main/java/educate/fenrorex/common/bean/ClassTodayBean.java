/*
 * Holds a parsed reply whose payload sits under "body". The nested type carries one course record
 * of name strings and a list of words. Setters only store values, and getters return them as they
 * are.
 */
package educate.fenrorex.common.bean;

/**
 * Today's course of the signed-in user: class type, language, volume and lesson names.
 */
public class ClassTodayBean {
    /**
     * This stays null when the reply has no body. Callers check it before reading the nested
     * fields.
     */
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {
        private String tid;
        private String classTypeName;
        private String classLanguageName;
        private String volumeName;
        private String lessonName;
        /**
         * The getter returns the same list object the setter received, so changes a caller makes
         * to it show up in this bean. It is null when the reply has no such field.
         */
        private java.util.List<String> listWord;

        public java.util.List<String> getListWord() {
            return listWord;
        }

        public void setListWord(java.util.List<String> listWord) {
            this.listWord = listWord;
        }

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getClassTypeName() {
            return classTypeName;
        }

        public void setClassTypeName(String classTypeName) {
            this.classTypeName = classTypeName;
        }

        public String getClassLanguageName() {
            return classLanguageName;
        }

        public void setClassLanguageName(String classLanguageName) {
            this.classLanguageName = classLanguageName;
        }

        public String getVolumeName() {
            return volumeName;
        }

        public void setVolumeName(String volumeName) {
            this.volumeName = volumeName;
        }

        public String getLessonName() {
            return lessonName;
        }

        public void setLessonName(String lessonName) {
            this.lessonName = lessonName;
        }

    }

}
