/*
 * Process-wide singleton that hands out greenDAO DAOs and turns model beans into stored rows. Each
 * DAO getter asks DatabaseHelper for its current session on every call instead of caching one. As
 * a result, once DatabaseHelper.close has dropped its instance, the next getter opens a fresh
 * helper. The write routines store user profiles, groups with their members, chat messages updated
 * in place by messageId, conversation-list rows with an unread counter, and notices, either always
 * inserted or upserted by query and sender.
 */
package com.fenrorex.asmack.data;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.dao.ChatEntityDao;
import com.fenrorex.asmack.dao.EidtLearnCircleEntityDao;
import com.fenrorex.asmack.dao.GroupEntityDao;
import com.fenrorex.asmack.dao.GroupMemberEntityDao;
import com.fenrorex.asmack.dao.MessageListEntiryDao;
import com.fenrorex.asmack.dao.NewCircleMessageEntityDao;
import com.fenrorex.asmack.dao.NotiListEntityDao;
import com.fenrorex.asmack.dao.UserEntityDao;
import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.GroupMemberEntity;
import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.entity.NotiListEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.asmack.model.IMMessages;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.UserBean;

public class DaoManager {

    /**
     * volatile so that the double-checked read in getInstance sees a fully built object.
     */
    private static volatile DaoManager instance;
    /**
     * Only the context from the very first getInstance call is kept; later context arguments are
     * ignored.
     */
    private final Context context;

    private DaoManager(Context context) {
        this.context = context;
    }

    public static DaoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DaoManager.class) {
                if (instance == null) {
                    instance = new DaoManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * No DAO is cached here, so every call reaches whatever session DatabaseHelper holds at that
     * moment.
     */
    public GroupEntityDao getGroupEntityDao() {
        return DatabaseHelper.getInstance(context).getDaoSession().getGroupEntityDao();
    }

    public GroupMemberEntityDao getGroupMemberEntityDao() {
        return DatabaseHelper.getInstance(context).getDaoSession().getGroupMemberEntityDao();
    }

    public UserEntityDao getUserEntityDao() {
        return DatabaseHelper.getInstance(context).getDaoSession().getUserEntityDao();
    }

    public MessageListEntiryDao getMessageListEntityDao() {
        return DatabaseHelper.getInstance(context).getDaoSession().getMessageListEntiryDao();
    }

    public ChatEntityDao getChatEntityDao() {
        return DatabaseHelper.getInstance(context).getDaoSession().getChatEntityDao();
    }

    public NotiListEntityDao getNotiListEntityDao() {
        return DatabaseHelper.getInstance(context).getDaoSession().getNotiListEntityDao();
    }

    public NewCircleMessageEntityDao getNewCircleMessageEntityDao() {
        return DatabaseHelper.getInstance(context).getDaoSession().getNewCircleMessageEntityDao();
    }

    public EidtLearnCircleEntityDao getEidtLearnCircleEntityDao() {
        return DatabaseHelper.getInstance(context).getDaoSession().getEidtLearnCircleEntityDao();
    }

    /*
        USERINFO
     */

    //插入个人用户资料数据
    public void insertUserInfo(final UserBean data) {
        // The leading null leaves the key for the database to assign. The remaining arguments
        // follow the UserEntity constructor order exactly, so reordering bean getters would
        // silently store fields in the wrong columns.
        UserEntity userEntity = new UserEntity(null, data.getMonoid(), data.getUsername(),
                data.getNickname(), data.getAvatar(), data.getBirthdate(), data.getAdr(),
                data.getIntro(), data.getRelationship(), data.getCreationDate(), data.getSex(), data.getMemoname(),
                data.getReason(), data.getSource());
        // insertOrReplace returns the row id, which is only logged.
        long l = getUserEntityDao().insertOrReplace(userEntity);
        Log.d("insert", "insertUserInfo: ----->" + l);
    }


    /*
     群组信息存储
     */
    public void insertGroup(GroupBean groupBean) {
        // The room id string is parsed to a Long, so a non-numeric id throws NumberFormatException
        // before anything is written.
        GroupEntity groupEntity = new GroupEntity(null,
                Long.valueOf(Long.parseLong(groupBean.getRoomid())),
                groupBean.getType(),
                groupBean.getRoommaster(),
                groupBean.getRoomimage(),
                groupBean.getRoomname(),
                groupBean.getRoomdescription(),
                groupBean.getValidityday(),
                groupBean.getRoomclassify(),
                groupBean.getMembercount(),
                groupBean.getSubject());
        // The group row is committed before any member is handled; a failure among the members
        // does not undo it.
        getGroupEntityDao().insertOrReplace(groupEntity);
        //存储 群组用户 信息
        for (GroupBean.MemberfriendsBean groupBeanfriend : groupBean.getMemberfriends()) {
            // The member's monoid is parsed outside the try block below. A non-numeric monoid
            // therefore throws out of the method and skips every remaining member.
            GroupMemberEntity groupMemberEntity = new GroupMemberEntity(null
                    , Long.valueOf(Long.parseLong(groupBeanfriend.getMonoid()))
                    , Long.valueOf(Long.parseLong(groupBean.getRoomid()))
                    , groupBeanfriend.getUsername()
                    , groupBeanfriend.getRoomnickname()
                    , groupBeanfriend.getNickname()
                    , groupBeanfriend.getAvatar()
                    , groupBeanfriend.getIntro()
                    , null);
            // A member is inserted only when no row with the same roomid and monoid exists, so
            // members already stored are left unchanged. Any exception from the lookup or the
            // insert is printed and the loop moves on to the next member.
            try {
                GroupMemberEntity unique = getGroupMemberEntityDao().queryBuilder().where(GroupMemberEntityDao.Properties.roomid.eq(groupBean.getRoomid()), GroupMemberEntityDao.Properties.monoid.eq(groupBeanfriend.getMonoid())).build().unique();
                if (unique == null) {
                    getGroupMemberEntityDao().insert(groupMemberEntity);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 聊天消息存储
     *
     * @param imMessages
     */
    public void saveChatMessage(IMMessages imMessages) {
        // This new entity is written only when no row with the same messageId exists yet.
        ChatEntity chatEntity = new ChatEntity();
        chatEntity.setId(null);
        chatEntity.setQuery(imMessages.getQuery());
        chatEntity.setFromAccount(imMessages.getFromAccount());
        chatEntity.setMessageId(imMessages.getMessageId());
        chatEntity.setMessageState(imMessages.getMessageState());
        chatEntity.setMessageTime(imMessages.getMessageTime());
        chatEntity.setSessionId(imMessages.getSessionId());
        chatEntity.setContent(imMessages.getContent());
        // When the message id is already stored, only its state and content are refreshed, for
        // example when a send status changes. Sender, time, session and query keep their first
        // values.
        ChatEntity chatEntity2 = getChatEntityDao().queryBuilder()
                .where(ChatEntityDao.Properties.messageId.eq(imMessages.getMessageId())).build().unique();
        if (chatEntity2 != null) {
            chatEntity2.setMessageState(imMessages.getMessageState());
            chatEntity2.setContent(imMessages.getContent());
            getChatEntityDao().update(chatEntity2);
        } else {
            getChatEntityDao().insert(chatEntity);
        }

    }

    /**
     * With isSelf true, the unread counter of the row for the receiver's session is read as a
     * string and raised by one: "3" becomes "4", and a missing row gives "1". With isSelf false
     * the counter is reset to "0". The stored count must parse as an int or Integer.parseInt
     * throws. The other fields are always replaced with the latest message, and the content is
     * serialized with fastjson.
     */
    public void updateMessageList(IMProtocal msg, boolean isSelf) {
        MessageListEntiry entityNew = new MessageListEntiry();
        if (isSelf) {
            MessageListEntiry entity = getMessageListEntityDao()
                    .queryBuilder()
                    .where(MessageListEntiryDao.Properties.sessionId.eq(msg.getToUser()))
                    .build()
                    .unique();

            String unReadMsgCountStr = entity == null ? "0" : entity.getUnReadMsgCount();
            int unReadMsgCount = Integer.parseInt(unReadMsgCountStr);
            unReadMsgCount++;
            unReadMsgCountStr = String.valueOf(unReadMsgCount);
            entityNew.setUnReadMsgCount(unReadMsgCountStr);
        } else {
            entityNew.setUnReadMsgCount("0");
        }
        entityNew.setMessageId(msg.getMessageId());
        entityNew.setFromUser(msg.getFromUser());
        entityNew.setSessionId(msg.getToUser());
        entityNew.setQuery(msg.getQuery());
        entityNew.setPersonage(msg.getPersonage());
        entityNew.setMessageTime(msg.getSendTime());
        entityNew.setNewestMsg(JSON.toJSONString(msg.getContent()));
        getMessageListEntityDao().insertOrReplace(entityNew);
    }

    /**
     * 通知消息存储
     *
     * @param imMessages
     */
    public void insertNotice(IMMessages imMessages) {
        // Always inserts a new row without checking for an existing notice; saveNotice is the
        // variant that updates instead.
        NotiListEntity notiListEntity = new NotiListEntity();
        notiListEntity.setMessageId(imMessages.getMessageId());
        notiListEntity.setFromAccount(imMessages.getFromAccount());
        notiListEntity.setMessageTime(imMessages.getMessageTime());
        notiListEntity.setContent(imMessages.getContent());
        notiListEntity.setQuery(imMessages.getQuery());
        notiListEntity.setNotiState(imMessages.getMessageState());
        getNotiListEntityDao().insert(notiListEntity);
    }

    public void saveNotice(IMMessages imMessages) {

        // A notice is identified by the pair of query and sender. When a match exists, every field
        // is overwritten with the new message, including its id. Otherwise a new row is inserted
        // with the same fields.
        NotiListEntity unique = getNotiListEntityDao().queryBuilder()
                .where(NotiListEntityDao.Properties.query.eq(imMessages.getQuery()),
                        NotiListEntityDao.Properties.fromAccount.eq(imMessages.getFromAccount())).build().unique();
        if (unique != null) {
            unique.setMessageId(imMessages.getMessageId());
            unique.setFromAccount(imMessages.getFromAccount());
            unique.setMessageTime(imMessages.getMessageTime());
            unique.setContent(imMessages.getContent());
            unique.setQuery(imMessages.getQuery());
            unique.setNotiState(imMessages.getMessageState());
            getNotiListEntityDao().update(unique);
        } else {
            NotiListEntity notiListEntity = new NotiListEntity();
            notiListEntity.setMessageId(imMessages.getMessageId());
            notiListEntity.setFromAccount(imMessages.getFromAccount());
            notiListEntity.setMessageTime(imMessages.getMessageTime());
            notiListEntity.setContent(imMessages.getContent());
            notiListEntity.setQuery(imMessages.getQuery());
            notiListEntity.setNotiState(imMessages.getMessageState());
            getNotiListEntityDao().insert(notiListEntity);
        }

    }

}
