/*
 * Looks up and updates stored chat messages through the greenDAO ChatEntity DAO obtained from
 * DaoManager.
 */
package com.fenrorex.asmack.chat;

import android.content.Context;

import com.fenrorex.asmack.dao.ChatEntityDao;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.entity.ChatEntity;

public class ChatEntityUtils {

    public static ChatEntity findChatEntity(Context context, Object sessionId, Object messageId) {
        // Matches on both sessionId and messageId. Returns null when no row matches, and unique()
        // throws if several rows do.
        return DaoManager.getInstance(context).getChatEntityDao().queryBuilder()
                .where(ChatEntityDao.Properties.sessionId.eq(sessionId),
                        ChatEntityDao.Properties.messageId.eq(messageId))
                .build().unique();
    }

    public static void updateChatEntity(Context context, ChatEntity chatEntity) {
        // greenDAO's update matches the stored row by the entity's key.
        DaoManager.getInstance(context).getChatEntityDao().update(chatEntity);
    }
}
