/*
 * Singleton that holds the XMPP connection handed over by setConnection and sends IMProtocal
 * messages over it as JSON text. A message goes either as a one-to-one chat or into a multi-user
 * room. The five listener and interceptor objects are created once in the constructor. disconnect
 * removes those same instances from the connection before closing it and always leaves the field
 * null. After that, sendMessage2 only logs that there is no connection until setConnection is
 * called again.
 */
package com.fenrorex.asmack.data;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.listener.ConnectionStateListener;
import com.fenrorex.asmack.listener.ReceiveMessageListener;
import com.fenrorex.asmack.listener.SendMessageInterceptor;
import com.fenrorex.asmack.listener.SendPresenceInterceptor;
import com.fenrorex.asmack.listener.SubscribePresenceListener;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.util.LogUtil;
import com.fenrorex.asmack.util.ObjectUtil;

import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * XMPP connection manager
 */
public class XmppManager {

    /**
     * volatile so that the double-checked read in getInstance sees a fully built manager.
     */
    private static volatile XmppManager instance;

    /**
     * Stays null until setConnection and is set back to null by disconnect.
     */
    private XMPPTCPConnection connection = null;
    private final Context context;

    private final int maxAttempts = 30;
    private final long timeoutMillis = 60 * 1000;

    /**
     * These are kept as fields because removal from the connection needs the same object
     * instances.
     */
    private ConnectionStateListener connectionListener;
    private SendMessageInterceptor sendInterceptor;
    private ReceiveMessageListener packetListener;
    private SendPresenceInterceptor receiveInterceptor;
    private SubscribePresenceListener receiveListener;


    private XmppManager(Context context) {
        this.context = context;
        connectionListener = new ConnectionStateListener();
        sendInterceptor = new SendMessageInterceptor();
        packetListener = new ReceiveMessageListener();
        receiveInterceptor = new SendPresenceInterceptor();
        receiveListener = new SubscribePresenceListener();

    }

    /**
     * Only the context from the first call is kept; later arguments are ignored.
     */
    public static XmppManager getInstance(Context context) {
        if (instance == null) {
            synchronized (XmppManager.class) {
                if (instance == null) {
                    instance = new XmppManager(context);
                }
            }
        }
        return instance;

    }

    private XMPPTCPConnection getConnection() {
        return connection;
    }

    /**
     * Hands over the service's logged-in connection.
     */
    public void setConnection(XMPPTCPConnection connection) {
        this.connection = connection;
    }

    public void disconnect() {
        if (null != connection) {
            // Any exception from the removals or the close is logged and swallowed, and the
            // finally block still drops the reference.
            try {
                // connection listener
                connection.removeConnectionListener(connectionListener);

                // message listener / interceptor
                connection.removePacketInterceptor(sendInterceptor);
                connection.removePacketListener(packetListener);

                // Removed as an interceptor and as a listener respectively, matching the
                // connection methods each object is passed to here.
                connection.removePacketInterceptor(receiveInterceptor);
                connection.removePacketListener(receiveListener);

                // close connection
                connection.disconnect();

            } catch (Exception e) {
                LogUtil.error("zer,disconnection asmack --->" + e.getMessage());
                e.printStackTrace();
            } finally {
                connection = null;
            }

            LogUtil.printConsole("xmpp close connection");
        }
    }

    /**
     * Sends nothing, and only logs an error, unless a connected connection is present. An empty
     * protocal and any type other than chat or group chat are dropped without a log entry. Send
     * failures are printed and not passed to the caller, so a return does not mean delivery.
     */
    public void sendMessage2(ImType type,IMProtocal protocal) {
        LogUtil.printConsole("zer,msg send");
        if (null != getConnection() && getConnection().isConnected()) {
            if (ObjectUtil.isNotEmpty(protocal)) {
                if (type == ImType.TYPE_CHAT) {
                    try {

                        // A new chat with no message listener is created for the receiver's JID on
                        // each send, and the whole protocal object becomes the message body as
                        // JSON.
                        ChatManager.getInstanceFor(getConnection())
                                .createChat(IMClient.toUserJid(protocal.getToUser()), null)
                                .sendMessage(JSON.toJSONString(protocal));
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                } else if (type == ImType.TYPE_CHATGROUP) {
                    try {
                        // A MultiUserChat object is built for the room JID on every send. The
                        // message is addressed from the sender's user JID to the room JID with
                        // type groupchat.
                        MultiUserChat multiUserChat = new MultiUserChat(getConnection(), IMClient.toGroupJid(protocal.getToUser()));
                        Message message = multiUserChat.createMessage();
                        message.setBody(JSON.toJSONString(protocal));
                        message.setFrom(IMClient.toUserJid(protocal.getFromUser()));
                        message.setTo(IMClient.toGroupJid(protocal.getToUser()));
                        message.setType(Message.Type.groupchat);
                        multiUserChat.sendMessage(message);
                    } catch (XMPPException e) {
                        e.printStackTrace();
                    } catch (SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            LogUtil.error("-----xmpp not connect------");
        }
    }


}
