package com.fenrorex.educate.message.chat;

import static com.fenrorex.educate.Screens.await;
import static com.fenrorex.educate.message.chat.ChatWorld.PASSWORD;
import static com.fenrorex.educate.message.chat.ChatWorld.account;
import static com.fenrorex.educate.message.chat.ChatWorld.chat;
import static com.fenrorex.educate.message.chat.ChatWorld.closeApp;
import static com.fenrorex.educate.message.chat.ChatWorld.layOut;
import static com.fenrorex.educate.message.chat.ChatWorld.open;
import static com.fenrorex.educate.message.chat.ChatWorld.phone;
import static com.fenrorex.educate.message.chat.ChatWorld.pointAppAtServers;
import static com.fenrorex.educate.message.chat.ChatWorld.request;
import static com.fenrorex.educate.message.chat.ChatWorld.rows;
import static com.fenrorex.educate.message.chat.ChatWorld.settle;
import static com.fenrorex.educate.message.chat.ChatWorld.signIn;
import static com.fenrorex.educate.message.chat.ChatWorld.texts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.TextMessageBean;
import com.fenrorex.asmack.requestBean.EducateAddOrDelFriendReq;
import com.fenrorex.educate.children.main.activity.home.MainActivity;
import com.fenrorex.educate.message.R;

import educate.dosmono.common.app.EducateApp;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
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
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Recalling a message from the message menu of a chat, as the app opens it after signing in: the
 * sender's row turns into the recall notice and the friend's phone (a plain XMPP client) is told
 * which message was recalled. The education server stand-in and the chat server stand-in answer
 * on loopback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class RecallTest {

    private static int serial;

    private String me;
    private String friend;
    private XMPPTCPConnection phone;
    private MainActivity main;

    @BeforeClass
    public static void startServers() throws Exception {
        ChatWorld.startServers();
    }

    @AfterClass
    public static void stopServers() throws InterruptedException {
        ChatWorld.stopServers();
    }

    @Before
    public void setUp() throws Exception {
        serial++;
        String phoneNumber = "1390000" + String.format("%04d", serial);
        me = account(phoneNumber, "Kid " + serial);
        friend = "9" + me;
        chat.addUser(friend, PASSWORD, "Friend " + serial);
        pointAppAtServers();

        // the friend's phone befriends this user before the sign-in, which fetches the contacts
        phone = phone(friend);
        assertEquals(8000, request(phone, "setaddfriendsedu", new EducateAddOrDelFriendReq(friend, me)).getCode());
        Intent home = signIn(phoneNumber);
        assertEquals("com.fenrorex.educate.children.main.home", home.getAction());
        main = open(home);
    }

    @After
    public void tearDown() throws Exception {
        closeApp(phone);
    }

    /** A tab of the main screen, picked in its bottom bar. */
    private <F extends Fragment> F tab(int index, Class<F> type) throws InterruptedException {
        return ChatWorld.tab(main, index, type);
    }

    private ChatActivity openChatWithFriend() throws InterruptedException {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ChatActivity.start(caller, friend, 1);
        return open(Shadows.shadowOf(caller).getNextStartedActivity());
    }

    /** The menu a long press opens on a message row, and its item with the given label. */
    private static void pickFromMessageMenu(RecyclerView messages, String text, String label) {
        layOut(messages);
        View row = null;
        for (int i = 0; i < messages.getChildCount(); i++) {
            if (texts(messages.getChildAt(i)).contains(text)) {
                row = messages.getChildAt(i).findViewById(R.id.ll_text);
            }
        }
        assertNotNull("a row shows " + text, row);
        row.performLongClick();
        ShadowLooper.idleMainLooper();
        android.widget.PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the message menu shows", menu);
        assertTrue(menu.isShowing());
        ViewGroup items = (ViewGroup) menu.getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            if (label.equals(((TextView) items.getChildAt(i)).getText().toString())) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the menu " + texts(items));
    }

    @Test
    public void aMessageRecalledFromTheMenuChangesOnBothSides() throws Exception {
        tab(1, MagicChatFragment.class);
        PacketCollector inbox = phone.createPacketCollector(new PacketTypeFilter(Message.class));
        ChatActivity chat = openChatWithFriend();
        ((EditText) chat.findViewById(R.id.chatdetails_edt_input)).setText("take it back");
        chat.findViewById(R.id.chatdetails_tv_send).performClick();
        settle();
        Message sent = (Message) inbox.nextResult(10000);
        assertNotNull("the friend's phone got the text", sent);
        long sentId = JSON.parseObject(sent.getBody(), IMProtocal.class).getMessageId();

        RecyclerView messages = chat.findViewById(R.id.chatdetails_rcv);
        await(() -> rows(messages).contains("take it back"));
        pickFromMessageMenu(messages, "take it back", "撤回");

        // the sender's row turns into the recall notice
        await(() -> rows(messages).contains(chat.getString(R.string.you_recall_one_message)));
        assertTrue(rows(messages).toString(), rows(messages).contains(chat.getString(R.string.you_recall_one_message)));
        assertFalse(rows(messages).toString(), rows(messages).contains("take it back"));
        // the friend's phone is told which message to take back
        Message recall = (Message) inbox.nextResult(10000);
        assertNotNull("the friend's phone got the recall", recall);
        IMProtocal told = JSON.parseObject(recall.getBody(), IMProtocal.class);
        assertEquals(ImQueryCode.CHAT_MSG_RECALL.getQuery(), told.getQuery());
        assertEquals(sentId, (long) told.getMessageId());
    }

    /** The friend recalls a message: the open chat shows the recall in its place. */
    @Test
    public void aMessageTheFriendRecallsChangesInTheOpenChat() throws Exception {
        tab(1, MagicChatFragment.class);
        ChatActivity chat = openChatWithFriend();
        TextMessageBean bean = new TextMessageBean();
        bean.setSourceDate("oops wrong chat");
        IMProtocal text = new IMProtocal(ImQueryCode.CHAT_TEXT.getQuery(), "message", friend, bean);
        text.setToUser(me);
        send(text);
        RecyclerView messages = chat.findViewById(R.id.chatdetails_rcv);
        await(() -> rows(messages).contains("oops wrong chat"));

        IMProtocal recall = new IMProtocal(ImQueryCode.CHAT_MSG_RECALL.getQuery(), "message", friend, null);
        recall.setToUser(me);
        recall.setMessageId(text.getMessageId());
        send(recall);
        String notice = "\"Friend " + serial + "\"" + chat.getString(R.string.recall_one_message);
        await(() -> rows(messages).contains(notice));
        assertTrue(rows(messages).toString(), rows(messages).contains(notice));
        assertFalse(rows(messages).toString(), rows(messages).contains("oops wrong chat"));
    }

    private void send(IMProtocal protocal) throws Exception {
        Message message = new Message(IMClient.toUserJid(me), Message.Type.chat);
        message.setBody(JSON.toJSONString(protocal));
        phone.sendPacket(message);
    }
}
