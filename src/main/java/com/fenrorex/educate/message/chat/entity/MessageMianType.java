/*
 * Integer codes, numbered from 1, for the four kinds of entry on the main message screen.
 */
package com.fenrorex.educate.message.chat.entity;

/**
 * 消息主界面实体类型
 */
public class MessageMianType {
    public static final int TYPE_SINGLE_CHAT = 1;
    public static final int TYPE_GROUP_CHAT = 2;
    public static final int TYPE_NOTI = 3;
    public static final int TYPE_LEARN_CIRCLE = 4;
}
