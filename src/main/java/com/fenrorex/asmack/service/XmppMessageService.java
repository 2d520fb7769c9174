/*
 * Runs an Android service that owns one Smack XMPP TCP connection, logs in over it and hands
 * parsed JSON message bodies to registered callbacks. Bound clients get a LocalBinder, register
 * IMessageCallback objects and call login, sendPacket or closeXmppConnect, which go to login2,
 * sendPacket2 and disconnect. Outgoing Message packets pass through MessageInterceptor and
 * incoming ones through MessageListener; both parse the body into IMProtocal and pick a callback
 * by its query code. A start with cached credentials rebuilds the connection, and a background
 * thread keeps retrying connect and login while the connection exists but is not connected. The
 * static config must be set before any connection is built.
 */
package com.fenrorex.asmack.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.config.AsmackConfig;
import com.fenrorex.asmack.event.LoginConflictEvent;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.imenum.LoginResult;
import com.fenrorex.asmack.listener.ConnectionStateListener;
import com.fenrorex.asmack.listener.ReceiveMessageListener;
import com.fenrorex.asmack.listener.SendMessageInterceptor;
import com.fenrorex.asmack.listener.SendPresenceInterceptor;
import com.fenrorex.asmack.listener.SubscribePresenceListener;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.data.XmppManager;
import com.fenrorex.asmack.data.ThreadPoolHolder;
import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.model.ContactsGroupListBean;
import com.fenrorex.asmack.model.ContactsUserListBean;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.LoginRes;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.msgbean.AddGroupMessageBean;
import com.fenrorex.asmack.msgbean.NewMemberJoinGroupMessageBean;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.LogUtil;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.asmack.util.ObjectUtil;
import com.fenrorex.asmack.util.PrefsUtil;
import com.fenrorex.asmack.util.RxBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.ping.PingManager;

/**
 * Describe: xmpp后台服务
 */

public class XmppMessageService extends Service {

    /**
     * Read by initConnection, connect, login2 and the reconnect thread for host, port, server name
     * and login resource. If it is null, initConnection throws a NullPointerException:
     * onStartCommand catches it, but login2 lets it propagate to the binder caller.
     */
    public static AsmackConfig config;
    public XmppMessageService() {
        super();
    }

    /* 消息回调 */
    private List<IMessageCallback> messageCallbacks = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Each start throws away any existing connection and its listeners, builds a new unconnected
     * one and lets reconnect() connect and log in on a background thread, so this call itself does
     * no network work.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Without a cached login nothing is built, and xmppConnection stays null until a
            // client calls login through the binder.
            if (hasLoginInfo()) {
                disconnect();
                initConnection();
                // reconnect() sees a connection that exists but is not connected, so
                // needsReconnect() is true and the retry thread starts.
                reconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read, so a redelivered null intent causes no error here.
        return START_STICKY;
    }

    /**
     * Requires all three cached fields to be non-empty, even though the reconnect thread only uses
     * account and psw.
     */
    private boolean hasLoginInfo() {
        LoginRes res = LoginCache.getLogin();
        return res != null && !TextUtils.isEmpty(res.account)
                && !TextUtils.isEmpty(res.psw) && !TextUtils.isEmpty(res.monoid);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder per bind, but every binder works on the same callback list and connection
        // of this service instance.
        return new LocalBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Removes the listeners and closes the socket before the service is torn down; the null it
        // leaves also stops any running reconnect loop.
        disconnect();
        super.onDestroy();
    }

    /**
     * xmpp服务核心connection
     */
    private XMPPTCPConnection xmppConnection;

    /*连接相关配置对象*/
    private final int pingInterval = 30;
    /**
     * Applied in connect(): 60 000 ms is the wait for a reply to a request such as login, and
     * pingInterval (30 seconds) is handed to PingManager to keep the link checked.
     */
    private final long replyTimeoutMillis = 60 * 1000L;

    /*消息接收与发送*/
    private ConnectionStateListener connectionListener;
    /**
     * These instances are created by initConnection and registered by connect; disconnect removes
     * the same objects, so they must not be replaced while a connection is live.
     */
    private MessageInterceptor messageInterceptor;
    private MessageListener messageListener;
    private SendPresenceInterceptor presenceInterceptor;
    private SubscribePresenceListener presenceListener;

    /**
     * 初始化connection
     */
    private void initConnection() {
        // 配置 connection
        ConnectionConfiguration configuration = new ConnectionConfiguration(config.getServerHost(), config.getServerPort(),config.getServerName());
        // The configuration carries host, port and service name from config and is fixed once the
        // connection object is built.
        configuration.setDebuggerEnabled(false);

        // In Smack, SecurityMode.enabled uses TLS when the server offers it and falls back to
        // plain otherwise.
        configuration.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        // 允许自动连接
        configuration.setReconnectionAllowed(true);
        // Makes Smack send an initial available presence on login; login2 sends its own available
        // presence as well.
        configuration.setSendPresence(true);
        // Only constructs the connection; no socket is opened until connect() runs.
        xmppConnection = new XMPPTCPConnection(configuration);
        // 定义监听
        connectionListener = new ConnectionStateListener();
        // 定义消息拦截器
        messageInterceptor = new MessageInterceptor();
        messageListener = new MessageListener();
        presenceInterceptor = new SendPresenceInterceptor();
        presenceListener = new SubscribePresenceListener();
    }

    /**
     * 开启xmpp连接
     *
     * @return 连接并注册监听成功返回true
     */
    private boolean connect() {
        // Returns false when there is no connection object or when connecting throws; listeners
        // are registered only after the socket is up, and true is returned only once all of them
        // are added.
        boolean result = false;
        try {
            LogUtil.info("IPAddress,xmpp SERVER_HOST = " + config.getServerHost() + " SERVER_PORT = " + config.getServerPort() + " 是否为空:" + (xmppConnection == null));
            if (xmppConnection != null) {
                // Throws if the server cannot be reached; the exception is caught below and false
                // is returned, which the reconnect loop treats as a retry.
                xmppConnection.connect();
                xmppConnection.setPacketReplyTimeout(replyTimeoutMillis);
                PingManager.getInstanceFor(xmppConnection).setPingInterval(pingInterval);
                // Message and Presence packets are split with PacketTypeFilter, so each
                // interceptor or listener sees only one packet class and can cast without
                // checking.
                xmppConnection.addConnectionListener(connectionListener);
                // 添加消息拦截器
                xmppConnection.addPacketInterceptor(messageInterceptor,
                        new PacketTypeFilter(Message.class));
                // 添加消息监听
                xmppConnection.addPacketListener(messageListener,
                        new PacketTypeFilter(Message.class));
                // 添加离线状态拦截器
                xmppConnection.addPacketInterceptor(presenceInterceptor,
                        new PacketTypeFilter(Presence.class));
                // 添加联系人列表状态变更监听
                xmppConnection.addPacketListener(presenceListener,
                        new PacketTypeFilter(Presence.class));
                result = true;
            }
        } catch (XMPPException xe) {
            xe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 关闭xmpp连接
     */
    private void disconnect() {
        // Does nothing when no connection exists, so repeated calls are harmless.
        if (xmppConnection != null) {
            try {
                // 连接断开监听
                xmppConnection.removeConnectionListener(connectionListener);
                // 拦截消息发送
                xmppConnection.removePacketInterceptor(messageInterceptor);
                // 接收消息监听
                xmppConnection.removePacketListener(messageListener);
                xmppConnection.removePacketInterceptor(presenceInterceptor);
                xmppConnection.removePacketListener(presenceListener);
                xmppConnection.disconnect();
            } catch (Exception e) {
                LogUtil.error("zer," + "disconnection asmack --->" + e.getMessage());
                e.printStackTrace();
            } finally {
                // Cleared in finally so the field is null even when listener removal or disconnect
                // throws; needsReconnect() then returns false and any reconnect thread exits its
                // loop.
                xmppConnection = null;
            }
            LogUtil.printConsole("xmpp close connection");
        }
    }

    /* ==========================　自动重连　===================================　*/
    private Thread reconnectThread;

    /**
     * 自动重连
     */
    private synchronized void reconnect() {
        // Synchronized so two concurrent calls cannot both see a dead thread and start two; a new
        // thread starts only when reconnection is needed and no earlier one is alive.
        Log.d("xmpp", "reconnect: ---" + needsReconnect());
        if (needsReconnect()
                && (reconnectThread == null || !reconnectThread.isAlive())) {
            reconnectThread = new Thread() {
                // Five one-second sleeps: each round waits about 5 seconds before attempting a
                // connect, counting 5 down to 0, and stops early if the connection comes up or is
                // set to null.
                private int getRetryCount() {
                    return 5;
                }

                @Override
                public void run() {
                    // 等待，以便连接真正断开。
                    while (needsReconnect()) {
                        int count = getRetryCount();
                        while (needsReconnect() && count > 0) {
                            try {
                                Thread.sleep(1000);
                                count--;
                                Log.i("xmpp", "reconnect: " + count);
                            } catch (InterruptedException e) {
                                // An interrupted sleep does not decrement count, so interruption
                                // alone does not shorten the wait or end the thread.
                                LogUtil.warn("Sleeping thread interrupted");
                            }
                        }
                        try {
                            if (needsReconnect()) {
                                // Connects the same object built by initConnection, then logs in
                                // with the cached account and password and the resource from
                                // config.
                                if (connect()) {
                                    LoginRes loginRes = LoginCache.getLogin();
                                    // 登录
                                    xmppConnection.login(loginRes.account,
                                            loginRes.psw, config.getLoginResource());
                                    // Publishes the live connection to IMClient and XmppManager so
                                    // other code sends over it, then asks for messages queued
                                    // while offline.
                                    IMClient.setConnection(xmppConnection);
                                    XmppManager.getInstance(XmppMessageService.this).setConnection(xmppConnection);
                                    //断开或切换网络后,重新获取离线消息
                                    IMClient.sendOfflineMessageRequest();
                                    // Clears the field so a later reconnect() can start a fresh
                                    // thread; the outer loop ends because the connection now
                                    // reports connected.
                                    reconnectThread.interrupt();
                                    reconnectThread = null;
                                }
                            }
                        } catch (Exception re) {
                            // If the socket came up but login failed, it is closed again so
                            // isConnected is false and the next round retries connect plus login;
                            // left connected, needsReconnect() would be false and the loop would
                            // stop unauthenticated.
                            LogUtil.warn("reconnect faile");
                            try {
                                XMPPTCPConnection conn = xmppConnection;
                                if (conn != null && conn.isConnected() && !conn.isAuthenticated()) {
                                    conn.disconnect();
                                }
                            } catch (Exception de) {
                                LogUtil.warn("reconnect faile");
                            }
                        }
                    }
                }
            };
            // Daemon so this thread never keeps the process alive on its own.
            reconnectThread.setName("Smack Reconnection Manager");
            reconnectThread.setDaemon(true);
            reconnectThread.start();
        }
    }

    /**
     * 判断是否需要重新连接
     *
     * @return connection存在但未连接时返回true
     */
    private boolean needsReconnect() {
        // A null connection means "stopped on purpose" (disconnect ran), so only an existing but
        // unconnected connection triggers retries.
        return xmppConnection != null
                && (!xmppConnection.isConnected());
    }


    /**
     * Runs synchronously on the caller's thread. It always calls disconnect first, so every call
     * builds a fresh connection and connects before logging in; a failed connect returns
     * SERVERERROR at once.
     */
    private LoginResult login2(final String monoId, String userName, String password) {
        disconnect();
        try {
            if (xmppConnection == null || !xmppConnection.isConnected()) {
                initConnection();
                if (!connect()) {
                    return LoginResult.SERVERERROR;
                }
            }
            // Login runs only on a connected, not yet authenticated connection; otherwise control
            // falls through to the SERVERERROR return at the end.
            if (!xmppConnection.isAuthenticated()
                    && xmppConnection.isConnected()) {
                xmppConnection.login(userName, password, config.getLoginResource());
                // Announces the user as available right after authentication.
                Presence presence = new Presence(Presence.Type.available);
                presence.setMode(Presence.Mode.available);
                xmppConnection.sendPacket(presence);
                IMClient.setConnection(xmppConnection);
                XmppManager.getInstance(this).setConnection(xmppConnection);

                // Marks the session as logged in in preferences before the contact sync starts.
                PrefsUtil.setLoggedIn(this, true);

                // Runs on a pool thread after SUCCESS has already been returned: users are saved,
                // then groups are inserted, then offline messages are requested, so stored
                // contacts exist before offline messages arrive. Null or empty lists are skipped.
                ThreadPoolHolder.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        //保存用户联系人到数据库
                        ContactsUserListBean contactsUserListBean = IMClient.getUserContacts(monoId);
                        if (contactsUserListBean != null && ObjectUtil.isNotEmpty(contactsUserListBean.getContent())) {
                            for (UserBean userBean : contactsUserListBean.getContent()) {
                                UserDb.saveUserFromBean(userBean);
                            }
                        }

                        //保存群组关系到数据库
                        ContactsGroupListBean contactsGroupListBean = IMClient.getGroupContacts(monoId);
                        if (contactsGroupListBean != null && ObjectUtil.isNotEmpty(contactsGroupListBean.getContent())) {
                            for (GroupBean groupBean : contactsGroupListBean.getContent()) {
                                DaoManager.getInstance(AppContext.getContext()).insertGroup(groupBean);
                            }
                        }

                        IMClient.sendOfflineMessageRequest();
                    }
                });

                return LoginResult.SUCCESS;
            }
        } catch (XMPPException e) {
            // The result is picked by substring of the exception text, checked in this order, and
            // the first match wins; for example text containing only "not-authorized" gives
            // AUTHERROR, and text matching none of the four gives SERVERERROR.
            if (e.toString().contains("not-user-found")) {
                return LoginResult.ACCOUNTERROR;
            } else if (e.toString().contains("not-user-password")) {
                return LoginResult.PSWERROR;
            } else if (e.toString().contains("not-authorized")) {
                return LoginResult.AUTHERROR;
            } else if (e.toString().contains("sms-error-timout")) {
                return LoginResult.SMSCODETIMEOUT;
            } else {
                //连接服务器错误
                e.printStackTrace();
                return LoginResult.SERVERERROR;
            }
        }catch(SmackException.NotConnectedException e){
            e.printStackTrace();
        }catch (javax.security.sasl.SaslException e) {
            e.printStackTrace();
        } catch (SmackException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return LoginResult.SERVERERROR;
    }

    /*
    * 发送消息
    * */
    private void sendPacket2(ImType type, IMProtocal message) {
        // Sends on the caller's thread. When not connected it logs and returns, and no callback
        // learns that the send failed.
        LogUtil.printConsole("zer,msg send");
        if (xmppConnection == null || !xmppConnection.isConnected()) {
            LogUtil.error("-----xmpp not connect------");
            return;
        }

        // Null or empty messages are dropped, and any type other than TYPE_CHAT and TYPE_CHATGROUP
        // sends nothing.
        if (ObjectUtil.isNotEmpty(message)) {
            //单人聊天
            if (type == ImType.TYPE_CHAT) {
                try {
                    // The whole IMProtocal is serialized to JSON as the body, addressed to the
                    // user JID built from toUser; the chat is created without a listener on every
                    // send.
                    Chat chat = ChatManager.getInstanceFor(xmppConnection)
                            .createChat(IMClient.toUserJid(message.getToUser()), null);
                    chat.sendMessage(JSON.toJSONString(message));
                } catch (XMPPException e) {
                    e.printStackTrace();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
                //群聊
            } else if (type == ImType.TYPE_CHATGROUP) {
                Message msg;
                try {
                    // Builds a groupchat message for the room JID from toUser, with the sender's
                    // user JID as from; send errors are only printed.
                    MultiUserChat muc = new MultiUserChat(xmppConnection, IMClient.toGroupJid(message.getToUser()));
                    msg = muc.createMessage();
                    msg.setBody(JSON.toJSONString(message));
                    msg.setFrom(IMClient.toUserJid(message.getFromUser()));
                    msg.setTo(IMClient.toGroupJid(message.getToUser()));
                    msg.setType(Message.Type.groupchat);
                    muc.sendMessage(msg);
                } catch (XMPPException e) {
                    e.printStackTrace();
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*　==============================　连接回调监听 =====================================　*/

    /**
     * 连接成功后监听发出消息
     */
    private class MessageInterceptor extends SendMessageInterceptor {

        /**
         * Smack calls this for every outgoing Message before it goes out, so state 0 means the
         * packet was handed to the connection, not that the server received it. The first query
         * code that matches picks one callback type; unmatched codes notify no one.
         */
        @Override
        public void interceptPacket(Packet packet) {
            super.interceptPacket(packet);
            // The cast relies on the PacketTypeFilter(Message.class) used when this interceptor
            // was registered.
            Message m = (Message) packet;
            String json = m.getBody();
            if (ObjectUtil.isNotEmpty(json)) {
                IMProtocal beforSendIMProtocal = JSON.parseObject(json, IMProtocal.class);
                if (beforSendIMProtocal.getQuery().equals(ImQueryCode.SUBSCRIBE.getQuery())) {//订阅好友
                    for (IMessageCallback callback : messageCallbacks) {
                        callback.onSubscribe(0, beforSendIMProtocal);//0表示成功发送该消息
                    }
                } else if (beforSendIMProtocal.getQuery().equals(ImQueryCode.UNSUBSCRIBE.getQuery())) {//取消订阅（订阅）
                    for (IMessageCallback callback : messageCallbacks) {
                        callback.onUnsubscribe(0, beforSendIMProtocal);
                    }
                } else if (beforSendIMProtocal.getQuery().equals(ImQueryCode.INITADDFRIEND.getQuery())) {//添加好友
                    for (IMessageCallback callback : messageCallbacks) {
                        callback.onAddFriend(0, beforSendIMProtocal);
                    }
                } else if (beforSendIMProtocal.getQuery().equals(ImQueryCode.PASSADDFRIEND.getQuery())) {//同意添加好友
                    for (IMessageCallback callback : messageCallbacks) {
                        callback.passAddFriend(0, beforSendIMProtocal);
                    }
                } else if (beforSendIMProtocal.getQuery().equals(ImQueryCode.UNSUBSCRIBLE.getQuery())) {//解除好友关系
                    for (IMessageCallback callback : messageCallbacks) {
                        callback.onUnsubscrible(0, beforSendIMProtocal);
                    }
                } else if (beforSendIMProtocal.getQuery().equals(ImQueryCode.CHATGROUP_MEMBER_OUT.getQuery())) {//用户退群
                    for (IMessageCallback callback : messageCallbacks) {
                        callback.onUserExitGroup(0, beforSendIMProtocal);
                    }
                } else if (beforSendIMProtocal.getQuery().equals(ImQueryCode.GROUP_MINE_NICKNAME_CHANGE.getQuery())) {//修改群里个人昵称
                    for (IMessageCallback callback : messageCallbacks) {
                        callback.onChangeMyNameInGroup(0, beforSendIMProtocal);
                    }
                } else if (beforSendIMProtocal.getQuery().equals(ImQueryCode.CHAT_VCARD.getQuery())) {//邀请个人加入群
                    for (IMessageCallback callback : messageCallbacks) {
                        callback.onInviteUser(0, beforSendIMProtocal);
                    }
                } else if (beforSendIMProtocal.getQuery().equals(ImQueryCode.ROOMMASTER_TRAN.getQuery())) {//转让群主
                    for (IMessageCallback callback : messageCallbacks) {
                        callback.onTransferMaster(0, beforSendIMProtocal);
                    }
                } else if (beforSendIMProtocal.getQuery().equals(ImQueryCode.CHAT_TEXT.getQuery())
                        || beforSendIMProtocal.getQuery().equals(ImQueryCode.CHATGROUP_TEXT.getQuery())) {//发送文本消息类型
                    // Text, image and audio sends, for both single and group chat, all go to
                    // onSendMessage with state 0.
                    for (IMessageCallback callback : messageCallbacks) {
                        callback.onSendMessage(0, beforSendIMProtocal);
                    }
                } else if (beforSendIMProtocal.getQuery().equals(ImQueryCode.CHAT_IMAGE.getQuery())
                        || beforSendIMProtocal.getQuery().equals(ImQueryCode.CHATGROUP_IMAGE.getQuery())) {//发送图片消息类型
                    for (IMessageCallback callback : messageCallbacks) {
                        callback.onSendMessage(0, beforSendIMProtocal);
                    }
                } else if (beforSendIMProtocal.getQuery().equals(ImQueryCode.CHAT_AUDIO.getQuery()) || beforSendIMProtocal.getQuery().equals(ImQueryCode.CHATGROUP_AUDIO.getQuery())) {
                    for (IMessageCallback callback : messageCallbacks) {
                        callback.onSendMessage(0, beforSendIMProtocal);
                    }
                }
            }
        }
    }

    /**
     * 连接成功,监听接收消息
     */
    private class MessageListener extends ReceiveMessageListener {

        /**
         * Runs for every incoming Message with a non-empty body: parses it, applies the two
         * special cases below, then notifies callbacks.
         */
        @Override
        public void processPacket(Packet packet) {
            super.processPacket(packet);
            Message m = (Message) packet;
            String json = m.getBody();
            if (ObjectUtil.isNotEmpty(json)) {
                IMProtocal afterReceiveIMProtocal = JSON.parseObject(json, IMProtocal.class);
                if(null != m.getFrom()){
                    // toUser is overwritten with the local part of the sender address, e.g.
                    // "123@server/res" becomes "123", so callbacks see the sending peer or room
                    // there.
                    afterReceiveIMProtocal.setToUser(m.getFrom().split("@")[0]);
                }
                // On an owner approval, the content is turned into a string and parsed as
                // AddGroupMessageBean, then a NEW_MEMBER_JOIN message naming the inviter is sent
                // to that room from the current login's monoid. That send passes through
                // MessageInterceptor, whose chain has no branch for it, so no send callback fires.
                if (afterReceiveIMProtocal.getQuery().equals(ImQueryCode.ROOMMASTER_AGREE_APPLY.getQuery())) {
                    AddGroupMessageBean addGroupMessageBean = JSON.parseObject(String.valueOf(afterReceiveIMProtocal.getContent()), AddGroupMessageBean.class);
                    IMProtocal im = new IMProtocal();
                    im.setMessageId(System.currentTimeMillis());
                    im.setFromUser(LoginCache.getLogin().monoid);
                    im.setMsgName("message");
                    im.setSendTime(System.currentTimeMillis());
                    im.setVer("1.0.0");
                    im.setToUser(addGroupMessageBean.getRoomid());
                    im.setQuery(ImQueryCode.NEW_MEMBER_JOIN.getQuery());
                    im.setContent(new NewMemberJoinGroupMessageBean(addGroupMessageBean.getInviter()));
                    sendPacket2(ImType.TYPE_CHATGROUP, im);
                } else if (afterReceiveIMProtocal.getQuery().equals(ImQueryCode.CONFLICT.getQuery())) {
                    //登录冲突被踢掉
                    disconnect();
                    // disconnect() has nulled the connection, so no reconnect runs; the conflict
                    // is then announced on RxBus, and the message is still passed to
                    // onRecerveMessage below.
                    RxBus.getInstance().post(new LoginConflictEvent());
                }

                // 录音不需要在这分发 ！
                if (!afterReceiveIMProtocal.getQuery().equals(ImQueryCode.CHAT_AUDIO.getQuery())
                    && !afterReceiveIMProtocal.getQuery().equals(ImQueryCode.CHATGROUP_AUDIO.getQuery()))
                {

                    // Every query code except the two audio ones, including the two special cases
                    // above, reaches each callback with state 0.
                    for (IMessageCallback callback : messageCallbacks) {
                        callback.onRecerveMessage(0, afterReceiveIMProtocal);
                    }
                }
            }
        }

    }

    /**
     * 供外部绑定调用xmpp服务的Binder
     */
    public class LocalBinder extends Binder implements IMessageService {

        @Override
        public void addMessageCallback(IMessageCallback callback) {
            // Null is ignored. The list is a CopyOnWriteArrayList, so listener threads can iterate
            // while callbacks are added or removed; adding the same callback twice makes it fire
            // twice.
            if (callback != null) {
                messageCallbacks.add(callback);
            }
        }

        @Override
        public void removeMessageCallback(IMessageCallback callback) {
            if (callback != null) {
                // Removes one occurrence; a callback that was never added is ignored.
                messageCallbacks.remove(callback);
            }
        }

        @Override
        public LoginResult login(String monoid, String userName, String password) {
            // Blocks the calling thread for the whole connect and login, and replaces any existing
            // connection.
            return XmppMessageService.this.login2(monoid,userName,password);
        }

        @Override
        public void sendPacket(ImType imType, IMProtocal message) {
            XmppMessageService.this.sendPacket2(imType,message);
        }

        @Override
        public void closeXmppConnect() {
            // Nulling the connection also ends a running reconnect loop, and nothing reconnects
            // until the next login or service start.
            XmppMessageService.this.disconnect();
        }
    }

}
