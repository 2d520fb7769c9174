package com.fenrorex.educate.message.chat.adapter.item;

import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.educate.message.chat.contract.IChatItemClickListener;
import com.fenrorex.educate.message.chat.entity.ChatDetailsType;

import java.util.List;

/**
 * Row for text messages the current user sent: the text row bound into the sent-text layout.
 */
public class TextMessageProvider2 extends TextMessageProvider {

    public TextMessageProvider2(List<ChatEntity> messages, IChatItemClickListener listener) {
        super(messages, listener);
    }

    @Override
    public int viewType() {
        return ChatDetailsType.SEND_TEXT;
    }
}
