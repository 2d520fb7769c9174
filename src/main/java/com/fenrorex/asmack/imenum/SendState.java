/*
 * Send and apply states for messages, stored as ints from -1 to 10. statusOfValue maps a stored
 * int back and returns SENDING, the initial state, when nothing matches, for example for 11.
 */
package com.fenrorex.asmack.imenum;

/**
 * 消息发送状态
 */
public enum SendState {
    DRAFT(-1), // 草稿
    SENDING(0),// 正在发送
    SUCCESS(1), // 发送成功
    FAIL(2), // 发送失败
    READ(3), // 已读
    UNREAD(4), // 未读

    /**
     * 申请相关状态
     */
    APPLY(5), // 申请
    AGREE(6), // 申请被对方接受
    AGREED(7), // 申请被自己接受
    REFUSE(8), //申请被拒绝

    FORROW_ERROR(9), // 关注失败
    FORROW_SUCCUSS(10); // 关注成功

    private int value;

    SendState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static SendState statusOfValue(int value) {
        for (SendState status : SendState.values()) {
            if (status.getValue() == value) {
                return status;
            }
        }
        return SENDING;
    }
}
