/*
 * Command codes carried in IM messages: 0 to 14 for message kinds and group events, and 50 to 53
 * for group apply, leave, refuse and dissolve. cmdOfValue scans values() linearly and returns
 * TEXT, not UNDEF, when no constant has the given value.
 */
package com.fenrorex.asmack.imenum;

/**
 * Im指令类型
 */

public enum ImCommand {
    /**
     * 未知
     */
    UNDEF(0),
    /**
     * 普通文本消息
     */
    TEXT(1),
    /**
     * 图片消息
     */
    IMAGE(2),
    /**
     * 语音消息
     */
    AUDIO(3),
    /**
     * 视频消息
     */
    VIDEO(4),
    /**
     * 电子名片
     */
    VCARD(5),
    /**
     * 群成员加入
     */
    NEW_MEMBER_JOIN(6),
    /**
     * 群主禅让
     */
    ROOMMASTER_TRAN(7),
    /**
     * 群主管理--同意申请
     */
    ROOMMASTER_AGREE_APPLY(8),
    /**
     * 消息撤回
     */
    MSG_RECALL(9),
    /**
     * 消息过期
     */
    OVER_TIME(10),
    /**
     * 流水线预营业通知
     */
    PULL_FLOW(11),
    /**
     * 群主管理--群名称修改
     */
    ROOMNAME_MODIFY(12),
    /**
     * 群流水线开启预营业推送
     */
    ROOM_CREATE_SUCCESS(13),

    /**
     * 群公告
     */
    ROOM_NOTICE(14),


    /**
     * 加入群主申请群
     */
    ROOM_APPLY(50),

    /**
     * 非群主 主动退群
     */
    ROOM_OUT(51),

    /**
     * 拒绝申请退群
     */
    ROOM_REFUSE(52),

    /**
     * 群解散
     */
    ROOM_DISSOLVE(53);

    /**
     * 指令值
     */
    private int value;

    ImCommand(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static ImCommand cmdOfValue(int value) {
        for (ImCommand cmd : ImCommand.values()) {
            if (cmd.getValue() == value) {
                return cmd;
            }
        }
        // An unknown code such as 20 is thus treated as a plain text message.
        return TEXT;
    }
}
