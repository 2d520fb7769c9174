/*
 * Operation codes for friend requests, each tied to a fixed int from 1000. typeOfValue maps a
 * received int back to its constant and falls back to AGREE for any unknown value.
 */
package com.fenrorex.asmack.imenum;

/**
 * 好友申请操作类型
 */

public enum FriendOperation {
    /**
     * 同意对方请求
     */
    AGREE(1000),

    /**
     * 对方已经同意我的请求
     */
    AGREED(1001),
    /**
     * 拒绝申请
     */
    REFUSE(1002);

    private final int value;

    FriendOperation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static FriendOperation typeOfValue(int value) {
        for (FriendOperation operation : FriendOperation.values()) {
            if (operation.getValue() == value) {
                return operation;
            }
        }
        return AGREE;
    }
}
