/*
 * Maps each chat message kind (sent and received text, image, audio and notification, plus one
 * received system notification) to the row layout resource that displays it. The public int
 * constants are the keys and the private layout constants are the values, and getItemLayoutByType
 * joins them with a switch.
 */
package com.fenrorex.educate.message.chat.entity;

import android.support.annotation.IntDef;

import com.fenrorex.educate.message.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 消息实体的类型
 */
public class ChatDetailsType {
    public static final int SEND_TEXT = 0;
    public static final int RECEIVE_TEXT = 1;
    public static final int SEND_IMAGE = 2;
    public static final int RECEIVE_IMAGE = 3;
    public static final int SEND_AUDIO = 4;
    public static final int RECEIVE_AUDIO = 5;
    public static final int SEND_NITI = 6;
    public static final int RECEIVE_NITI = 7;
    //  系统通知类型
    public static final int RECEIVE_COMMON_NITI = 8;

    /**
     * Restricts annotated int parameters to the listed constants at compile time. Because of
     * SOURCE retention, the annotation is not kept in the class file, so nothing is checked at
     * runtime.
     */
    @IntDef({SEND_TEXT, RECEIVE_TEXT, SEND_IMAGE,
            RECEIVE_IMAGE, SEND_AUDIO, RECEIVE_AUDIO,SEND_NITI,RECEIVE_NITI})
    @Retention(RetentionPolicy.SOURCE)
    @interface ChatType {}

    /**
     * Layout resource ids looked up by getItemLayoutByType. They are private, so callers go
     * through the type constants.
     */
    private static final int SEND_TEXT_LAYOUT = R.layout.message_item_text_send;
    private static final int RECEIVE_TEXT_LAYOUT = R.layout.message_item_text_receive;
    private static final int SEND_IMAGE_LAYOUT = R.layout.message_item_image_send;
    private static final int RECEIVE_IMAGE_LAYOUT = R.layout.message_item_image_receive;
    private static final int SEND_AUDIO_LAYOUT = R.layout.message_item_audio_send;
    private static final int RECEIVE_AUDIO_LAYOUT = R.layout.message_item_audio_receive;
    private static final int SEND_NITI_LAYOUT = R.layout.message_item_noti_send;
    private static final int RECEIVE_NITI_LAYOUT = R.layout.message_item_noti_receive;
    private static final int RECEIVE_COMMON_NITI_LAYOUT = R.layout.message_item_common_noti_receiver;
    
    public static int getItemLayoutByType(@ChatType int type) {
        // Stays 0 for any type without a case, so an unknown value returns 0 rather than a layout
        // id. For example, type 3 (RECEIVE_IMAGE) returns message_item_image_receive.
        int layout = 0;
        switch (type) {
            case SEND_TEXT:
                layout = SEND_TEXT_LAYOUT;
                break;
            case RECEIVE_TEXT:
                layout = RECEIVE_TEXT_LAYOUT;
                break;
            case SEND_IMAGE:
                layout = SEND_IMAGE_LAYOUT;
                break;
            case RECEIVE_IMAGE:
                layout = RECEIVE_IMAGE_LAYOUT;
                break;
            case SEND_AUDIO:
                layout = SEND_AUDIO_LAYOUT;
                break;
            case RECEIVE_AUDIO:
                layout = RECEIVE_AUDIO_LAYOUT;
                break;
                
            case SEND_NITI:
                layout = SEND_NITI_LAYOUT;
                break;
            case RECEIVE_NITI:
                layout = RECEIVE_NITI_LAYOUT;
                break;
            case RECEIVE_COMMON_NITI:
                layout = RECEIVE_COMMON_NITI_LAYOUT;
                break;
            default:
                break;
        }
        return layout;
    }
}
