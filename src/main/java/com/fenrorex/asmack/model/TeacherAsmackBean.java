/*
 * Holds one teacher's profile and rating data as a mutable bean: each private field has a getter
 * and setter that only read or replace it, with no checks and no derived values. Counters, ratings
 * and statuses are ints, while identifiers, text and the two time fields are Strings. Unlike
 * GroupBean it does not implement Serializable.
 */
package com.fenrorex.asmack.model;

public class TeacherAsmackBean {

    /**
     * assessmentCount : 11
     * assessmentNumberOfPeople : 11
     * collectionCount : 1
     * comprehensiveAssessment : 1
     * createtime : 1521211819000
     * eligibleLesson : 11
     * inClassStatus : 11
     * nationality : 2
     * ofSchoolAge : 3
     * oftenOnline : 1111111111111
     * onlineState : 2
     * pronunciation : 3
     * responseSpeed : 12
     * sex : 1
     * teacherAge : 11
     * teachingMethod : 11
     * updatetime : 1521211819000
     */

    private int assessmentCount;
    /**
     * Every int field here defaults to 0 when never set, so a teacher without assessments and one
     * whose count was never filled in look the same.
     */
    private int assessmentNumberOfPeople;
    private String avatar;
    private int collectionCount;
    private int comprehensiveAssessment;
    /**
     * createtime and updatetime are Strings, so ordering them as text goes wrong when their
     * lengths differ: "999" sorts after "1000" though it is the smaller number; parse them before
     * comparing.
     */
    private String createtime;
    private int eligibleLesson;
    private String graduateSchool;
    private int inClassStatus;
    private String intro;
    private String monoid;
    private int nationality;
    private int ofSchoolAge;
    /**
     * oftenOnline is a String even though its listed sample is made of digits, so leading zeros
     * and its full length survive exactly as given.
     */
    private String oftenOnline;
    private int onlineState;
    private String paypal;
    private int pronunciation;
    private String recordDemo;
    private int responseSpeed;
    /**
     * sex is an int here while GroupBean's member entries and LoginRes keep sex as a String.
     */
    private int sex;
    private String speech;
    private int teacherAge;
    private int teachingMethod;
    /**
     * tid and monoid are separate String fields with no link between them in this class; neither
     * is checked for null or format.
     */
    private String tid;
    private String updatetime;
    private String username;

    public int getAssessmentCount() {
        return assessmentCount;
    }

    /**
     * Setters accept any int, negatives and values beyond the listed samples included, since
     * nothing here checks a range.
     */
    public void setAssessmentCount(int assessmentCount) {
        this.assessmentCount = assessmentCount;
    }

    public int getAssessmentNumberOfPeople() {
        return assessmentNumberOfPeople;
    }

    public void setAssessmentNumberOfPeople(int assessmentNumberOfPeople) {
        this.assessmentNumberOfPeople = assessmentNumberOfPeople;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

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

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getEligibleLesson() {
        return eligibleLesson;
    }

    public void setEligibleLesson(int eligibleLesson) {
        this.eligibleLesson = eligibleLesson;
    }

    public String getGraduateSchool() {
        return graduateSchool;
    }

    public void setGraduateSchool(String graduateSchool) {
        this.graduateSchool = graduateSchool;
    }

    public int getInClassStatus() {
        return inClassStatus;
    }

    public void setInClassStatus(int inClassStatus) {
        this.inClassStatus = inClassStatus;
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

    public int getNationality() {
        return nationality;
    }

    public void setNationality(int nationality) {
        this.nationality = nationality;
    }

    public int getOfSchoolAge() {
        return ofSchoolAge;
    }

    public void setOfSchoolAge(int ofSchoolAge) {
        this.ofSchoolAge = ofSchoolAge;
    }

    public String getOftenOnline() {
        return oftenOnline;
    }

    public void setOftenOnline(String oftenOnline) {
        this.oftenOnline = oftenOnline;
    }

    public int getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(int onlineState) {
        this.onlineState = onlineState;
    }

    public String getPaypal() {
        return paypal;
    }

    public void setPaypal(String paypal) {
        this.paypal = paypal;
    }

    public int getPronunciation() {
        return pronunciation;
    }

    public void setPronunciation(int pronunciation) {
        this.pronunciation = pronunciation;
    }

    public String getRecordDemo() {
        return recordDemo;
    }

    /**
     * Stored as given; the bean never loads or checks what the string refers to.
     */
    public void setRecordDemo(String recordDemo) {
        this.recordDemo = recordDemo;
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

    public int getTeacherAge() {
        return teacherAge;
    }

    public void setTeacherAge(int teacherAge) {
        this.teacherAge = teacherAge;
    }

    public int getTeachingMethod() {
        return teachingMethod;
    }

    public void setTeachingMethod(int teachingMethod) {
        this.teachingMethod = teachingMethod;
    }

    /**
     * Returns null until setTid is called, like every String getter here.
     */
    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getUsername() {
        return username;
    }

    /**
     * As with every other setter, the new value simply replaces the old one, so calling setters in
     * any order gives the same result.
     */
    public void setUsername(String username) {
        this.username = username;
    }
}
