/*
 * Holds a parsed user-profile reply, with the record under "body". The nested type is a flat set
 * of fields that are stored as they arrive: dates and times stay strings and are never parsed, and
 * only sex is numeric. Getters and setters do no validation, conversion or copying, so whatever
 * the parser or a caller sets is what other code reads back. A missing string field stays null,
 * and a missing sex stays 0.
 */
package educate.fenrorex.common.bean;

/**
 * User profile reply of the education server (login, user info, friend info).
 */
public class UserBean {
    /**
     * This is null when the reply carries no body. Every field read goes through this object, so
     * callers check it first.
     */
    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {
        private String monoid;
        private String nickname;
        private String avatar;
        /**
         * The only numeric field. It defaults to 0 when the reply leaves it out.
         */
        private int sex;
        /**
         * Kept as text in whatever format the reply uses. No date parsing happens here.
         */
        private String birthdate;
        private String intro;
        private String adr;
        /**
         * adr and adrId are separate fields. Setting one does not update the other.
         */
        private String adrId;
        private String school;
        private String gradeInfo;
        private String gradeInSchool;
        /**
         * learnTime and learnTimeTid are stored independently, with no link enforced between them.
         */
        private String learnTime;
        private String learnTimeTid;
        /**
         * This is a raw string, not converted to a date or a number.
         */
        private String createtime;
        private String password;
        private String memoname;
        /**
         * A string as sent. Comparisons against it must be string comparisons.
         */
        private String relationship;

        public String getMonoid() {
            return monoid;
        }

        public void setMonoid(String monoid) {
            this.monoid = monoid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getBirthdate() {
            return birthdate;
        }

        public void setBirthdate(String birthdate) {
            this.birthdate = birthdate;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getAdr() {
            return adr;
        }

        public void setAdr(String adr) {
            this.adr = adr;
        }

        public String getAdrId() {
            return adrId;
        }

        public void setAdrId(String adrId) {
            this.adrId = adrId;
        }

        public String getSchool() {
            return school;
        }

        public void setSchool(String school) {
            this.school = school;
        }

        public String getGradeInfo() {
            return gradeInfo;
        }

        public void setGradeInfo(String gradeInfo) {
            this.gradeInfo = gradeInfo;
        }

        public String getGradeInSchool() {
            return gradeInSchool;
        }

        public void setGradeInSchool(String gradeInSchool) {
            this.gradeInSchool = gradeInSchool;
        }

        public String getLearnTime() {
            return learnTime;
        }

        public void setLearnTime(String learnTime) {
            this.learnTime = learnTime;
        }

        public String getLearnTimeTid() {
            return learnTimeTid;
        }

        public void setLearnTimeTid(String learnTimeTid) {
            this.learnTimeTid = learnTimeTid;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getMemoname() {
            return memoname;
        }

        public void setMemoname(String memoname) {
            this.memoname = memoname;
        }

        public String getRelationship() {
            return relationship;
        }

        public void setRelationship(String relationship) {
            this.relationship = relationship;
        }

    }

}
