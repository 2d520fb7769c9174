/*
 * Holds one chat room and reaches its members through a greenDAO DaoSession. The constructor or
 * the setters fill the scalar fields. The member list is not one of those fields: getGroupMembers
 * loads it lazily by querying GroupMemberEntityDao with this room's roomid. That query needs
 * __setDaoSession to have attached a session first. resetGroupMembers drops the cached list, so
 * the next read queries again.
 */
package com.fenrorex.asmack.entity;

import com.fenrorex.asmack.dao.DaoSession;
import com.fenrorex.asmack.dao.GroupEntityDao;
import com.fenrorex.asmack.dao.GroupMemberEntityDao;

import org.greenrobot.greendao.DaoException;

import java.util.List;

/**
 * A chat room this account belongs to; its members are the GroupMemberEntity rows with the same roomid.
 */
public class GroupEntity {

    /**
     * Local row key; members are found through roomid, not through this id.
     */
    private Long id;
    private Long roomid;
    private String roomType;
    private String roomMaster;
    private String roomImage;
    private String roomName;
    private String roomDesc;
    private int validityDay;
    private int roomClassify;
    /**
     * The member count is kept as a String, so callers must parse it before doing any arithmetic.
     */
    private String memberCount;
    private String subject;
    /**
     * Cache of the members; null means the list has not been loaded yet or has been reset.
     */
    private List<GroupMemberEntity> groupMembers;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GroupEntityDao myDao;

    /**
     * Sets every scalar field but leaves groupMembers and the session unset, so members load on
     * first read, and only once a session is attached.
     */
    public GroupEntity(Long id, Long roomid, String roomType, String roomMaster, String roomImage, String roomName, String roomDesc, int validityDay, int roomClassify, String memberCount, String subject) {
        this.id = id;
        this.roomid = roomid;
        this.roomType = roomType;
        this.roomMaster = roomMaster;
        this.roomImage = roomImage;
        this.roomName = roomName;
        this.roomDesc = roomDesc;
        this.validityDay = validityDay;
        this.roomClassify = roomClassify;
        this.memberCount = memberCount;
        this.subject = subject;
    }

    public GroupEntity() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRoomid() {
        return this.roomid;
    }

    public void setRoomid(Long roomid) {
        this.roomid = roomid;
    }

    public String getRoomType() {
        return this.roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public String getRoomMaster() {
        return this.roomMaster;
    }

    public void setRoomMaster(String roomMaster) {
        this.roomMaster = roomMaster;
    }

    public String getRoomImage() {
        return this.roomImage;
    }

    public void setRoomImage(String roomImage) {
        this.roomImage = roomImage;
    }

    public String getRoomName() {
        return this.roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomDesc() {
        return this.roomDesc;
    }

    public void setRoomDesc(String roomDesc) {
        this.roomDesc = roomDesc;
    }

    public int getValidityDay() {
        return this.validityDay;
    }

    public void setValidityDay(int validityDay) {
        this.validityDay = validityDay;
    }

    public int getRoomClassify() {
        return this.roomClassify;
    }

    public void setRoomClassify(int roomClassify) {
        this.roomClassify = roomClassify;
    }

    public String getMemberCount() {
        return this.memberCount;
    }

    public void setMemberCount(String memberCount) {
        this.memberCount = memberCount;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<GroupMemberEntity> getGroupMembers() {
        // Only the first read, or the first read after a reset, runs the query; later reads return
        // the cached list.
        if (groupMembers == null) {
            final DaoSession daoSession = this.daoSession;
            // A room made with new and never attached has no session, so reading its members
            // throws DaoException instead of returning null.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GroupMemberEntityDao targetDao = daoSession.getGroupMemberEntityDao();
            // The query runs outside the lock, so two threads may both query; the check under the
            // lock keeps whichever list is stored first.
            List<GroupMemberEntity> groupMembersNew = targetDao._queryGroupEntity_GroupMembers(roomid);
            synchronized (this) {
                // Rechecks under the lock so that a list another thread stored in the meantime is
                // not replaced.
                if (groupMembers == null) {
                    groupMembers = groupMembersNew;
                }
            }
        }
        return groupMembers;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetGroupMembers() {
        // Synchronized on the same object as the store step in getGroupMembers, so a reset and a
        // store do not interleave.
        groupMembers = null;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: both the session and myDao become null, and any later
        // member read that needs a query throws.
        myDao = daoSession != null ? daoSession.getGroupEntityDao() : null;
    }
}
