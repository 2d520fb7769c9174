/*
 * Drives the app's friend screens under Robolectric, from signing in to checking what reaches the
 * other side. Each test works against servers that the class starts once, with three new accounts:
 * this user, a friend already befriended before sign-in, and a stranger who is not. Tests click
 * through real activities and fragments, using `next` to catch each screen an activity starts and
 * `row` to find list rows by their text. The two phones are plain XMPP connections that send the
 * app's protocol messages and collect what the app sends back. Results are checked on screen, in
 * the local `UserDb` and through the server's own requests.
 */
package com.fenrorex.educate.message.chat;

import static com.fenrorex.educate.Screens.await;
import static com.fenrorex.educate.message.chat.ChatWorld.account;
import static com.fenrorex.educate.message.chat.ChatWorld.closeApp;
import static com.fenrorex.educate.message.chat.ChatWorld.open;
import static com.fenrorex.educate.message.chat.ChatWorld.phone;
import static com.fenrorex.educate.message.chat.ChatWorld.pointAppAtServers;
import static com.fenrorex.educate.message.chat.ChatWorld.received;
import static com.fenrorex.educate.message.chat.ChatWorld.request;
import static com.fenrorex.educate.message.chat.ChatWorld.rows;
import static com.fenrorex.educate.message.chat.ChatWorld.send;
import static com.fenrorex.educate.message.chat.ChatWorld.settle;
import static com.fenrorex.educate.message.chat.ChatWorld.signIn;
import static com.fenrorex.educate.message.chat.ChatWorld.texts;
import static com.fenrorex.educate.message.chat.ChatWorld.words;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.AddFriendMessageBean;
import com.fenrorex.asmack.msgbean.TextMessageBean;
import com.fenrorex.asmack.requestBean.EducateAddOrDelFriendReq;
import com.fenrorex.educate.children.main.activity.home.MainActivity;
import com.fenrorex.educate.message.R;

import educate.dosmono.common.app.EducateApp;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The friend screens as the app opens them after signing in on the login screen: adding a person
 * found by id from the home page, the new friends and friends pages of the contacts tab, the
 * search of the conversation list, a friend's chat settings and profile. The education server
 * stand-in and the chat server stand-in answer on loopback; a friend's phone and a stranger's
 * phone (plain XMPP clients, each an account of both servers) are the other side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = EducateApp.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FriendScreensTest {

    /**
     * Counts the tests run in this class; `setUp` bumps it first, so every test gets new accounts
     * and display names. Zero-padded to four digits, serial 7 gives the phone numbers 13920000007,
     * 13930000007 and 13940000007 for this user, the friend and the stranger.
     */
    private static int serial;

    /**
     * Ids returned by `account`, compared with `getFromUser` of received messages and passed to
     * the server requests; the display names use the same serial, for example "Friend 7".
     */
    private String me;
    private String friend;
    private String stranger;
    /**
     * XMPP connections acting as the friend's and the stranger's phones; `tearDown` passes both to
     * `closeApp`.
     */
    private XMPPTCPConnection friendPhone;
    private XMPPTCPConnection strangerPhone;
    /**
     * The home screen reached after signing in; `tab` and `contactsPage` navigate inside it, and
     * `next(main)` catches the screens it starts.
     */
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
        // The counter has to move before any number is built, so no two tests of one run share an
        // account.
        serial++;
        String phoneNumber = "1392000" + String.format("%04d", serial);
        me = account(phoneNumber, "Kid " + serial);
        friend = account("1393000" + String.format("%04d", serial), "Friend " + serial);
        stranger = account("1394000" + String.format("%04d", serial), "Stranger " + serial);
        // Runs before the phones connect and before `signIn`, so both the phones and the app use
        // the servers this class started.
        pointAppAtServers();

        // the friend's phone befriends this user before the sign-in, which fetches the contacts
        friendPhone = phone(friend);
        // 8000 is the code these tests accept as success from a server request. The memo-name and
        // delete tests rely on the friend being in the contacts that the sign-in fetches.
        assertEquals(8000, request(friendPhone, "setaddfriendsedu", new EducateAddOrDelFriendReq(friend, me)).getCode());
        // The stranger connects without a friendship; each test that needs one makes it itself
        // with `setaddfriendsedu`.
        strangerPhone = phone(stranger);
        main = open(signIn(phoneNumber));
    }

    @After
    public void tearDown() throws Exception {
        // Only the phones and the app are closed here; the servers stay up for the whole class and
        // stop in `stopServers`.
        closeApp(friendPhone, strangerPhone);
    }

    /** A tab of the main screen, picked in its bottom bar. */
    private <F extends Fragment> F tab(int index, Class<F> type) throws InterruptedException {
        return ChatWorld.tab(main, index, type);
    }

    /** A page of the contacts tab, picked in its tab bar. */
    private View contactsPage(int index, Class<? extends Fragment> type) throws InterruptedException {
        return ChatWorld.contactsPage(main, index, type);
    }

    /** The next screen the given one opened (the runtime permission requests are answered apart). */
    private static <A extends Activity> A next(Activity from) throws InterruptedException {
        Intent[] intent = new Intent[1];
        // The one-element array lets the lambda hand the intent out of `await`, which keeps
        // polling until `started` finds one. `getNextStartedActivity` removes the intent it
        // returns, so each started screen is taken only once.
        await(() -> (intent[0] = started(from)) != null);
        return open(intent[0]);
    }

    private static Intent started(Activity from) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // Robolectric records a runtime permission request as a started activity with this action.
        // The loop drops those intents so that a screen asking for permissions when it opens does
        // not hide the screen the click started. The result is null when nothing else was started,
        // and `next` then keeps waiting.
        while (intent != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
            intent = Shadows.shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /** The row of a list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // `rows` runs before the scan and its result is dropped. The loop then looks only at the
        // children the list currently holds, so a row outside them fails with the error below,
        // which prints `rows(list)` for the report.
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text + " in " + rows(list));
    }

    @Test
    public void aPersonFoundByIdGetsAFriendRequestWithItsVerificationText() throws Exception {
        // The collector is made before any click, so the friend request cannot reach the
        // stranger's phone before anything is listening for it.
        PacketCollector inbox = strangerPhone.createPacketCollector(new PacketTypeFilter(Message.class));
        // the home page's add-friend entry opens the add-contacts screen, whose search finds by id
        View home = tab(0, com.fenrorex.educate.children.main.activity.home.MonoFragment.class).getView();
        home.findViewById(com.fenrorex.educate.R.id.ll_friend).performClick();
        AddContactsActivity add = next(main);
        add.findViewById(R.id.add_contacts_ll_search).performClick();
        SearchActivity search = next(add);
        EditText key = search.findViewById(R.id.search_edt);
        // an id nobody has shows the not-found tip
        key.setText("9" + stranger);
        // Firing `IME_ACTION_SEARCH` runs the search the way the keyboard's search key would; only
        // setting the text does not run it here.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View notFound = search.findViewById(R.id.search_empty);
        await(() -> notFound.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, notFound.getVisibility());
        assertTrue(texts(notFound).contains(search.getString(R.string.message_user_does_not_exist)));
        // With an existing id, the search opens the person's profile directly, and `next(search)`
        // catches it.
        key.setText(stranger);
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        FriendInfoActivity profile = next(search);
        await(() -> texts(profile.getWindow().getDecorView()).contains("Stranger " + serial));
        assertTrue(texts(profile.getWindow().getDecorView()).toString(),
                texts(profile.getWindow().getDecorView()).contains(profile.getString(R.string.add_friend)));

        profile.findViewById(R.id.ll_user_bottom).performClick();
        // `settle` lets the click's fragment transaction finish before the fragments are read.
        // `get(0)` takes the verification form to be the first fragment of the profile.
        settle();
        AddVerificationFragment verification = (AddVerificationFragment)
                profile.getSupportFragmentManager().getFragments().get(0);
        View form = verification.getView();
        ((EditText) form.findViewById(R.id.edt_name)).setText("I am Kid " + serial);
        ((EditText) form.findViewById(R.id.edt_nickname)).setText("Pal");
        form.findViewById(R.id.tv_send).performClick();

        // `received` waits until an `INITADDFRIEND` message reaches the stranger's inbox. Its
        // content is JSON for an `AddFriendMessageBean`, and the reason checked below is the text
        // typed into `edt_name`.
        IMProtocal request = received(inbox, ImQueryCode.INITADDFRIEND);
        AddFriendMessageBean bean = JSON.parseObject(String.valueOf(request.getContent()), AddFriendMessageBean.class);
        assertEquals("I am Kid " + serial, bean.getReason());
        assertEquals(me, request.getFromUser());

        // the stranger agrees on its phone as the app does: the server makes them friends, the
        // agreement and a greeting come back
        assertEquals(8000, request(strangerPhone, "setaddfriendsedu", new EducateAddOrDelFriendReq(stranger, me)).getCode());
        send(strangerPhone, stranger, me, ImQueryCode.PASSADDFRIEND, bean);
        TextMessageBean greeting = new TextMessageBean();
        greeting.setSourceDate("hello friend");
        send(strangerPhone, stranger, me, ImQueryCode.CHAT_TEXT, greeting);
        // Page 1 of the contacts tab is the friends page; the stranger's display name must appear
        // there once the agreement is handled.
        RecyclerView friends = contactsPage(1, FriendFragment.class).findViewById(R.id.friend_rv_friends);
        await(() -> rows(friends).contains("Stranger " + serial));
        assertTrue(rows(friends).toString(), rows(friends).contains("Stranger " + serial));
    }

    @Test
    public void aGroupFoundByItsNameInAddContactsOpensItsInfo() throws Exception {
        JSONObject room = new JSONObject();
        room.put("type", "1");
        // The serial makes this test's room name differ from rooms made by earlier tests. The
        // search for "Chess" may list several rooms, and `row` picks this one by its full name.
        room.put("roomname", "Chess Club " + serial);
        JSONObject created = (JSONObject) request(friendPhone, "setcreateroom", room).getBody();
        // The response body's `content` field is itself a JSON text, so it is parsed a second time
        // to read `roomid`.
        String roomid = JSON.parseObject(created.getString("content")).getString("roomid");
        // the add-contacts screen's group section, as the groups screen opens it
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddContactsActivity.start(caller, 1);
        AddContactsActivity add = next(caller);
        add.findViewById(R.id.add_contacts_ll_search).performClick();
        SearchActivity search = next(add);
        EditText key = search.findViewById(R.id.search_edt);
        key.setText("Chess");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        RecyclerView results = search.findViewById(R.id.search_rv);
        await(() -> rows(results).contains("Chess Club " + serial));
        row(results, "Chess Club " + serial).performClick();
        // Read without waiting: the click on a group row must have started its info screen by the
        // time `performClick` returns.
        Intent opened = started(search);
        assertEquals(GroupInfoActivity.class.getName(), opened.getComponent().getClassName());
        // The info screen gets the room by the `extra_room_id` extra, which must equal the id the
        // server returned when the room was created.
        assertEquals(roomid, opened.getStringExtra("extra_room_id"));
    }

    @Test
    public void aRequestShowsUnderNewFriendsAndAgreeingMakesBothFriends() throws Exception {
        // Created before the request is sent, so the agreement and the greeting the app sends back
        // are both caught.
        PacketCollector inbox = strangerPhone.createPacketCollector(new PacketTypeFilter(Message.class));
        // Opens the contacts tab first, so its tab bar, whose dot is read below, exists when the
        // request arrives.
        contactsPage(1, FriendFragment.class);
        // The stranger sends the request straight to this user's account, with no server
        // friendship set up first.
        send(strangerPhone, stranger, me, ImQueryCode.INITADDFRIEND, new AddFriendMessageBean("I am Stranger " + serial, "Kiddo"));
        // a red dot on the contacts tab's new friends page
        com.flyco.tablayout.SlidingTabLayout pages = main.findViewById(R.id.contact_stl);
        // Message view 2 is the dot over the third page of the contacts tab, the new-friends page.
        await(() -> pages.getMsgView(2).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, pages.getMsgView(2).getVisibility());

        RecyclerView requests = contactsPage(2, NewFriendFragment.class).findViewById(R.id.new_friends_rv);
        // Checked with no wait: the dot must already be gone when `contactsPage` returns with the
        // new-friends page shown.
        assertFalse("opening the page clears the dot", pages.getMsgView(2).getVisibility() == View.VISIBLE);
        await(() -> rows(requests).contains("I am Stranger " + serial));
        // The row is found by the sender's name, then must also show the reason the sender gave.
        View request = row(requests, "Stranger " + serial);
        assertTrue(texts(request).toString(), texts(request).contains("I am Stranger " + serial));
        TextView agree = request.findViewById(R.id.contacts_tv_right);
        assertEquals(main.getString(R.string.message_agree), agree.getText().toString());
        agree.performClick();

        // Agreeing sends two messages to the stranger, in this order: the `PASSADDFRIEND` reply
        // from this user, then a chat text that `words` reads out and that must match this fixed
        // Chinese greeting.
        assertEquals(me, received(inbox, ImQueryCode.PASSADDFRIEND).getFromUser());
        assertEquals("我已同意添加你为好友，开始和我聊天吧!", words(received(inbox, ImQueryCode.CHAT_TEXT)));
        // The row's button label changes to the fixed "已添加" text once the agreement is handled.
        await(() -> texts(row(requests, "Stranger " + serial)).contains("已添加"));
        assertTrue(rows(requests).toString(), texts(row(requests, "Stranger " + serial)).contains("已添加"));
        // both are friends on the server, and the friends page lists the stranger
        assertTrue(JSON.toJSONString(request(strangerPhone, "getaddresslist", null).getBody()).contains("\"" + me + "\""));
        RecyclerView friends = contactsPage(1, FriendFragment.class).findViewById(R.id.friend_rv_friends);
        await(() -> rows(friends).contains("Stranger " + serial));
        assertTrue(rows(friends).toString(), rows(friends).contains("Stranger " + serial));
    }

    @Test
    public void aFriendsSubscribeIsAcceptedAndTheFriendStored() throws Exception {
        // befriended on the server, the stranger's phone asks for this user's presence
        assertEquals(8000, request(strangerPhone, "setaddfriendsedu", new EducateAddOrDelFriendReq(stranger, me)).getCode());
        Presence subscribe = new Presence(Presence.Type.subscribe);
        // `toUserJid` turns the account id into the XMPP address that the presence request is sent
        // to.
        subscribe.setTo(IMClient.toUserJid(me));
        strangerPhone.sendPacket(subscribe);

        // accepted: the server tells the stranger's roster that it now sees this user's presence
        org.jivesoftware.smack.Roster roster = strangerPhone.getRoster();
        // An entry of type `to` in the stranger's roster means the stranger now receives this
        // user's presence, which is how the test sees that the app accepted the subscription.
        await(() -> roster.getEntry(IMClient.toUserJid(me)) != null
                && roster.getEntry(IMClient.toUserJid(me)).getType() == RosterPacket.ItemType.to);
        assertEquals(RosterPacket.ItemType.to, roster.getEntry(IMClient.toUserJid(me)).getType());
        // The app stores the new friend in `UserDb`; the friends page is checked only after that
        // row exists.
        await(() -> UserDb.findUser(stranger) != null);
        RecyclerView friends = contactsPage(1, FriendFragment.class).findViewById(R.id.friend_rv_friends);
        await(() -> rows(friends).contains("Stranger " + serial));
        assertTrue(rows(friends).toString(), rows(friends).contains("Stranger " + serial));
    }

    @Test
    public void aFriendFoundBySearchOpensTheChatWhoseSettingsSetTheMemoNameTheFriendsPageShows() throws Exception {
        // Tab 1 of the bottom bar is the conversation list, and its search box opens
        // `MessageSearchActivity`.
        View conversations = tab(1, MagicChatFragment.class).getView();
        conversations.findViewById(R.id.message_rl_search).performClick();
        MessageSearchActivity search = next(main);
        ((EditText) search.findViewById(R.id.search_edt)).setText("Friend " + serial);
        RecyclerView results = search.findViewById(R.id.search_rv);
        // Results follow the typed text; this search is not started with an editor action.
        await(() -> rows(results).contains("Friend " + serial));
        // the friends section lists the friend; a tap opens the chat
        RecyclerView found = row(results, "Friend " + serial).findViewById(R.id.group_item_rv);
        row(found, "Friend " + serial).performClick();
        ChatActivity chat = next(search);
        assertTrue(texts(chat.getWindow().getDecorView()).toString(),
                texts(chat.getWindow().getDecorView()).contains("Friend " + serial));

        chat.findViewById(R.id.chatdetails_info).performClick();
        ChatSettingActivity settings = next(chat);
        await(() -> texts(settings.getWindow().getDecorView()).contains("Friend " + serial));
        // The memo-name row opens the shared rename screen, the same `ModifyNameActivity` that the
        // group tests use.
        settings.findViewById(R.id.chatset_ll_set_memoname).performClick();
        ModifyNameActivity rename = next(settings);
        ((EditText) rename.findViewById(R.id.et_name)).setText("Buddy");
        rename.findViewById(R.id.tv_save).performClick();
        await(rename::isFinishing);
        assertTrue("the rename screen closes", rename.isFinishing());

        RecyclerView friends = contactsPage(1, FriendFragment.class).findViewById(R.id.friend_rv_friends);
        await(() -> rows(friends).contains("Buddy"));
        assertTrue(rows(friends).toString(), rows(friends).contains("Buddy"));
        // The memo name replaces the display name in the friends list; the row must not show the
        // old name as well.
        assertFalse(rows(friends).toString(), rows(friends).contains("Friend " + serial));
        // the server keeps it: this user's contacts, as the next sign-in fetches them, carry it
        assertTrue(JSON.toJSONString(com.fenrorex.asmack.api.IMClient.getUserContacts(me)).contains("Buddy"));
    }

    @Test
    public void aFriendDeletedFromTheProfilesMoreOperationsLeavesTheFriendsPage() throws Exception {
        // Caught on the friend's phone, which is where deleting this user's friend sends its
        // message.
        PacketCollector inbox = friendPhone.createPacketCollector(new PacketTypeFilter(Message.class));
        RecyclerView friends = contactsPage(1, FriendFragment.class).findViewById(R.id.friend_rv_friends);
        await(() -> rows(friends).contains("Friend " + serial));
        row(friends, "Friend " + serial).performClick();
        FriendInfoActivity profile = next(main);
        // The "send message" label shows only for a friend, so waiting for it also waits for the
        // profile to load as a friend's.
        await(() -> texts(profile.getWindow().getDecorView()).contains(profile.getString(R.string.send_message)));

        profile.findViewById(R.id.tv_user_more).performClick();
        MoreOperateActivity more = next(profile);
        more.findViewById(R.id.ll_more_bottom).performClick();
        // The delete asks for confirmation in a prompt dialog, and its confirm button is clicked
        // here.
        ShadowDialog.getLatestDialog().findViewById(R.id.prompt_btn_confirm).performClick();
        await(more::isFinishing);
        assertTrue("the more screen closes", more.isFinishing());
        // Deleting closes both the more-operations screen and the profile it was opened from.
        await(profile::isFinishing);
        assertTrue("the profile closes", profile.isFinishing());

        // The friend's phone receives an `UNSUBSCRIBE` from this user once the delete is done.
        assertEquals(me, received(inbox, ImQueryCode.UNSUBSCRIBE).getFromUser());
        await(() -> !rows(friends).contains("Friend " + serial));
        assertFalse(rows(friends).toString(), rows(friends).contains("Friend " + serial));
        // the server no longer gives the friend among this user's contacts at the next sign-in
        assertFalse(JSON.toJSONString(com.fenrorex.asmack.api.IMClient.getUserContacts(me)).contains("Friend " + serial));
    }

    @Test
    public void aStrangersProfileOffersTheMoreOperationsOnceTheyAreFriends() throws Exception {
        // The profile is built straight from an intent carrying the stranger's id in
        // `EXTRA_USER_MONOID`, not reached through a search.
        ActivityController<FriendInfoActivity> screen = Robolectric.buildActivity(FriendInfoActivity.class,
                new Intent(main, FriendInfoActivity.class).putExtra("EXTRA_USER_MONOID", stranger)).setup();
        FriendInfoActivity profile = screen.get();
        View shown = profile.getWindow().getDecorView();
        await(() -> texts(shown).contains("Stranger " + serial));
        // For someone who is not a friend, the more-operations entry is `GONE`.
        assertEquals(View.GONE, profile.findViewById(R.id.tv_user_more).getVisibility());

        // befriended on the server, the stranger's phone asks for this user's presence, as in the app
        assertEquals(8000, request(strangerPhone, "setaddfriendsedu", new EducateAddOrDelFriendReq(stranger, me)).getCode());
        Presence subscribe = new Presence(Presence.Type.subscribe);
        subscribe.setTo(IMClient.toUserJid(me));
        strangerPhone.sendPacket(subscribe);
        // Waits until the app has stored the stranger as a friend, before the profile is shown
        // again.
        await(() -> UserDb.findUser(stranger) != null);
        // back on the profile, it offers the chat and the more operations
        screen.pause().resume();
        await(() -> texts(shown).contains(profile.getString(R.string.send_message)));
        assertTrue(texts(shown).toString(), texts(shown).contains(profile.getString(R.string.send_message)));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.tv_user_more).getVisibility());
    }
}
