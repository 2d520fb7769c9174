/*
 * Plain data holder for one user's profile: identity, display data, role, gender, grade, study
 * time, address, school and creation date. Values are set either through the all-field constructor
 * or one setter at a time. toString prints every field for logging. Nothing is validated, so any
 * String may be null, and the two int fields default to 0.
 */
package educate.fenrorex.common.entity;

/**
 * 用户数据
 *
 */

public class UserEntity {
    /**
     * Numeric id kept apart from the String monoId; both are references, so either may be null.
     */
    private Long id;
    private String monoId;
    private String nickName;
    private String account;
    private String avatarImg;
    private String intro;
    private String birthday;
    /**
     * Primitive, so it is 0, not null, when the no-arg constructor is used and setRole is never
     * called.
     */
    private int role;
    private String markUrl;
    /**
     * 性别 0女1男
     */
    private int gender;
    /**
     * Ids and their texts are separate fields (gradeId/gradeInfo, learnTimeId/learnTime,
     * addressId/address), and nothing here keeps a pair in step: setting one leaves its partner
     * unchanged.
     */
    private String gradeId;
    private String gradeInfo;
    private String gradeInSchool;
    private String learnTimeId;
    private String learnTime;
    private String address;
    private String addressId;
    private String school;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * Declared after its accessors, which Java allows; it is still the last constructor argument
     * and the last toString entry.
     */
    private String createDate;

    /**
     * Takes all 19 fields in declaration order with createDate last; many neighbouring arguments
     * are Strings, so a swapped pair still compiles and must be checked against the field list by
     * position.
     */
    public UserEntity(Long id, String monoId, String nickName, String account, String avatarImg, String intro, String birthday, int role, String markUrl, int gender, String gradeId, String gradeInfo, String gradeInSchool, String learnTimeId, String learnTime, String address, String addressId, String school, String createDate) {
        this.id = id;
        this.monoId = monoId;
        this.nickName = nickName;
        this.account = account;
        this.avatarImg = avatarImg;
        this.intro = intro;
        this.birthday = birthday;
        this.role = role;
        this.markUrl = markUrl;
        this.gender = gender;
        this.gradeId = gradeId;
        this.gradeInfo = gradeInfo;
        this.gradeInSchool = gradeInSchool;
        this.learnTimeId = learnTimeId;
        this.learnTime = learnTime;
        this.address = address;
        this.addressId = addressId;
        this.school = school;
        this.createDate = createDate;
    }

    public String getLearnTime() {
        return learnTime;
    }

    public void setLearnTime(String learnTime) {
        this.learnTime = learnTime;
    }

    public String getLearnTimeId() {
        return learnTimeId;
    }

    public void setLearnTimeId(String learnTimeId) {
        this.learnTimeId = learnTimeId;
    }

    public String getGradeInfo() {
        return gradeInfo;
    }

    public void setGradeInfo(String gradeInfo) {
        this.gradeInfo = gradeInfo;
    }

    public String getGradeId() {
        return gradeId;
    }

    public void setGradeId(String gradeId) {
        this.gradeId = gradeId;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getMarkUrl() {
        return markUrl;
    }

    public void setMarkUrl(String markUrl) {
        this.markUrl = markUrl;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getAvatarImg() {
        return avatarImg;
    }

    public void setAvatarImg(String avatarImg) {
        this.avatarImg = avatarImg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMonoId() {
        return monoId;
    }

    public void setMonoId(String monoId) {
        this.monoId = monoId;
    }

    /**
     * Leaves every reference field null and role and gender at 0; by the gender field's comment 0
     * means female, so an unfilled entity reads as female.
     */
    public UserEntity() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Built by concatenation, so a null field prints as the word null inside the quotes, e.g.
        // nickName='null'; every field is listed, so a new field needs an entry here too.
        return "UserEntity{" +
                "id=" + id +
                ", monoId='" + monoId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", account='" + account + '\'' +
                ", avatarImg='" + avatarImg + '\'' +
                ", intro='" + intro + '\'' +
                ", birthday='" + birthday + '\'' +
                ", role=" + role +
                ", markUrl='" + markUrl + '\'' +
                ", gender=" + gender +
                ", gradeId='" + gradeId + '\'' +
                ", gradeInfo='" + gradeInfo + '\'' +
                ", gradeInSchool='" + gradeInSchool + '\'' +
                ", learnTimeId='" + learnTimeId + '\'' +
                ", learnTime='" + learnTime + '\'' +
                ", address='" + address + '\'' +
                ", addressId='" + addressId + '\'' +
                ", school='" + school + '\'' +
                ", createDate='" + createDate + '\'' +
                '}';
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getGradeInSchool() {
        return gradeInSchool;
    }

    public void setGradeInSchool(String gradeInSchool) {
        this.gradeInSchool = gradeInSchool;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
