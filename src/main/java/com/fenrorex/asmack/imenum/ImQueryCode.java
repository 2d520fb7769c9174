/*
 * String codes naming message scenarios. The 1xx range covers one-to-one chat, friend
 * subscription, device binding and class start and end notices; 2xx covers group chat and group
 * events; 3xx covers group applications, refusals and dissolution. typeOfQuery maps a received
 * code string back to its constant and returns null for unknown or null input. Codes are compared
 * as text, so the declaration order, which is not numeric, does not matter.
 */
package com.fenrorex.asmack.imenum;

/**
 * <dl>
 * <dt>IMQueryCode<dt/>
 * <dd>Description: 消息场景类型<dd/>
 */

public enum ImQueryCode {
    /**
     * 单聊消息
     */
    CHAT_TEXT("100"),
    /**
     * 单聊图片
     */
    CHAT_IMAGE("101"),
    /**
     * 单聊语音
     */
    CHAT_AUDIO("102"),
    /**
     * 单聊名片
     */
    CHAT_VCARD("103"),
    /**
     * 单聊消息撤回
     */
    CHAT_MSG_RECALL("104"),
    /**
     * 单聊消息其他提示(空闲回复)
     */
    CHAT_MSG_NOTI("123"),
    /**
     * 单聊提问类型语音识别
     */
    CHAT_AUDIO_TRANSLATION("124"),
    /**
     * 单聊退群
     */
    CHAT_MEMBER_OUT("105"),
    /**
     * 单聊申请同意
     */
    ROOMMASTER_AGREE_APPLY("106"),
    /**
     * 订阅好友关系
     */
    SUBSCRIBE("107"),
    /**
     * 已经被订阅
     */
    SUBSCRIBED("108"),
    /**
     * 取消订阅
     */
    UNSUBSCRIBE("109"),
    /**
     * 申请退订，双方都在对方好友列表中移除
     */
    UNSUBSCRIBED("110"),
    /**
     * 没有被任何人订阅过
     */
    UNSUBSCRIBLE("111"),
    /**
     * 退订前校验，发起方不在接收方列表中
     */
    UNSUBSCRIBLED("112"),
    /**
     * 群成员有加入对等房间,并且还在上课中,请退出
     */
    CONFLICT("113"),
    /**
     * 请求添加为好友
     */
    INITADDFRIEND("114"),
    /**
     * 通过验证添加为好友
     */
    PASSADDFRIEND("115"),

    /**
     * 发送绑定手机通知
     */
    BIND_DEVICE_SEND("117"),
    /**
     * 接收绑定告诉手机通知
     */
    BIND_DEVICE_RECEIVE("116"),

    /**
     * 老师上课   logic通知 asmack单聊消息推送  chatserver通知
     */
    TEACHER_IN_CLASS("118"),

    /**
     * 老师下课   logic通知 asmack单聊消息推送  chatserver通知
     */
    TEACHER_OUT_CLASS("119"),

    /**
     * 群聊消息
     */
    CHATGROUP_TEXT("200"),
    /**
     * 群聊图片
     */
    CHATGROUP_IMAGE("201"),
    /**
     * 群聊语音
     */
    CHATGROUP_AUDIO("202"),
    /**
     * 群创建成功通知
     */
    ROOM_CREATE_SUCCESS("203"),
    /**
     * 群成员新增
     */
    NEW_MEMBER_JOIN("204"),
    /**
     * 群转让
     */
    ROOMMASTER_TRAN("205"),
    /**
     * 群名字修改
     */
    ROOMNAME_MODIFY("206"),
    /**
     * 群公告
     */
    GROUP_NOTICE("207"),
    /**
     * 群聊消息撤回
     */
    CHATGROUP_MSG_RECALL("208"),
    /**
     * 群成员退出
     */
    CHATGROUP_MEMBER_OUT("209"),
    /**
     * 群成员退出申请
     */
    ROOM_OUT("210"),
    /**
     * 群聊开启预营业推送
     */
    ROOMMASTER_OPEN_PUSH("211"),
    /**
     * 群聊关闭预营业推送
     */
    ROOMMASTER_CLOSE_PUSH("212"),

    /**
     * 导游群逾期无任务推送
     */
    GUIDE_GROUP_OVERDUE_PUSH("213"),

    /**
     * 导游群昵称变化推送
     */
    GROUP_MINE_NICKNAME_CHANGE("214"),

    /**
     * 群请求
     */
    ROOM_APPLY("300"),

    /**
     * 拒绝退群
     */
    ROOM_REFUSE("301"),

    /**
     * 群解散
     */
    ROOM_DISSOLVE("303");

    private String query;

    ImQueryCode(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public static ImQueryCode typeOfQuery(String query) {
        for (ImQueryCode type : ImQueryCode.values()) {
            // Comparing with equals means a null or differently written query, such as "0100" or "
            // 100", matches nothing.
            if (type.getQuery().equals(query)) {
                return type;
            }
        }
        // Unlike the other enum lookups in this package, which fall back to a default constant,
        // this one returns null, so callers must handle it.
        return null;
    }

}
