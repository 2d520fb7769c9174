/*
 * Receives one teacher's profile inside a body wrapper. TeacherDetailPresenter.showDetail copies
 * every BodyBean field onto a TeacherEntity: it renames several, converts speech from text to a
 * number and merges the two status fields into one. A null wrapper or null body ends that path
 * before any copy.
 */
package com.fenrorex.educate.message.chat.entity;

public class TeacherDetailBean {
    /**
     * Null means the detail response carried no profile, and the presenter's callback then shows
     * nothing.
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
         * On a successful collect toggle, the entity's copy is raised or lowered by one without
         * reloading.
         */
        private int collectionCount;
        /**
         * comprehensiveAssessment, responseSpeed, teachingMethod and pronunciation become the
         * entity's comprehensive, speed, way and voice stars.
         */
        private int comprehensiveAssessment;
        private String impressionAppaisement;
        private String intro;
        /**
         * The teacher id, held as a String. It becomes the entity's mono id and is sent with the
         * collect, status and grade requests.
         */
        private String monoid;
        private String nickname;
        private int pronunciation;
        private int responseSpeed;
        /**
         * Copied to the entity as its gender.
         */
        private int sex;
        /**
         * Text holding a class language number, which showDetail parses with Integer.parseInt, so
         * "2" gives 2. Empty text is skipped, and non-numeric text only prints a stack trace,
         * leaving the entity's value unset.
         */
        private String speech;
        private int teachingMethod;
        private String username;
        /**
         * TeacherHelper.getOnLineState combines this with inClassStatus into the entity's single
         * online state.
         */
        private int onlineState;
        private String oftenOnline;

        private String eligibleGrade;
        /**
         * A float, unlike the other numeric fields, and passed through unchanged.
         */
        private float ofSchoolAge;
        /**
         * Collect flag read by TeacherHelper.isCollect. After a toggle, the entity stores 0 for
         * not collected and 14 for collected.
         */
        private int collection;
        /**
         * Passed to GradeActivity when grading starts, and set to 0 on the entity once a grade
         * result returns.
         */
        private int assessmentStatus;
        private int assessmentCount;
        /**
         * Copied to the entity as its head image.
         */
        private String avatar;
        private int assessmentNumberOfPeople;
        private int inClassStatus;

        public int getCollectionCount() {
            return collectionCount;
        }

        public void setCollectionCount(int collectionCount) {
            this.collectionCount = collectionCount;
        }

        public int getComprehensiveAssessment() {
            return comprehensiveAssessment;
        }

        public void setComprehensiveAssessment(int comprehensiveAssessment) {
            this.comprehensiveAssessment = comprehensiveAssessment;
        }

        public String getImpressionAppaisement() {
            return impressionAppaisement;
        }

        public void setImpressionAppaisement(String impressionAppaisement) {
            this.impressionAppaisement = impressionAppaisement;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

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

        public int getPronunciation() {
            return pronunciation;
        }

        public void setPronunciation(int pronunciation) {
            this.pronunciation = pronunciation;
        }

        public int getResponseSpeed() {
            return responseSpeed;
        }

        public void setResponseSpeed(int responseSpeed) {
            this.responseSpeed = responseSpeed;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getSpeech() {
            return speech;
        }

        public void setSpeech(String speech) {
            this.speech = speech;
        }

        public int getTeachingMethod() {
            return teachingMethod;
        }

        public void setTeachingMethod(int teachingMethod) {
            this.teachingMethod = teachingMethod;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public int getOnlineState() {
            return onlineState;
        }

        public void setOnlineState(int onlineState) {
            this.onlineState = onlineState;
        }

        public String getOftenOnline() {
            return oftenOnline;
        }

        public void setOftenOnline(String oftenOnline) {
            this.oftenOnline = oftenOnline;
        }


        public String getEligibleGrade() {
            return eligibleGrade;
        }

        public void setEligibleGrade(String eligibleGrade) {
            this.eligibleGrade = eligibleGrade;
        }

        public float getOfSchoolAge() {
            return ofSchoolAge;
        }

        public void setOfSchoolAge(float ofSchoolAge) {
            this.ofSchoolAge = ofSchoolAge;
        }

        public int getCollection() {
            return collection;
        }

        public void setCollection(int collection) {
            this.collection = collection;
        }

        public int getAssessmentStatus() {
            return assessmentStatus;
        }

        public void setAssessmentStatus(int assessmentStatus) {
            this.assessmentStatus = assessmentStatus;
        }

        public int getAssessmentCount() {
            return assessmentCount;
        }

        public void setAssessmentCount(int assessmentCount) {
            this.assessmentCount = assessmentCount;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getAssessmentNumberOfPeople() {
            return assessmentNumberOfPeople;
        }

        public void setAssessmentNumberOfPeople(int assessmentNumberOfPeople) {
            this.assessmentNumberOfPeople = assessmentNumberOfPeople;
        }

        public int getInClassStatus() {
            return inClassStatus;
        }

        public void setInClassStatus(int inClassStatus) {
            this.inClassStatus = inClassStatus;
        }
    }
}
