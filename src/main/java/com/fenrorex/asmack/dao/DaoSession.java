/*
 * Builds one greenDAO session over a database, with one DAO for each of ten entity tables. The
 * constructor takes the per-DAO configurations from the given map and clones each one. It gives
 * each clone an identity scope of the requested type, builds the DAO over it, and registers that
 * DAO under its entity class. After construction the session only hands out those DAO instances.
 * All of them share this session and its database, and the identity caches belong to the cloned
 * configs, not to the map passed in.
 */
package com.fenrorex.asmack.dao;

import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.entity.EidtLearnCircleEntity;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.GroupJoinGroupMember;
import com.fenrorex.asmack.entity.GroupMemberEntity;
import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.entity.NewCircleMessageEntity;
import com.fenrorex.asmack.entity.NotiListEntity;
import com.fenrorex.asmack.entity.TeacherEntity;
import com.fenrorex.asmack.entity.UserEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

  /**
   * Per-DAO configurations, each cloned from the constructor's map and given this session's
   * identity scope. Each one is handed to exactly one DAO below and is never replaced.
   */
  private final DaoConfig chatEntityDaoConfig;
  private final DaoConfig eidtLearnCircleEntityDaoConfig;
  private final DaoConfig groupEntityDaoConfig;
  private final DaoConfig groupJoinGroupMemberDaoConfig;
  private final DaoConfig groupMemberEntityDaoConfig;
  private final DaoConfig messageListEntiryDaoConfig;
  private final DaoConfig newCircleMessageEntityDaoConfig;
  private final DaoConfig notiListEntityDaoConfig;
  private final DaoConfig teacherEntityDaoConfig;
  private final DaoConfig userEntityDaoConfig;

  /**
   * DAOs built once in the constructor over the configs above. Each is constructed with this
   * session as its owner, so every getter returns the same instance for the life of the session.
   */
  private final ChatEntityDao chatEntityDao;
  private final EidtLearnCircleEntityDao eidtLearnCircleEntityDao;
  private final GroupEntityDao groupEntityDao;
  private final GroupJoinGroupMemberDao groupJoinGroupMemberDao;
  private final GroupMemberEntityDao groupMemberEntityDao;
  private final MessageListEntiryDao messageListEntiryDao;
  private final NewCircleMessageEntityDao newCircleMessageEntityDao;
  private final NotiListEntityDao notiListEntityDao;
  private final TeacherEntityDao teacherEntityDao;
  private final UserEntityDao userEntityDao;

  /**
   * The map must hold an entry for each of the ten DAO classes. The IdentityScopeType decides what
   * kind of identity scope initIdentityScope sets up on each cloned config.
   */
  public DaoSession(Database db, IdentityScopeType type,
      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
          daoConfigMap) {
    super(db);

    // Cloning comes before initIdentityScope so the scope is attached to this session's copy and
    // not to the shared config in the map. If a DAO class is absent from the map, get returns null
    // and clone throws NullPointerException, which aborts the session.
    chatEntityDaoConfig = daoConfigMap.get(ChatEntityDao.class).clone();
    chatEntityDaoConfig.initIdentityScope(type);

    eidtLearnCircleEntityDaoConfig = daoConfigMap.get(EidtLearnCircleEntityDao.class)
        .clone();
    eidtLearnCircleEntityDaoConfig.initIdentityScope(type);

    groupEntityDaoConfig = daoConfigMap.get(GroupEntityDao.class).clone();
    groupEntityDaoConfig.initIdentityScope(type);

    groupJoinGroupMemberDaoConfig = daoConfigMap.get(GroupJoinGroupMemberDao.class)
        .clone();
    groupJoinGroupMemberDaoConfig.initIdentityScope(type);

    groupMemberEntityDaoConfig = daoConfigMap.get(GroupMemberEntityDao.class).clone();
    groupMemberEntityDaoConfig.initIdentityScope(type);

    messageListEntiryDaoConfig = daoConfigMap.get(MessageListEntiryDao.class).clone();
    messageListEntiryDaoConfig.initIdentityScope(type);

    newCircleMessageEntityDaoConfig = daoConfigMap.get(NewCircleMessageEntityDao.class)
        .clone();
    newCircleMessageEntityDaoConfig.initIdentityScope(type);

    notiListEntityDaoConfig = daoConfigMap.get(NotiListEntityDao.class).clone();
    notiListEntityDaoConfig.initIdentityScope(type);

    teacherEntityDaoConfig = daoConfigMap.get(TeacherEntityDao.class).clone();
    teacherEntityDaoConfig.initIdentityScope(type);

    userEntityDaoConfig = daoConfigMap.get(UserEntityDao.class).clone();
    userEntityDaoConfig.initIdentityScope(type);

    // DAOs are created only after every config has its identity scope, because each DAO receives
    // its config at construction. Passing this session lets each DAO be tied to it.
    chatEntityDao = new ChatEntityDao(chatEntityDaoConfig, this);
    eidtLearnCircleEntityDao = new EidtLearnCircleEntityDao(eidtLearnCircleEntityDaoConfig,
        this);
    groupEntityDao = new GroupEntityDao(groupEntityDaoConfig, this);
    groupJoinGroupMemberDao = new GroupJoinGroupMemberDao(groupJoinGroupMemberDaoConfig,
        this);
    groupMemberEntityDao = new GroupMemberEntityDao(groupMemberEntityDaoConfig, this);
    messageListEntiryDao = new MessageListEntiryDao(messageListEntiryDaoConfig, this);
    newCircleMessageEntityDao = new NewCircleMessageEntityDao(
        newCircleMessageEntityDaoConfig, this);
    notiListEntityDao = new NotiListEntityDao(notiListEntityDaoConfig, this);
    teacherEntityDao = new TeacherEntityDao(teacherEntityDaoConfig, this);
    userEntityDao = new UserEntityDao(userEntityDaoConfig, this);

    // registerDao maps each entity class to its DAO, so the base session's entity-level calls
    // (insert, update, delete, load), which find the DAO by the entity's class, reach the right
    // table.
    registerDao(ChatEntity.class, chatEntityDao);
    registerDao(EidtLearnCircleEntity.class, eidtLearnCircleEntityDao);
    registerDao(GroupEntity.class, groupEntityDao);
    registerDao(GroupJoinGroupMember.class, groupJoinGroupMemberDao);
    registerDao(GroupMemberEntity.class, groupMemberEntityDao);
    registerDao(MessageListEntiry.class, messageListEntiryDao);
    registerDao(NewCircleMessageEntity.class, newCircleMessageEntityDao);
    registerDao(NotiListEntity.class, notiListEntityDao);
    registerDao(TeacherEntity.class, teacherEntityDao);
    registerDao(UserEntity.class, userEntityDao);
  }

  /**
   * Getters return the instances built in the constructor and create nothing new.
   */
  public ChatEntityDao getChatEntityDao() {
    return chatEntityDao;
  }

  public EidtLearnCircleEntityDao getEidtLearnCircleEntityDao() {
    return eidtLearnCircleEntityDao;
  }

  public GroupEntityDao getGroupEntityDao() {
    return groupEntityDao;
  }

  public GroupMemberEntityDao getGroupMemberEntityDao() {
    return groupMemberEntityDao;
  }

  public MessageListEntiryDao getMessageListEntiryDao() {
    return messageListEntiryDao;
  }

  public NewCircleMessageEntityDao getNewCircleMessageEntityDao() {
    return newCircleMessageEntityDao;
  }

  public NotiListEntityDao getNotiListEntityDao() {
    return notiListEntityDao;
  }

  public TeacherEntityDao getTeacherEntityDao() {
    return teacherEntityDao;
  }

  public UserEntityDao getUserEntityDao() {
    return userEntityDao;
  }
}
