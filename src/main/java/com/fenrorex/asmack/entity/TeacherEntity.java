/*
 * Holds a teacher profile: identity and display fields, online state, collection flag and counts,
 * rating stars, assessment status and a sort letter. Its natural order relies on TeacherHelper for
 * every tier except the last. The order is: the entry whose monoId equals
 * TeacherHelper.TEACHER_SERVICE, then online before offline, then collected before not collected,
 * then by letter with "#" last. The full constructor sets every field except collection, which
 * only setCollection assigns.
 */
package com.fenrorex.asmack.entity;

import com.fenrorex.asmack.entity.helper.TeacherHelper;

import java.io.Serializable;

public class TeacherEntity implements Serializable, Comparable<TeacherEntity> {
    /**
     * Not set by the full constructor, so it stays 0 until setCollection is called. compareTo
     * reads it only through TeacherHelper.isCollect.
     */
    private int collection;
    private Long id;
    private String monoId;
    private String head;
    private String userName;
    private String nickName;

    /**
     * 性别
     */
    private int gender;

    /**
     * Raw state code. compareTo reduces it to online or offline through TeacherHelper.checkOnLine.
     */
    private int onLineState;

    private int collectionCount;
    private int assessmentCount;

    private int assessmentNumber;

    private float ofSchoolAge;
    private String eligibleGrade;
    private String intro;
    private String oftenOnline;
    private String impressionList;
    //综合
    private int comprehensiveStar;
    //速度
    private int speedStar;
    //有效方式
    private int wayStar;
    //专业声音
    private int voiceStar;
    //评价状态
    private int assessmentStatus;
    /**
     * Key for the last sorting tier. "#" sorts after every other letter, and a null letter on this
     * side throws NullPointerException once compareTo reaches that tier.
     */
    private  String letter;
    private int classLanguage;

    /**
     * The float ofSchoolAge and the String fields are stored as passed, with no range or null
     * checks.
     */
    public TeacherEntity(Long id, String monoId, String head,
                         String userName, String nickName, int gender,
                         int onLineState, int collectionCount, int assessmentCount,
                         int assessmentNumber, float ofSchoolAge, String eligibleGrade,
                         String intro, String oftenOnline, String impressionList,
                         int comprehensiveStar, int speedStar, int wayStar,
                         int voiceStar, int assessmentStatus ,String letter , int classLanguage) {
        this.id = id;
        this.monoId = monoId;
        this.head = head;
        this.userName = userName;
        this.nickName = nickName;
        this.gender = gender;
        this.onLineState = onLineState;
        this.collectionCount = collectionCount;
        this.assessmentCount = assessmentCount;
        this.assessmentNumber = assessmentNumber;
        this.ofSchoolAge = ofSchoolAge;
        this.eligibleGrade = eligibleGrade;
        this.intro = intro;
        this.oftenOnline = oftenOnline;
        this.impressionList = impressionList;
        this.comprehensiveStar = comprehensiveStar;
        this.speedStar = speedStar;
        this.wayStar = wayStar;
        this.voiceStar = voiceStar;
        this.assessmentStatus = assessmentStatus;
        this.letter = letter;
        this.classLanguage = classLanguage;
    }

    public TeacherEntity() {

    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public int getAssessmentStatus() {
        return assessmentStatus;
    }

    public void setAssessmentStatus(int assessmentStatus) {
        this.assessmentStatus = assessmentStatus;
    }

    public int getVoiceStar() {
        return voiceStar;
    }

    public void setVoiceStar(int voiceStar) {
        this.voiceStar = voiceStar;
    }

    public int getWayStar() {
        return wayStar;
    }

    public void setWayStar(int wayStar) {
        this.wayStar = wayStar;
    }

    public int getSpeedStar() {
        return speedStar;
    }

    public void setSpeedStar(int speedStar) {
        this.speedStar = speedStar;
    }

    public int getComprehensiveStar() {
        return comprehensiveStar;
    }

    public void setComprehensiveStar(int comprehensiveStar) {
        this.comprehensiveStar = comprehensiveStar;
    }

    public String getImpressionList() {
        return impressionList;
    }

    public void setImpressionList(String impressionList) {
        this.impressionList = impressionList;
    }

    public String getOftenOnline() {
        return oftenOnline;
    }

    public void setOftenOnline(String oftenOnline) {
        this.oftenOnline = oftenOnline;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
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

    public int getAssessmentNumber() {
        return assessmentNumber;
    }

    public void setAssessmentNumber(int assessmentNumber) {
        this.assessmentNumber = assessmentNumber;
    }

    public int getAssessmentCount() {
        return assessmentCount;
    }

    public void setAssessmentCount(int assessmentCount) {
        this.assessmentCount = assessmentCount;
    }

    public int getCollectionCount() {
        return collectionCount;
    }

    public void setCollectionCount(int collectionCount) {
        this.collectionCount = collectionCount;
    }

    public int getOnLineState() {
        return onLineState;
    }

    public void setOnLineState(int onLineState) {
        this.onLineState = onLineState;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getMonoId() {
        return monoId;
    }

    public void setMonoId(String monoId) {
        this.monoId = monoId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCollection() {
        return collection;
    }

    public void setCollection(int collection) {
        this.collection = collection;
    }


    /**
     * Each tier is decided only when every earlier tier ties, so the letter matters only between
     * entries with the same online and collection status.
     */
    @Override
    public int compareTo(TeacherEntity o) {
        //客服排序最先
        int result = 1;
        // This side is checked first, so the result is -1 whenever this monoId matches the service
        // id, whatever the other holds. monoId may be null here, since equals is called on the
        // constant.
        if(TeacherHelper.TEACHER_SERVICE.equals(getMonoId())){
            result = -1;
        }else if(TeacherHelper.TEACHER_SERVICE.equals(o.getMonoId())){
            result = 1;
        }else {
            //状态排序其次
            boolean thisOnLineState = TeacherHelper.checkOnLine(getOnLineState());
            // Only the booleans from checkOnLine matter, so two different codes that both count as
            // online tie at this tier.
            boolean otherOnLineState = TeacherHelper.checkOnLine(o.getOnLineState());
            if(thisOnLineState == otherOnLineState){
                //收藏排序最后
                boolean thisIsCollect = TeacherHelper.isCollect(getCollection());
                boolean otherIsCollect = TeacherHelper.isCollect(o.getCollection());
                if(thisIsCollect == otherIsCollect){
                    // Equal letters give 0. Otherwise "#" goes last, and any other pair uses
                    // String.compareTo; for example "A" against "C" gives 65 - 67 = -2, so A sorts
                    // first.
                    if(getLetter().equals(o.getLetter())){
                        result = 0;
                    }else{
                        if("#".equals(getLetter())){
                            result = 1;
                        }else if("#".equals(o.getLetter())){
                            result = -1;
                        }else{
                            result = getLetter().compareTo(o.getLetter());
                        }
                    }

                }else {
                    // Collected sorts first: if this is collected and the other is not, 0 - 1 =
                    // -1.
                    result = (otherIsCollect ?1 :0)  - (thisIsCollect ?1:0);
                }

            }else {
                // Online sorts first: if this is online and the other is offline, 0 - 1 = -1; in
                // the reverse case 1 - 0 = 1.
                result = (otherOnLineState ?1 :0)  - (thisOnLineState ? 1 :0);
            }

        }

        return result;
    }

    public int getClassLanguage() {
        return classLanguage;
    }

    public void setClassLanguage(int classLanguage) {
        this.classLanguage = classLanguage;
    }
}
