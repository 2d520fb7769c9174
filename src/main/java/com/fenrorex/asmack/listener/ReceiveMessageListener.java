/*
 * Casts each packet it receives to Message and treats the body as a JSON IMProtocal. processPacket
 * parses the body and sets toUser from the sender JID. It then picks one PacketProcessor by
 * comparing the query code against known codes and runs it. Chat text, image, audio and vCard
 * codes, friend request, friend accept and device binding also trigger an alert. With
 * AppFlags.enabled the alert plays the background sound, vibrates and posts a system notification;
 * otherwise it only plays the forward sound. Sound and vibration follow two shared-preference
 * switches, and those preferences are loaded lazily.
 */
package com.fenrorex.asmack.listener;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.R;
import com.fenrorex.asmack.config.AppFlags;
import com.fenrorex.asmack.data.GroupQuery;
import com.fenrorex.asmack.data.TeacherDb;
import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.GroupMemberEntity;
import com.fenrorex.asmack.entity.TeacherEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.TextMessageBean;
import com.fenrorex.asmack.packets.AddFriendAcceptProcessor;
import com.fenrorex.asmack.packets.AddFriendPacket;
import com.fenrorex.asmack.packets.AddFriendRefuseProcessor;
import com.fenrorex.asmack.packets.AddGroupMemberPacket;
import com.fenrorex.asmack.packets.AudioMessagePacket;
import com.fenrorex.asmack.packets.BindDevicePacket;
import com.fenrorex.asmack.packets.ChatMessageUpdateProcessor;
import com.fenrorex.asmack.packets.ChatSyncProcessor;
import com.fenrorex.asmack.packets.CircleMessageProcessor;
import com.fenrorex.asmack.packets.DissolveGroupPacket;
import com.fenrorex.asmack.packets.FriendAgreePacket;
import com.fenrorex.asmack.packets.FriendRelationProcessor;
import com.fenrorex.asmack.packets.FriendStatusPacket;
import com.fenrorex.asmack.packets.GroupClassifyProcessor;
import com.fenrorex.asmack.packets.GroupKickedProcessor;
import com.fenrorex.asmack.packets.GroupMasterTransferProcessor;
import com.fenrorex.asmack.packets.GroupMemberOutProcessor;
import com.fenrorex.asmack.packets.GroupMemberRemoveProcessor;
import com.fenrorex.asmack.packets.GroupMemoNameChangeProcessor;
import com.fenrorex.asmack.packets.GroupNotiProcessor;
import com.fenrorex.asmack.packets.ImageMessagePacket;
import com.fenrorex.asmack.packets.LoginConflictPacket;
import com.fenrorex.asmack.packets.NewMemberJoinHandler;
import com.fenrorex.asmack.packets.NoopPacketProcessor;
import com.fenrorex.asmack.packets.PacketProcessor;
import com.fenrorex.asmack.packets.SilentPacketProcessor;
import com.fenrorex.asmack.packets.TeacherInClassProcessor;
import com.fenrorex.asmack.packets.UpdateRoomNamePacket;
import com.fenrorex.asmack.packets.UserRelationHandler;
import com.fenrorex.asmack.packets.GroupInfoPacket;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.asmack.util.LogUtil;
import com.fenrorex.asmack.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class ReceiveMessageListener implements PacketListener {

    /**
     * Loaded on the first alert and then reused by both alert paths.
     */
    private SharedPreferences preferences;
    private List<EventCallback> listeners = new ArrayList<>();


    /**
     * One SoundPool on the music stream that can play up to two streams at once. Both sounds start
     * loading when the listener is constructed.
     */
    private final SoundPool soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    /**
     * SoundPool loads asynchronously, so a play call made before loading finishes can be silent.
     */
    private final int forwardSoundId = soundPool.load(AppContext.getContext(), R.raw.forward, 1);
    private final int backgroundSoundId = soundPool.load(AppContext.getContext(), R.raw.background, 1);

    @Override
    public void processPacket(Packet packet) {
        // Set only for the codes that alert the user. Every other code is handled without sound,
        // vibration or notification.
        boolean needNotify = false;
        // Precondition: only Message packets arrive here; any other packet type makes this cast
        // throw ClassCastException.
        Message pkt = (Message) packet;
        LogUtil.info("XmppReceiveMessageListener----->" + pkt.getBody() + " from:" + pkt.getFrom());
        PacketProcessor processor = null;

        String body = pkt.getBody();
        // When ObjectUtil.isNotEmpty rejects the body, nothing is parsed, processed or announced.
        if (ObjectUtil.isNotEmpty(body)) {
            IMProtocal baseChatBean = JSON.parseObject(body, IMProtocal.class);

            // The local part of the sender JID is stored as toUser; for example "123@host/res"
            // gives "123". showNotification later uses this value as a group's room id.
            if (pkt.getFrom() != null) baseChatBean.setToUser(pkt.getFrom().split("@")[0]);


            // The branches are tested top-down and the first match wins. A code that matches none
            // leaves processor null and needNotify false, so the message is ignored.
            if (baseChatBean.getQuery().equals(ImQueryCode.CHAT_TEXT.getQuery())
                || baseChatBean.getQuery().equals(ImQueryCode.CHATGROUP_TEXT.getQuery())) {

                //处理文字消息
                processor = new ChatSyncProcessor();
                needNotify = true;

            } else if (baseChatBean.getQuery().equals(ImQueryCode.CHAT_IMAGE.getQuery())
                || baseChatBean.getQuery().equals(ImQueryCode.CHATGROUP_IMAGE.getQuery())) {

                //处理图片消息
                processor = new ImageMessagePacket(this);
                needNotify = true;

            } else if (baseChatBean.getQuery().equals(ImQueryCode.CHAT_AUDIO.getQuery())
                || baseChatBean.getQuery().equals(ImQueryCode.CHATGROUP_AUDIO.getQuery())) {

                //处理语音消息
                processor = new AudioMessagePacket(this);
                needNotify = true;

            } else if (baseChatBean.getQuery().equals(String.valueOf(ImType.TYPE_TRAVEL_DYNAMIC.getValue()))
                || baseChatBean.getQuery().equals(String.valueOf(ImType.TYPE_TRAVEL_COMMENT.getValue()))
                || baseChatBean.getQuery().equals(String.valueOf(ImType.TYPE_TRAVEL_REPLY.getValue()))
                || baseChatBean.getQuery().equals(String.valueOf(ImType.TYPE_TRAVEL_LIKE.getValue()))
                || baseChatBean.getQuery().equals(String.valueOf(ImType.TYPE_TRAVEL_COMMENT_CANCLE.getValue()))
                || baseChatBean.getQuery().equals(String.valueOf(ImType.TYPE_TRAVEL_LIKE_CANCLE.getValue()))) {

                //处理朋友圈消息
                processor = new CircleMessageProcessor();

            } else if (baseChatBean.getQuery().equals(ImQueryCode.CHAT_VCARD.getQuery())) {

                //处理名片消息
                processor = new GroupInfoPacket();
                needNotify = true;

            } else if (baseChatBean.getQuery().equals(ImQueryCode.NEW_MEMBER_JOIN.getQuery())) {

                //处理新成员加入
                processor = new NewMemberJoinHandler();


            } else if (baseChatBean.getQuery().equals(ImQueryCode.ROOMMASTER_TRAN.getQuery())) {

                //处理群主变更成功
                processor = new GroupMasterTransferProcessor();

            } else if (baseChatBean.getQuery().equals(ImQueryCode.ROOM_APPLY.getQuery())) {

                processor = new FriendAgreePacket();

            } else if (baseChatBean.getQuery().equals(ImQueryCode.ROOM_DISSOLVE.getQuery())) {


                processor = new DissolveGroupPacket();

            } else if (baseChatBean.getQuery().equals(ImQueryCode.ROOMMASTER_AGREE_APPLY.getQuery())) {

                //入主人群确认
                processor = new AddGroupMemberPacket();


            } else if (baseChatBean.getQuery().equals(ImQueryCode.ROOM_REFUSE.getQuery())) {

                //入群邀请拒绝
                processor = new AddFriendRefuseProcessor();

            } else if (baseChatBean.getQuery().equals(ImQueryCode.ROOM_OUT.getQuery())) {

                //申请退群
                processor = new GroupMemberRemoveProcessor();


            } else if (baseChatBean.getQuery().equals(ImQueryCode.CHAT_MEMBER_OUT.getQuery())) {


                //老师将自己踢出群
                processor = new GroupKickedProcessor();

            } else if (baseChatBean.getQuery().equals(ImQueryCode.CHATGROUP_MEMBER_OUT.getQuery())) {
                //老师异常删除群成员，推送给群成员，包括主人
                processor = new GroupMemberOutProcessor();

            } else if (baseChatBean.getQuery().equals(ImQueryCode.CHAT_MSG_RECALL.getQuery())
                || baseChatBean.getQuery().equals(ImQueryCode.CHATGROUP_MSG_RECALL.getQuery())) {
                processor = new ChatMessageUpdateProcessor();


            }


            /***********************人人关系处理*******************************/

            else if (baseChatBean.getQuery().equals(ImQueryCode.SUBSCRIBE.getQuery())
                || baseChatBean.getQuery().equals(ImQueryCode.SUBSCRIBED.getQuery())) {

                //好友关注
                processor = new FriendRelationProcessor();

            } else if (baseChatBean.getQuery().equals(ImQueryCode.UNSUBSCRIBE.getQuery())
                || baseChatBean.getQuery().equals(ImQueryCode.UNSUBSCRIBED.getQuery())) {

                //非好友关注
                processor = new FriendStatusPacket();

            } else if (baseChatBean.getQuery().equals(ImQueryCode.UNSUBSCRIBLE.getQuery())
                || baseChatBean.getQuery().equals(ImQueryCode.UNSUBSCRIBLED.getQuery())) {

                //非好友取消关注
                processor = new UserRelationHandler();

            }
            /***********************群成员处理*******************************/
            else if (baseChatBean.getQuery().equals(ImQueryCode.ROOMNAME_MODIFY.getQuery())) {

                //主人群名称修改
                processor = new UpdateRoomNamePacket();

            } else if (baseChatBean.getQuery().equals(ImQueryCode.GROUP_NOTICE.getQuery())) {

                //群组公告
                processor = new GroupNotiProcessor();

            } else if (baseChatBean.getQuery().equals(ImQueryCode.ROOMMASTER_OPEN_PUSH.getQuery())) {

                //打开静默推送
                processor = new SilentPacketProcessor();

            } else if (baseChatBean.getQuery().equals(ImQueryCode.ROOMMASTER_CLOSE_PUSH.getQuery())) {

                //关闭静默推送
                processor = new NoopPacketProcessor();

            } else if (baseChatBean.getQuery().equals(ImQueryCode.GUIDE_GROUP_OVERDUE_PUSH.getQuery())) {


                processor = new GroupClassifyProcessor();

            } else if (baseChatBean.getQuery().equals(ImQueryCode.GROUP_MINE_NICKNAME_CHANGE.getQuery())) {

                //群内昵称更改
                processor = new GroupMemoNameChangeProcessor();


            }
            /************************登录处理********************************/

            else if (baseChatBean.getQuery().equals(ImQueryCode.CONFLICT.getQuery())) {

                //登录冲撞
                processor = new LoginConflictPacket();

            } else if (baseChatBean.getQuery().equals(ImQueryCode.INITADDFRIEND.getQuery())) {
                //好友申请
                processor = new AddFriendPacket();
                needNotify = true;

            } else if (baseChatBean.getQuery().equals(ImQueryCode.PASSADDFRIEND.getQuery())) {
                //好友申请通过
                processor = new AddFriendAcceptProcessor();
                needNotify = true;

            }
            /************************绑定设备通知********************************/

            else if (baseChatBean.getQuery().equals(ImQueryCode.BIND_DEVICE_RECEIVE.getQuery())) {
                //绑定成功
                processor = new BindDevicePacket();
                needNotify = true;

            }

            else if (baseChatBean.getQuery().equals(ImQueryCode.TEACHER_IN_CLASS.getQuery())
                || baseChatBean.getQuery().equals(ImQueryCode.TEACHER_OUT_CLASS.getQuery())) {
                //老师入班离班的通知
                processor = new TeacherInClassProcessor();
            }


            // The processor always runs before notifyMessage, so the notification is built only
            // after the message has been handled.
            if (processor != null) {
                processor.processPacket(baseChatBean, true);
            }

            // needNotify is only ever set together with a processor, so an unknown code never
            // raises an alert.
            if (needNotify) notifyMessage(baseChatBean);
        }

    }

    /**
     * Chooses between the full alert (sound, vibration and notification) and the forward sound on
     * its own.
     */
    private void notifyMessage(IMProtocal baseChatBean) {

        if (AppFlags.enabled) {

            playAlert(baseChatBean);

        } else {

            playForwardSound();
        }

    }

    private void playAlert(IMProtocal baseChatBean) {

        // Both alert methods run this same check, so whichever runs first loads the preference
        // file.
        if (preferences == null) {
            preferences = AppUtil.getContext().getSharedPreferences("edu_children_public", Context.MODE_PRIVATE);
        }

        // Both switches default to true, so a missing key means sound and vibration are on.
        if (preferences.getBoolean("message_tips_voice", true)) {
            // Arguments: full left and right volume, priority 1, loop 0 (play once), rate 1
            // (normal speed).
            soundPool.play(backgroundSoundId, 1, 1, 1, 0, 1);
        }

        if (preferences.getBoolean("message_tips_chock", true)) {
            Vibrator vibrator = (Vibrator) AppUtil.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // Waits 0 ms, then vibrates for 300 ms.
            long[] pattern = {0, 300};
            vibrator.vibrate(pattern, -1);//不重复震动传个-1，若重复，传个0
        }

        // The notification is posted whatever the two switches say.
        showNotification(baseChatBean);

    }

    /**
     * The quieter path: sound only, no vibration and no notification, still controlled by the
     * voice switch.
     */
    private void playForwardSound() {

        if (preferences == null) {
            preferences = AppUtil.getContext().getSharedPreferences("edu_children_public", Context.MODE_PRIVATE);
        }

        if (preferences.getBoolean("message_tips_voice", true)) {
            soundPool.play(forwardSoundId, 1, 1, 1, 0, 1);
        }

    }

    /**
     * Builds the notification's title, text, session id and chat type from the message and local
     * lookups, then posts it with a tap intent for that session.
     */
    private void showNotification(IMProtocal baseChatBean) {

        NotificationManager manager = (NotificationManager) AppUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O, notifications need a channel. The channel id is the app package name,
        // the same id the builder uses below; creating a channel again with an existing id does
        // not replace it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(AppUtil.getContext()
                .getPackageName(), "Channel1", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setShowBadge(false);//是否显示角标
            notificationChannel.enableLights(false);//是否开启指示灯
            notificationChannel.setLightColor(Color.GREEN);//指示灯
            if (manager != null) manager.createNotificationChannel(notificationChannel);
        }

        // These defaults (app name, empty text, empty session, type 0) stay in place whenever no
        // user, group or teacher is found.
        String title = AppUtil.getString4(R.string.app_name);
        String des = "";
        String sessionId = "";
        //1 单聊，2 群聊，3 老师会话，0 打开首页
        int chatType = 0;

        // Personage 0 covers single and group chats; any other value is handled as a teacher
        // conversation.
        if (baseChatBean.getPersonage() == 0) {

            // Only these four codes are single chat. Every other alerting code, including friend
            // request, friend accept and device binding, takes the group branch. A single-chat
            // vCard sets the title and session but leaves the text empty.
            if (baseChatBean.getQuery().equals(ImQueryCode.CHAT_IMAGE.getQuery())
                    || baseChatBean.getQuery().equals(ImQueryCode.CHAT_AUDIO.getQuery())
                    || baseChatBean.getQuery().equals(ImQueryCode.CHAT_TEXT.getQuery())
                    || baseChatBean.getQuery().equals(ImQueryCode.CHAT_VCARD.getQuery())) {

                UserEntity userEntity = UserDb.findUser(baseChatBean.getFromUser());
                if (userEntity != null) {

                    sessionId = baseChatBean.getFromUser();

                    // A memo name, when set, takes priority over the nickname.
                    if (TextUtils.isEmpty(userEntity.getMemoname())) {
                        title = userEntity.getNickname();
                    } else {
                        title = userEntity.getMemoname();
                    }

                    if (baseChatBean.getQuery().equals(ImQueryCode.CHAT_IMAGE.getQuery())) {
                        des = title + ": " + AppUtil.getString4(R.string.teacher_conversation_image);
                    } else if (baseChatBean.getQuery().equals(ImQueryCode.CHAT_AUDIO.getQuery())) {
                        des = title + ": " + AppUtil.getString4(R.string.teacher_conversation_voice);
                    } else if (baseChatBean.getQuery().equals(ImQueryCode.CHAT_TEXT.getQuery())) {
                        // The content is turned into a string and parsed again as a
                        // TextMessageBean; the preview text comes from getSourceDate.
                        TextMessageBean item = JSON.parseObject(String.valueOf(baseChatBean.getContent()), TextMessageBean.class);
                        des = title + ": " + item.getSourceDate();
                    }

                    // chatType changes only when the user is found, so an unknown sender keeps
                    // type 0 and opens the home action.
                    chatType = 1;
                }


            } else {

                // toUser here is the local part of the sender JID that processPacket set, looked
                // up as a room id.
                GroupEntity groupEntity = GroupQuery.findGroupByRoomId(baseChatBean.getToUser());
                if (groupEntity != null) {

                    String senderName = "";
                    sessionId = baseChatBean.getToUser();

                    if (TextUtils.isEmpty(groupEntity.getRoomName())) {
                        title = "";
                    } else {
                        title = groupEntity.getRoomName();
                    }

                    List<GroupMemberEntity> children = groupEntity.getGroupMembers();
                    if (children != null && children.size() > 0) {

                        // Member ids are compared as strings, so 42 matches "42". The loop does
                        // not break, so the last match wins. If no member matches, senderName
                        // stays empty and the text starts with ": ".
                        for (GroupMemberEntity child : children) {
                            if (String.valueOf(child.getMonoid()).equals(baseChatBean.getFromUser())) {
                                if (TextUtils.isEmpty(child.getRoomnickname())) {
                                    senderName = child.getNickname();
                                } else {
                                    senderName = child.getRoomnickname();
                                }
                            }
                        }
                    }

                    if (baseChatBean.getQuery().equals(ImQueryCode.CHATGROUP_IMAGE.getQuery())) {
                        des = senderName + ": " + AppUtil.getString4(R.string.teacher_conversation_image);
                    } else if (baseChatBean.getQuery().equals(ImQueryCode.CHATGROUP_AUDIO.getQuery())) {
                        des = senderName + ": " + AppUtil.getString4(R.string.teacher_conversation_voice);
                    } else if (baseChatBean.getQuery().equals(ImQueryCode.CHATGROUP_TEXT.getQuery())) {
                        TextMessageBean item = JSON.parseObject(String.valueOf(baseChatBean.getContent()), TextMessageBean.class);
                        des = senderName + ": " + item.getSourceDate();
                    }

                    chatType = 2;
                }

            }


        } else {

            //由老师发起的会话
            TeacherEntity item = TeacherDb.findTeacher(baseChatBean.getFromUser());
            // If the teacher is not found, the defaults stay and chatType remains 0. If the
            // teacher has no nickname, the text starts with ": ".
            if (item != null) {

                sessionId = baseChatBean.getFromUser();

                if (TextUtils.isEmpty(item.getNickName())) {
                    title = "";
                } else {
                    title = item.getNickName();
                }

                if (baseChatBean.getQuery().equals(ImQueryCode.CHAT_IMAGE.getQuery())) {
                    des = title + ": " + AppUtil.getString4(R.string.teacher_conversation_image);
                } else if (baseChatBean.getQuery().equals(ImQueryCode.CHAT_AUDIO.getQuery())) {
                    des = title + ": " + AppUtil.getString4(R.string.teacher_conversation_voice);
                } else if (baseChatBean.getQuery().equals(ImQueryCode.CHAT_TEXT.getQuery())) {
                    TextMessageBean vo = JSON.parseObject(String.valueOf(baseChatBean.getContent()),
                            TextMessageBean.class);
                    des = title + ": " + vo.getSourceDate();
                }

                chatType = 3;
            }

        }

        // The builder's channel id matches the channel created above; below Android O the id has
        // no effect.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppUtil.getContext(), AppUtil.getContext().getPackageName());
        builder.setContentTitle(title)
                .setContentText(des)
                .setContentIntent(createContentIntent(sessionId, chatType))
                .setTicker(des)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setLargeIcon(BitmapFactory.decodeResource(AppUtil.getContext().getResources(), R
                        .mipmap.ic_small_logo))
                .setSmallIcon(R.mipmap.ic_small_logo);

        // The notification id is the session id's hashCode, so a newer message from the same
        // session replaces the previous one; "123" gives 48690. Alerts with no session id all
        // share id 0.
        if (manager != null) manager.notify(TextUtils.isEmpty(sessionId) ? 0 : sessionId.hashCode(), builder.build());

    }

    /**
     * Maps the chat type to an intent action: 1 and 2 share the chat action, 3 uses the teacher
     * chat action, and anything else opens home. The session id and type travel as extras.
     */
    private PendingIntent createContentIntent(String sessionId, int chatType) {

        String action;
        if (chatType == 1) action = "com.fenrorex.educate.children.chat";
        else if (chatType == 2)
            action = "com.fenrorex.educate.children.chat";
        else if (chatType == 3)
            action = "com.fenrorex.educate.children.teacher.chat";
        else action = "com.fenrorex.educate.children.main.home";

        Intent intent = new Intent(action);
        intent.putExtra("PARAM_SESSION_ID", sessionId);
        intent.putExtra("PARAM_CHAT_TYPE", chatType);
        // The request code matches the notification id. With FLAG_UPDATE_CURRENT, a later intent
        // with the same action and code updates the existing PendingIntent's extras, while
        // different sessions get separate PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(AppUtil.getContext(),
                TextUtils.isEmpty(sessionId) ? 0 : sessionId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

}
