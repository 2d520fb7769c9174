/*
 * Static helpers that read and write chat message rows through the ChatEntityDao handed out by
 * DaoManager, fetching the DAO again on every call with the application context. Reads look rows
 * up by message id, by session plus message id, or take the newest row of a session, the whole
 * session oldest first, or one page counted back from the newest. insertFromProtocal turns a
 * protocol message into a row marked as successfully sent and stores it through saveChat.
 * deleteBySession loads a session's rows with listBySession and removes them one by one through
 * deleteChat.
 */
package com.fenrorex.asmack.data;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.dao.ChatEntityDao;
import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.util.AppUtil;

import java.util.List;

public class ChatEntityQuery {

    /**
     * Matches on the messageId column, not on the row's own key, and unique() expects at most one
     * row; it returns null when none match.
     */
    public static ChatEntity findById(long id) {
        return DaoManager.getInstance(AppUtil.getContext()).getChatEntityDao().queryBuilder()
                .where(ChatEntityDao.Properties.messageId.eq(id))
                .build()
                .unique();
    }

    public static ChatEntity findBySessionAndMessageId(long messageId, String sessionId) {
        return DaoManager.getInstance(AppUtil.getContext()).getChatEntityDao().queryBuilder()
                .where(ChatEntityDao.Properties.sessionId.eq(sessionId),
                        ChatEntityDao.Properties.messageId.eq(messageId))
                .build()
                .unique();
    }

    /**
     * Sorting by messageTime descending and limiting to one row gives unique() the single newest
     * message of the session, or null for an empty session.
     */
    public static ChatEntity findLatestBySession(String sessionId) {
        return DaoManager.getInstance(AppUtil.getContext()).getChatEntityDao().queryBuilder()
                .where(ChatEntityDao.Properties.sessionId.eq(sessionId))
                .orderDesc(ChatEntityDao.Properties.messageTime)
                .limit(1)
                .build()
                .unique();
    }

    public static List<ChatEntity> listBySession(String sessionId) {
        return DaoManager.getInstance(AppUtil.getContext()).getChatEntityDao().queryBuilder()
                .where(ChatEntityDao.Properties.sessionId.eq(sessionId))
                .orderAsc(ChatEntityDao.Properties.messageTime)
                .build()
                .list();
    }

    /**
     * Pages are 1-based and counted back from the newest message, but each page is returned oldest
     * first. With 25 rows and pageSize 10: page 1 is rows 16–25, page 2 is rows 6–15, page 3 is
     * rows 1–5, and page 4 is empty.
     */
    public static List<ChatEntity> listPage(int page, int pageSize, String sessionId) {

        long count = DaoManager.getInstance(AppUtil.getContext()).getChatEntityDao().queryBuilder()
                .where(ChatEntityDao.Properties.sessionId.eq(sessionId))
                .count();

        List<ChatEntity> chatEntities;

        // A full page still fits before the oldest row, so the page starts at offset count -
        // page*pageSize; for page 2 of 25 rows that is 25 - 20 = 5.
        if (page * pageSize <= count) {
            chatEntities = DaoManager.getInstance(AppUtil.getContext()).getChatEntityDao().queryBuilder()
                    .where(ChatEntityDao.Properties.sessionId.eq(sessionId))
                    .orderAsc(ChatEntityDao.Properties.messageTime)
                    .offset((int) (count - page * pageSize))
                    .limit(pageSize)
                    .build()
                    .list();
        } else {
            // The last, partial page takes what is left from the oldest row; Math.max keeps the
            // limit at 0 once page runs past the end, for example 25 - 3*10 = -5 becomes 0.
            chatEntities = DaoManager.getInstance(AppUtil.getContext()).getChatEntityDao().queryBuilder()
                    .where(ChatEntityDao.Properties.sessionId.eq(sessionId))
                    .orderAsc(ChatEntityDao.Properties.messageTime)
                    .offset(0)
                    .limit((int) Math.max(0, count - (page - 1) * pageSize))
                    .build()
                    .list();
        }

        // Every row returned by a page read has its playing flag cleared in memory; this only
        // changes the loaded objects.
        if (chatEntities != null && chatEntities.size() > 0) {
            for (ChatEntity chatEntity : chatEntities) {
                chatEntity.setPlaying(false);
            }
        }

        return chatEntities;
    }

    /**
     * The session id is taken from the protocol's receiver and the content is stored as fastjson
     * text. The key is left null so the database assigns one.
     */
    public static long insertFromProtocal(IMProtocal protocal) {
        ChatEntity entity = new ChatEntity();
        entity.setId(null);
        entity.setQuery(protocal.getQuery());
        entity.setFromAccount(protocal.getFromUser());
        entity.setMessageId(protocal.getMessageId());
        entity.setMessageState(SendState.SUCCESS.getValue());
        entity.setMessageTime(protocal.getSendTime());
        entity.setSessionId(protocal.getToUser());
        entity.setContent(JSON.toJSONString(protocal.getContent()));
        return saveChat(entity);
    }

    /**
     * Returns the row id reported by insertOrReplace; a row with the same key is overwritten
     * rather than duplicated.
     */
    public static long saveChat(ChatEntity chatEntity) {
        return DaoManager.getInstance(AppUtil.getContext()).getChatEntityDao().insertOrReplace(chatEntity);
    }

    /**
     * Rows are removed one at a time, so the session's list is loaded in full first; an empty
     * session deletes nothing.
     */
    public static void deleteBySession(String sessionId) {
        List<ChatEntity> list = listBySession(sessionId);
        for (ChatEntity entity : list) {
            deleteChat(entity);
        }
    }

    public static void deleteChat(ChatEntity chatEntity) {
        DaoManager.getInstance(AppUtil.getContext()).getChatEntityDao().delete(chatEntity);
    }

    public static void updateChat(ChatEntity chatEntity) {
        DaoManager.getInstance(AppUtil.getContext()).getChatEntityDao().update(chatEntity);
    }

}
