/*
 * Each test registers two fresh accounts on one shared chat server. It binds XmppMessageService so
 * that MessageServiceConnector reaches it, logs in as one account through logIn, and opens a
 * separate XMPP connection as the other account. Outcomes are read back through the app's storage
 * helpers. Storage happens off the test thread, so reads go through waitFor polling rather than
 * immediate asserts. tearDown closes the connector, the second connection and the database helper,
 * so each test starts with its own login and database.
 */
package com.fenrorex.asmack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.config.AsmackConfig;
import com.fenrorex.asmack.data.ChatEntityQuery;
import com.fenrorex.asmack.data.ChatSessionHelper;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.data.GroupQuery;
import com.fenrorex.asmack.data.NotiListDb;
import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.iq.ElementIQProvider;
import com.fenrorex.asmack.iq.IQRequestParentBean;
import com.fenrorex.asmack.iq.ValueIQ;
import com.fenrorex.asmack.model.BaseBean;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.asmack.model.SingleGroupInfoBean;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.msgbean.AddFriendMessageBean;
import com.fenrorex.asmack.requestBean.AddUserToGroupReq;
import com.fenrorex.asmack.requestBean.CreateGroupReq;
import com.fenrorex.asmack.requestBean.EducateAddOrDelFriendReq;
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

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.provider.ProviderManager;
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

    /**
     * Both accounts of each test are registered with this password, and phone() logs in with it.
     */
    private static final String PASSWORD = "secret";
    private static ChatServer server;
    /**
     * This is static, so it counts across tests: the first test gets "1101" and "1102", the second
     * "1201" and "1202". The server lives for the whole class, so the accounts need distinct ids.
     */
    private static int serial;

    private String me;
    private String friend;
    private MessageServiceConnector connector;
    /**
     * This stays null unless a test opens it. tearDown only disconnects it when it is set.
     */
    private XMPPTCPConnection phone;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ChatServer();
        // The port is always read back through server.getPort(), both for the app's configuration
        // and for phone(), and is never hard-coded.
        server.start(0);
        // the devices trust the server's certificate
        System.setProperty("javax.net.ssl.trustStore", server.getTrustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        // the app turns Smack's debugger on: on the JVM it prints, as the device's logs
        System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
        // the build machine is busy: give replies more time than Smack's 5 seconds
        SmackConfiguration.setDefaultPacketReplyTimeout(20000);
    }

    @AfterClass
    public static void stopServer() throws InterruptedException {
        // the server library's TLS shutdown can block: the forked test JVM ends with the class
        Thread stop = new Thread(server::stop);
        // A daemon thread does not keep the JVM alive if stop blocks. join waits at most 10
        // seconds and then moves on.
        stop.setDaemon(true);
        stop.start();
        stop.join(10000);
    }

    @Before
    public void setUp() {
        serial++;
        me = "1" + serial + "01";
        friend = "1" + serial + "02";
        // addUser returns the server, which allows both registrations in one chained call.
        server.addUser(me, PASSWORD, "Me " + serial).addUser(friend, PASSWORD, "Friend " + serial);

        Application app = RuntimeEnvironment.getApplication();
        AppUtil.init(app, Process.myTid(), new Handler(Looper.getMainLooper()));
        // The app's context and the connection settings are set before the service and connector
        // below are created.
        AsmackConfig.build().serverHost("127.0.0.1").serverPort(server.getPort()).serverName(ChatServer.DOMAIN)
                .loginResource("android").init(app);

        XmppMessageService service = Robolectric.buildService(XmppMessageService.class).create().get();
        // Robolectric does not bind real services by itself. Mapping the component to this
        // service's binder gives the connector's bind this instance.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, XmppMessageService.class), service.onBind(new Intent(app, XmppMessageService.class)));
        connector = new MessageServiceConnector(app);
        // Runs the queued main-looper work, such as the bind callback, before any test uses the
        // connector.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() throws Exception {
        connector.closeXmppConnect();
        if (phone != null) {
            phone.disconnect();
        }
        // Closing here means the next test's login opens its own database instead of reusing this
        // one.
        DatabaseHelper.getInstance(AppUtil.getContext()).close();
    }

    /** Logs in as the login screen does: cached login, then the service's login. */
    private LoginResult logIn(String monoid, String password) {
        LoginRes login = new LoginRes();
        login.monoid = monoid;
        // This account form matches the one phone() logs in with, so both sides address the same
        // server users.
        login.account = "student#" + monoid;
        login.psw = password;
        // The login is cached before the service login is called.
        LoginCache.saveLogin(login);
        return connector.login(monoid, login.account, password);
    }

    private XMPPTCPConnection phone(String monoid) throws Exception {
        ConnectionConfiguration configuration = new ConnectionConfiguration("127.0.0.1", server.getPort(), ChatServer.DOMAIN);
        XMPPTCPConnection connection = new XMPPTCPConnection(configuration);
        connection.connect();
        connection.login("student#" + monoid, PASSWORD, "phone");
        // An available presence lets the server route chat messages to this connection while it is
        // online.
        connection.sendPacket(new Presence(Presence.Type.available));
        return connection;
    }

    private static IMProtocal text(String from, String to, ImQueryCode code, String words) {
        TextMessageBean bean = new TextMessageBean();
        bean.setSourceDate(words);
        // The query code goes in first and the type string second, with the sender and payload
        // after them. The recipient is set separately.
        IMProtocal protocal = new IMProtocal(code.getQuery(), "message", from, bean);
        protocal.setToUser(to);
        return protocal;
    }

    private static void send(XMPPTCPConnection connection, String to, IMProtocal protocal) throws Exception {
        Message message = new Message(to, Message.Type.chat);
        // The message body is the protocol object serialised with fastjson, which is the form the
        // app reads.
        message.setBody(JSON.toJSONString(protocal));
        connection.sendPacket(message);
    }

    /**
     * Polls every 100 ms for up to 10 seconds and returns as soon as the value is non-null and not
     * false. After a timeout it returns the last value, which may be null or false, so the
     * caller's assert reports the failure.
     */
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
    public void logInTellsWrongPasswordOrAccountAndStoresContactsAndGroups() throws Exception {
        // the friend's phone makes them friends and puts this user in a room
        phone = phone(friend);
        // The friend's connection adds the friend relation through the IQ request and expects
        // 8000.
        assertEquals(8000, request(phone, "setaddfriendsedu", new EducateAddOrDelFriendReq(friend, me)).getCode());
        // The reply is parsed twice: body becomes a JSON object, and its "content" field is JSON
        // text that is parsed again to read roomid.
        String roomid = JSON.parseObject(String.valueOf(JSON.parseObject(request(phone, "setcreateroom",
                new CreateGroupReq("1", 500, 1, "Class 3")).getBody().toString()).get("content"))).getString("roomid");
        assertEquals(8000, request(phone, "setaddmember", new AddUserToGroupReq(roomid, Arrays.asList(me))).getCode());

        // A wrong password, then an unknown account, then a successful login, each through the
        // full logIn path.
        assertEquals(LoginResult.PSWERROR, logIn(me, "wrong"));
        assertEquals(LoginResult.ACCOUNTERROR, logIn("999999", PASSWORD));
        assertEquals(LoginResult.SUCCESS, logIn(me, PASSWORD));

        // Contacts are stored after login, so this polls until the friend appears.
        UserEntity user = waitFor(() -> UserDb.findUser(friend));
        assertNotNull(user);
        assertEquals("3", user.getRelationship());
        GroupEntity group = waitFor(() -> {
            GroupEntity stored = GroupQuery.findGroupByRoomId(roomid);
            if (stored != null) {
                stored.resetGroupMembers();
            }
            // Two members are expected: the friend who created the room and the user added to it.
            return stored != null && stored.getGroupMembers().size() == 2 ? stored : null;
        });
        assertNotNull(group);
        assertEquals("Class 3", group.getRoomName());
    }

    @Test
    public void chatMessageIsSentReceivedAndStored() throws Exception {
        phone = phone(friend);
        assertEquals(LoginResult.SUCCESS, logIn(me, PASSWORD));
        // The collector exists before anything is sent, so no incoming message can be missed.
        PacketCollector inbox = phone.createPacketCollector(new PacketTypeFilter(Message.class));

        connector.sendPacket(ImType.TYPE_CHAT, MessageFactory.createProtocal(friend, ImQueryCode.CHAT_TEXT, textBean("hello")));
        // Waits up to 10 seconds and gives null on timeout, which the next assert catches.
        Message got = (Message) inbox.nextResult(10000);
        assertNotNull(got);
        IMProtocal sent = JSON.parseObject(got.getBody(), IMProtocal.class);
        // Only the recipient was passed to createProtocal, yet the received message names this
        // user as sender.
        assertEquals(me, sent.getFromUser());

        send(phone, IMClient.toUserJid(me), text(friend, me, ImQueryCode.CHAT_TEXT, "hi back"));
        // The session holds both the sent and the received message. The asserts expect the own
        // message first.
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

    @Test
    public void friendRequestIsStoredAndPassed() throws Exception {
        phone = phone(friend);
        assertEquals(LoginResult.SUCCESS, logIn(me, PASSWORD));
        PacketCollector inbox = phone.createPacketCollector(new PacketTypeFilter(Message.class));

        IMProtocal request = new IMProtocal(ImQueryCode.INITADDFRIEND.getQuery(), "message", friend,
                new AddFriendMessageBean("from class 3", ""));
        request.setToUser(me);
        send(phone, IMClient.toUserJid(me), request);
        // The request is stored as a notice. Until it is accepted, the user record shows
        // relationship "2" and the reason from the request.
        assertNotNull(waitFor(() -> NotiListDb.findNotice(friend, ImQueryCode.INITADDFRIEND.getQuery())));
        assertEquals("2", UserDb.findUser(friend).getRelationship());
        assertEquals("from class 3", UserDb.findUser(friend).getReason());

        // passing it, as the new-friends screen does
        assertEquals(8000, IMClient.educateAddOrDelFriend(me, friend).getCode());
        assertEquals(9001, IMClient.educateAddOrDelFriend(me, friend).getCode());
        // Acceptance is sent to the friend as a message. The stored relationship then changes to
        // "3".
        connector.sendPacket(ImType.TYPE_CHAT, MessageFactory.createProtocal(friend, ImQueryCode.PASSADDFRIEND,
                new AddFriendMessageBean("from class 3", "")));
        Message passed = (Message) inbox.nextResult(10000);
        assertNotNull(passed);
        assertEquals(ImQueryCode.PASSADDFRIEND.getQuery(), JSON.parseObject(passed.getBody(), IMProtocal.class).getQuery());
        assertEquals("3", waitFor(() -> "3".equals(UserDb.findUser(friend).getRelationship()) ? "3" : null));

        // The server's contact list for this user contains only the friend.
        List<UserBean> contacts = IMClient.getUserContacts(me).getContent();
        assertEquals(1, contacts.size());
        assertEquals(friend, contacts.get(0).getMonoid());
    }

    @Test
    public void groupIsCreatedQueriedAndTalkedIn() throws Exception {
        phone = phone(friend);
        assertEquals(LoginResult.SUCCESS, logIn(me, PASSWORD));
        PacketCollector inbox = phone.createPacketCollector(new PacketTypeFilter(Message.class));

        // The name contains angle brackets and an ampersand, and the later assert checks that it
        // comes back unchanged.
        String roomid = IMClient.createRoom("1", 500, 1, "Study <group> & co");
        assertNotNull(roomid);
        assertNotNull(IMClient.addMembersToGroup(roomid, Arrays.asList(friend)));
        BaseBean info = IMClient.getGroupInfo(roomid);
        assertEquals(8000, info.getCode());
        GroupBean group = JSON.parseObject(info.getBody().toString(), SingleGroupInfoBean.class).getContent();
        assertEquals("Study <group> & co", group.getRoomname());
        assertEquals(2, group.getMemberfriends().size());
        assertEquals(roomid, IMClient.queryGroup(roomid).getContent().get(0).getRoomid());
        // Querying a room id that does not exist gives null, not an empty result.
        assertNull(IMClient.queryGroup("1"));

        // The server's group is stored locally so the lookup below finds both members.
        DaoManager.getInstance(AppUtil.getContext()).insertGroup(group);
        assertEquals(2, GroupQuery.findGroupByRoomId(roomid).getGroupMembers().size());

        connector.sendPacket(ImType.TYPE_CHATGROUP, MessageFactory.createProtocal(roomid, ImQueryCode.CHATGROUP_TEXT, textBean("welcome")));
        Message got = (Message) inbox.nextResult(10000);
        assertNotNull(got);
        // Group messages arrive from the room's address with a resource after "/", and only the
        // part before it is compared.
        assertEquals(IMClient.toGroupJid(roomid), got.getFrom().split("/")[0]);

        Message reply = new Message(IMClient.toGroupJid(roomid), Message.Type.groupchat);
        // The reply goes to the room address as groupchat, so it reaches the app as a group
        // message.
        reply.setBody(JSON.toJSONString(text(friend, roomid, ImQueryCode.CHATGROUP_TEXT, "thanks")));
        phone.sendPacket(reply);
        // Index 0 is the own "welcome" message and index 1 is the friend's reply.
        List<ChatEntity> chat = waitFor(() -> {
            List<ChatEntity> list = ChatEntityQuery.listBySession(roomid);
            return list.size() == 2 ? list : null;
        });
        assertNotNull(chat);
        assertEquals(friend, chat.get(1).getFromAccount());
    }

    @Test
    public void messagesSentWhileAwayArePulledAtLogIn() throws Exception {
        phone = phone(friend);
        send(phone, IMClient.toUserJid(me), text(friend, me, ImQueryCode.CHAT_TEXT, "are you there"));
        // The message is sent before this user logs in. The pause gives the server time to hold it
        // until the login.
        Thread.sleep(500);

        assertEquals(LoginResult.SUCCESS, logIn(me, PASSWORD));
        List<ChatEntity> chat = waitFor(() -> {
            List<ChatEntity> list = ChatEntityQuery.listBySession(friend);
            return list.size() == 1 ? list : null;
        });
        assertNotNull(chat);
        assertEquals("are you there", JSON.parseObject(chat.get(0).getContent(), TextMessageBean.class).getSourceDate());
        // the session row is written after the message row
        assertNotNull(waitFor(() -> ChatSessionHelper.findSession(friend)));
        // Exactly one unread message is expected, and the count is stored as a string.
        assertEquals("1", ChatSessionHelper.findSession(friend).getUnReadMsgCount());
    }

    @Test
    public void storedChatIsKeptWhenTheSchemaIsUpgraded() throws Exception {
        phone = phone(friend);
        assertEquals(LoginResult.SUCCESS, logIn(me, PASSWORD));
        // this user's database file, not one a late packet of the previous login reopened
        DatabaseHelper.getInstance(AppUtil.getContext()).close();
        send(phone, IMClient.toUserJid(me), text(friend, me, ImQueryCode.CHAT_TEXT, "see you"));
        assertNotNull(waitFor(() -> ChatSessionHelper.findSession(friend)));

        // the database as the previous schema version left it
        DatabaseHelper helper = DatabaseHelper.getInstance(AppUtil.getContext());
        String path = ((SQLiteDatabase) helper.getDaoMaster().getDatabase().getRawDatabase()).getPath();
        helper.close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        // Setting the version to 2 makes the next open through the helper treat the file as an
        // older schema. The asserts below expect the stored message and session to survive that.
        db.setVersion(2);
        db.close();

        List<ChatEntity> chat = ChatEntityQuery.listBySession(friend);
        assertEquals(1, chat.size());
        assertEquals("see you", JSON.parseObject(chat.get(0).getContent(), TextMessageBean.class).getSourceDate());
        assertNotNull(ChatSessionHelper.findSession(friend));
    }

    /** A request of the app's IQ protocol from the friend's phone. */
    private static BaseBean request(XMPPTCPConnection connection, String action, Object content) throws Exception {
        // Registers the parser for replies of this element and namespace before sending, so the
        // reply arrives as a ValueIQ.
        ProviderManager.addIQProvider("query", "com.fenrorex.openfire.iqhandler",
                new ElementIQProvider("query", "com.fenrorex.openfire.iqhandler"));
        IQRequestParentBean iq = new IQRequestParentBean(new IMProtocal(action, "iq", "", content), "query",
                "com.fenrorex.openfire.iqhandler");
        // The collector matches the request's packet id and is made before sending. It is
        // cancelled after one reply so it stops collecting.
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(iq.getPacketID()));
        connection.sendPacket(iq);
        ValueIQ reply = (ValueIQ) collector.nextResult(10000);
        collector.cancel();
        return JSON.parseObject(reply.getValue(), BaseBean.class);
    }
}
