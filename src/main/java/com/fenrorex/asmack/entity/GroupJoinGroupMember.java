/*
 * Links one group to one member by their Long ids and has its own row id. It holds no other data;
 * the constructor or the setters fill it.
 */
package com.fenrorex.asmack.entity;

/**
 * Join row between a group and a member.
 */
public class GroupJoinGroupMember {

    private Long id;
    private Long groupId;
    private Long memberId;

    /**
     * All three ids are boxed Long values, so any of them may be null.
     */
    public GroupJoinGroupMember(Long id, Long groupId, Long memberId) {
        this.id = id;
        this.groupId = groupId;
        this.memberId = memberId;
    }

    public GroupJoinGroupMember() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGroupId() {
        return this.groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Long getMemberId() {
        return this.memberId;
    }

    public void setMemberId(Long memberId) {
        this.memberId = memberId;
    }
}
