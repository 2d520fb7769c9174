package com.fenrorex.asmack.data;

import com.fenrorex.asmack.dao.MessageListEntiryDao;
import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.util.AppUtil;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * The conversation list: one MessageListEntiry row per session, keyed by sessionId.
 */
public class ChatSessionHelper {

    private static MessageListEntiryDao dao() {
        return DaoManager.getInstance(AppUtil.getContext()).getMessageListEntityDao();
    }

    /**
     * Makes msg the newest message of its session, as DaoManager.updateMessageList does.
     */
    public static void updateSession(IMProtocal msg, boolean isSelf) {
        DaoManager.getInstance(AppUtil.getContext()).updateMessageList(msg, isSelf);
    }

    public static void updateSession(MessageListEntiry entity) {
        dao().update(entity);
    }

    /**
     * The session row, or null when there is none.
     */
    public static MessageListEntiry findSession(String sessionId) {
        return dao().load(sessionId);
    }

    public static void deleteSession(String sessionId) {
        dao().deleteByKey(sessionId);
    }

    /**
     * All sessions, newest first.
     */
    public static List<MessageListEntiry> getMessageList() {
        return getMessageList(-1);
    }

    /**
     * Sessions of one personage (0 user, 1 teacher), newest first; -1 gives all of them.
     */
    public static List<MessageListEntiry> getMessageList(int personage) {
        QueryBuilder<MessageListEntiry> builder = dao().queryBuilder();
        if (personage != -1) {
            builder.where(MessageListEntiryDao.Properties.personage.eq(personage));
        }
        return builder.orderDesc(MessageListEntiryDao.Properties.messageTime).list();
    }

    /**
     * Sets the unread count of a session, when the session exists.
     */
    public static void updateUnreadCount(String sessionId, String count) {
        MessageListEntiry entity = findSession(sessionId);
        if (entity != null) {
            entity.setUnReadMsgCount(count);
            updateSession(entity);
        }
    }

    /**
     * Marks read every session whose newest message is of one of the given kinds.
     */
    public static void clearUnreadByQueries(String... queries) {
        List<MessageListEntiry> list = dao().queryBuilder()
                .where(MessageListEntiryDao.Properties.query.in((Object[]) queries)).list();
        for (MessageListEntiry entity : list) {
            entity.setUnReadMsgCount("0");
        }
        dao().updateInTx(list);
    }
}
