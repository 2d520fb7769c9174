/*
 * IM channel and push types with int codes: 100 to 103 for notify, single chat, group chat and
 * guide group; 1000xx for travel-circle events; 110001 and 120001 for pushes. typeOfValue returns
 * TYPE_CHAT for any unmatched value.
 */
package com.fenrorex.asmack.imenum;

/**
 * IM 单聊,群聊类型
 */
public enum ImType {
    /**
     * 通知(获取 IM 基础数据)
     */
    TYPE_NOTIFY(100),

    /**
     * 单聊
     */
    TYPE_CHAT(101),
    /**
     * 群聊
     */
    TYPE_CHATGROUP(102),

    /**
     * 导游群
     */
    TYPE_GUIDE_CHATGROUP(103),

    /**
     * 旅游圈动态
     */
    TYPE_TRAVEL_DYNAMIC(100001),
    /**
     * 旅游圈评论
     */
    TYPE_TRAVEL_COMMENT(100002),
    /**
     * 旅游圈回复
     */
    TYPE_TRAVEL_REPLY(100003),
    /**
     * 旅游圈点赞
     */
    TYPE_TRAVEL_LIKE(100004),
    /**
     * 旅游圈取消点赞
     */
    TYPE_TRAVEL_LIKE_CANCLE(100005),
    /**
     * 旅游圈取消评论
     */
    TYPE_TRAVEL_COMMENT_CANCLE(100006),

    /**
     * 流水线关闭提醒
     */
    PUSH_FLOW_CLOSE(110001),
    /**
     * 流水线创建成功推送
     */
    FACE_CREATE_SUCCESS_PUSH(120001),

    /**
     * The lone semicolon ends the constant list so the constructor, field and methods can follow.
     */
    ;

    ImType(int value) {
        this.value = value;
    }

    private int value;

    public int getValue() {
        return this.value;
    }

    public static ImType typeOfValue(int value) {
        for (ImType type : ImType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return TYPE_CHAT;
    }
}
