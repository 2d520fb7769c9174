/*
 * Pairs a list of UserEntity with a list of GroupEntity so one object returns both kinds of match.
 * The constructor and setters keep the given list references themselves, so later changes to those
 * lists show through the getters.
 */
package com.fenrorex.asmack.msgbean;

import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.UserEntity;
import java.util.List;

/**
 * Result of a local search: matching users and groups.
 */
public class MessageSearchBean {

    private List<UserEntity> userEntities;
    private List<GroupEntity> groupEntities;

    /**
     * Leaves both lists null until set, so readers must allow for null rather than an empty list.
     */
    public MessageSearchBean() {
    }

    public MessageSearchBean(List<UserEntity> userEntities, List<GroupEntity> groupEntities) {
        this.userEntities = userEntities;
        this.groupEntities = groupEntities;
    }

    public List<UserEntity> getUserEntities() {
        return userEntities;
    }

    public void setUserEntities(List<UserEntity> userEntities) {
        this.userEntities = userEntities;
    }

    public List<GroupEntity> getGroupEntities() {
        return groupEntities;
    }

    public void setGroupEntities(List<GroupEntity> groupEntities) {
        this.groupEntities = groupEntities;
    }
}
