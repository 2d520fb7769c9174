/*
 * Row callbacks for a chat list: long press with view, position and chat id, resend, and audio
 * autoplay.
 */
package com.fenrorex.educate.message.chat.contract;

import android.view.View;

import com.fenrorex.asmack.entity.ChatEntity;

public interface IChatItemClickListener {
    void onItemLongClick(View v,int position, long chatId, boolean replayAudio, ChatEntity chatEntity);
    void onResendChat(ChatEntity entity,int position);
    void onAutoPlayAudio(int position, ChatEntity entity);
}
