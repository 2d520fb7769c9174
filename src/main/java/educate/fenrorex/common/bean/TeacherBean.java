/*
 * Holds a parsed reply whose "body" is a list of teacher records. Each record is a flat set of
 * strings and ints. Setters only store values and do no checks or conversions, so the values are
 * exactly what the parser put in.
 */
package educate.fenrorex.common.bean;

import java.util.List;

/**
 * One page of the teachers list.
 */
public class TeacherBean {
    /**
     * This is null when the reply has no body and empty when it lists no teachers. Callers need to
     * handle both cases before iterating.
     */
    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public void setBody(List<BodyBean> body) {
        this.body = body;
    }

    public static class BodyBean {
        private String monoid;
        private String username;
        private String nickname;
        private String avatar;
        /**
         * The int fields stay 0 when the reply omits them. A stored 0 therefore can't be told
         * apart from a missing value.
         */
        private int sex;
        private int collection;
        private int onlineState;
        private int inClassStatus;
        /**
         * The field name is kept as written, because the parser matches it against the reply's key
         * of that spelling.
         */
        private String impressionAppaisement;
        /**
         * This is a plain int with no range check, so any number the reply sends is kept.
         */
        private int stars;
        private String speech;

        public String getMonoid() {
            return monoid;
        }

        public void setMonoid(String monoid) {
            this.monoid = monoid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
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

        public int getCollection() {
            return collection;
        }

        public void setCollection(int collection) {
            this.collection = collection;
        }

        public int getOnlineState() {
            return onlineState;
        }

        public void setOnlineState(int onlineState) {
            this.onlineState = onlineState;
        }

        public int getInClassStatus() {
            return inClassStatus;
        }

        public void setInClassStatus(int inClassStatus) {
            this.inClassStatus = inClassStatus;
        }

        public String getImpressionAppaisement() {
            return impressionAppaisement;
        }

        public void setImpressionAppaisement(String impressionAppaisement) {
            this.impressionAppaisement = impressionAppaisement;
        }

        public int getStars() {
            return stars;
        }

        public void setStars(int stars) {
            this.stars = stars;
        }

        public String getSpeech() {
            return speech;
        }

        public void setSpeech(String speech) {
            this.speech = speech;
        }

    }

}
