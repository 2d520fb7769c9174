package com.fenrorex.asmack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.config.AsmackConfig;
import com.fenrorex.asmack.data.ChatEntityQuery;
import com.fenrorex.asmack.data.DatabaseHelper;
import com.fenrorex.asmack.data.MessageFactory;
import com.fenrorex.asmack.entity.ChatEntity;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.imenum.LoginResult;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.LoginRes;
import com.fenrorex.asmack.msgbean.TextMessageBean;
import com.fenrorex.asmack.service.MessageServiceConnector;
import com.fenrorex.asmack.service.XmppMessageService;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.openfire.ChatServer;

import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The chat jobs against the chat server stand-in on loopback: the app's side goes through
 * MessageServiceConnector and IMClient as the screens call them; the other side is a second
 * phone, a plain XMPP client.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ChatJobsTest {

    private static final String PASSWORD = "secret";
    private static ChatServer server;
    private static int serial;

    private String me;
    private String friend;
    private MessageServiceConnector connector;
    private XMPPTCPConnection phone;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ChatServer();
        server.start(0);
        // the devices trust the server's certificate
        System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        // the app turns Smack's debugger on: on the JVM it prints, as the device's logs
        System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        serial++;
        me = "1" + serial + "01";
        friend = "1" + serial + "02";
        server.addUser(me, PASSWORD, "Me " + serial).addUser(friend, PASSWORD, "Friend " + serial);

        Application app = RuntimeEnvironment.getApplication();
        AppUtil.init(app, Process.myTid(), new Handler(Looper.getMainLooper()));
        AsmackConfig.build().serverHost("127.0.0.1").serverPort(server.getPort()).serverName(ChatServer.DOMAIN)
                .loginResource("android").init(app);

        XmppMessageService service = Robolectric.buildService(XmppMessageService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, XmppMessageService.class), service.onBind(new Intent(app, XmppMessageService.class)));
        connector = new MessageServiceConnector(app);
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        connector.closeXmppConnect();
        if (phone != null) {
            phone.disconnect();
        }
        DatabaseHelper.getInstance(AppUtil.getContext()).close();
    }

    /** Logs in as the login screen does: cached login, then the service's login. */
    private LoginResult logIn(String monoid, String password) {
        LoginRes login = new LoginRes();
        login.monoid = monoid;
        login.account = "student#" + monoid;
        login.psw = password;
        LoginCache.saveLogin(login);
        return connector.login(monoid, login.account, password);
    }

    private XMPPTCPConnection phone(String monoid) throws Exception {
        ConnectionConfiguration configuration = new ConnectionConfiguration("127.0.0.1", server.getPort(), ChatServer.DOMAIN);
        XMPPTCPConnection connection = new XMPPTCPConnection(configuration);
        connection.connect();
        connection.login("student#" + monoid, PASSWORD, "phone");
        connection.sendPacket(new Presence(Presence.Type.available));
        return connection;
    }

    private static IMProtocal text(String from, String to, ImQueryCode code, String words) {
        TextMessageBean bean = new TextMessageBean();
        bean.setSourceDate(words);
        IMProtocal protocal = new IMProtocal(code.getQuery(), "message", from, bean);
        protocal.setToUser(to);
        return protocal;
    }

    private static void send(XMPPTCPConnection connection, String to, IMProtocal protocal) throws Exception {
        Message message = new Message(to, Message.Type.chat);
        message.setBody(JSON.toJSONString(protocal));
        connection.sendPacket(message);
    }

    private static <T> T waitFor(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        T value = check.call();
        while ((value == null || Boolean.FALSE.equals(value)) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            value = check.call();
        }
        return value;
    }

    @Test
    public void logInSucceedsAndWrongPasswordOrAccountIsTold() {
        assertEquals(LoginResult.PSWERROR, logIn(me, "wrong"));
        assertEquals(LoginResult.ACCOUNTERROR, logIn("999999", PASSWORD));
        assertEquals(LoginResult.SUCCESS, logIn(me, PASSWORD));
    }

    @Test
    public void chatMessageIsSentReceivedAndStored() throws Exception {
        assertEquals(LoginResult.SUCCESS, logIn(me, PASSWORD));
        phone = phone(friend);
        PacketCollector inbox = phone.createPacketCollector(new PacketTypeFilter(Message.class));

        connector.sendPacket(ImType.TYPE_CHAT, MessageFactory.createProtocal(friend, ImQueryCode.CHAT_TEXT, textBean("hello")));
        Message got = (Message) inbox.nextResult(10000);
        assertNotNull(got);
        IMProtocal sent = JSON.parseObject(got.getBody(), IMProtocal.class);
        assertEquals(me, sent.getFromUser());

        send(phone, IMClient.toUserJid(me), text(friend, me, ImQueryCode.CHAT_TEXT, "hi back"));
        List<ChatEntity> chat = waitFor(() -> {
            List<ChatEntity> list = ChatEntityQuery.listBySession(friend);
            return list.size() == 2 ? list : null;
        });
        assertNotNull(chat);
        assertEquals(me, chat.get(0).getFromAccount());
        assertEquals("hello", JSON.parseObject(chat.get(0).getContent(), TextMessageBean.class).getSourceDate());
        assertEquals(friend, chat.get(1).getFromAccount());
        assertEquals("hi back", JSON.parseObject(chat.get(1).getContent(), TextMessageBean.class).getSourceDate());
    }

    private static TextMessageBean textBean(String words) {
        TextMessageBean bean = new TextMessageBean();
        bean.setSourceDate(words);
        return bean;
    }
}
