/*
 * Describes one group room together with its member list as a pair of serializable property
 * holders: GroupBean carries the room's own attributes and a list of MemberfriendsBean entries,
 * each holding one member's profile fields. Every accessor only reads or replaces its field, with
 * no validation or derived values, so whatever a caller or populating code puts in comes back
 * unchanged. Both classes implement Serializable, so a whole room with its members can be written
 * and read as one object graph.
 */
package com.fenrorex.asmack.model;

import java.io.Serializable;
import java.util.List;

public class GroupBean implements Serializable{


    /**
     * Not among the sample values listed below; like every String field here it stays null until
     * set.
     */
    private String subjectdate;
    /**
     * remainingtime : 0
     * roomdescription : KLM荷兰皇家航空是荷兰皇家航空公司，以英文缩写KLM（Koninklijke
     * Luchtvaart Maatschappij）为代号，亦称荷兰航空。荷兰的行政中心设于阿姆斯特丹，公司总部则设于阿姆斯特丹德斯哈尔，位处于阿姆斯特丹史基浦机场内，其主要枢纽机场为阿姆斯特丹史基浦机场。作为超级联盟的东家和启动航空公司，维为航空也是其成员。
     * 此外，荷兰皇家航空（KLM）为天合联盟最早的成员之一。
     * cannearby : 0
     * roomclassify : 0
     * roomid : 20180505093353773211
     * subject : 全球最伟大的广告设计；全球最天才的发明；历史上最伟大的航空公司；中国最辉煌的技术成就；
     * validityday : 7
     * type : group
     * roomname : 荷兰皇家航空
     * membercount : 3
     * canverif : 0
     */


    private String remainingtime;


    private String roommaster;

    private String roomdescription;

    private String cannearby;

    /**
     * roomclassify and validityday are the only int fields of GroupBean, so when never set they
     * read as 0 rather than null, and a caller cannot tell an absent value from a real 0.
     */
    private int roomclassify;

    private String roomid;

    private String subject;

    private int validityday;

    private String type;

    private String roomname;

    /**
     * membercount is a String, so using it as a number needs parsing, and nothing here keeps it in
     * step with the size of memberfriends.
     */
    private String membercount;

    private String canverif;

    private String roomimage;

    /**
     * Null until setMemberfriends is called; for the room to serialize, the list object stored
     * here must itself be serializable, as its MemberfriendsBean elements are.
     */
    private List<MemberfriendsBean> memberfriends;

    public String getSubjectdate() {
        return subjectdate;
    }

    public void setSubjectdate(String subjectdate) {
        this.subjectdate = subjectdate;
    }

    public String getRemainingtime() {
        return remainingtime;
    }

    public void setRemainingtime(String remainingtime) {
        this.remainingtime = remainingtime;
    }

    public String getRoommaster() {
        return roommaster;
    }

    public void setRoommaster(String roommaster) {
        this.roommaster = roommaster;
    }

    public String getRoomdescription() {
        return roomdescription;
    }

    public void setRoomdescription(String roomdescription) {
        this.roomdescription = roomdescription;
    }

    public String getCannearby() {
        return cannearby;
    }

    public void setCannearby(String cannearby) {
        this.cannearby = cannearby;
    }

    public int getRoomclassify() {
        return roomclassify;
    }

    public void setRoomclassify(int roomclassify) {
        this.roomclassify = roomclassify;
    }

    public String getRoomid() {
        return roomid;
    }

    public void setRoomid(String roomid) {
        this.roomid = roomid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getValidityday() {
        return validityday;
    }

    public void setValidityday(int validityday) {
        this.validityday = validityday;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public String getMembercount() {
        return membercount;
    }

    public void setMembercount(String membercount) {
        this.membercount = membercount;
    }

    public String getCanverif() {
        return canverif;
    }

    public void setCanverif(String canverif) {
        this.canverif = canverif;
    }

    public String getRoomimage() {
        return roomimage;
    }

    public void setRoomimage(String roomimage) {
        this.roomimage = roomimage;
    }

    public List<MemberfriendsBean> getMemberfriends() {
        return memberfriends;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through getMemberfriends and the other way round.
     */
    public void setMemberfriends(List<MemberfriendsBean> memberfriends) {
        this.memberfriends = memberfriends;
    }

    /**
     * Declared static, so a member entry holds no hidden link to a GroupBean and can be created
     * and serialized on its own.
     */
    public static class MemberfriendsBean implements Serializable{
        /**
         * intro :
         * sex : 1
         * nickname:
         */
        private String nickname;
        private String monoid;

        private String avatar;

        private String intro;

        private String sex;

        /**
         * Kept separate from nickname; the two fields are set and read independently and nothing
         * here falls back from one to the other.
         */
        private String roomnickname;

        private String username;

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


        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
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

        public String getSex() {
            return sex;
        }

        /**
         * sex is a String here, unlike the int sex in TeacherAsmackBean, so values from the two
         * classes need conversion before comparing.
         */
        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getRoomnickname() {
            return roomnickname;
        }

        public void setRoomnickname(String roomnickname) {
            this.roomnickname = roomnickname;
        }
    }
}
