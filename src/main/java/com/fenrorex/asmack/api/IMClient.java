/*
 * Wraps a custom Openfire IQ protocol in static request methods that all share one XMPP
 * connection, which is injected through setConnection. Most methods build an IMProtocal that names
 * a server action, carries the logged-in user's JID from LoginCache and takes a request bean as
 * payload, then pass it to sendRequest. sendRequest sends it as an IQ, blocks until the matching
 * reply arrives, and parses the reply's JSON into a BaseBean. Most callers treat code 8000 as
 * success and either reparse the body into a model bean or return it as a string. For most methods
 * a null result means no connection, no network, no reply in time, or a non-success code.
 */
package com.fenrorex.asmack.api;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.iq.ElementIQProvider;
import com.fenrorex.asmack.iq.IQRequestParentBean;
import com.fenrorex.asmack.iq.ValueIQ;
import com.fenrorex.asmack.model.BaseBean;
import com.fenrorex.asmack.model.ContactsGroupListBean;
import com.fenrorex.asmack.model.ContactsUserListBean;
import com.fenrorex.asmack.model.GroupInfoBean;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.LoginRes;
import com.fenrorex.asmack.model.TeacherAsmackBean;
import com.fenrorex.asmack.model.UserInfoBean;
import com.fenrorex.asmack.requestBean.AddUserToGroupReq;
import com.fenrorex.asmack.requestBean.CreateGroupReq;
import com.fenrorex.asmack.requestBean.EducateAddOrDelFriendReq;
import com.fenrorex.asmack.requestBean.FriendMemonameSettingReq;
import com.fenrorex.asmack.requestBean.GroupAuthReq;
import com.fenrorex.asmack.requestBean.GroupMasterOutUserReq;
import com.fenrorex.asmack.requestBean.ReleaseGroupNotiReq;
import com.fenrorex.asmack.requestBean.SearchGroupReq;
import com.fenrorex.asmack.requestBean.SearchTeacherReq;
import com.fenrorex.asmack.requestBean.SearchUserReq;
import com.fenrorex.asmack.requestBean.SingleGroupInfoReq;
import com.fenrorex.asmack.requestBean.TimingLBSToServerReq;
import com.fenrorex.asmack.requestBean.UpdateGroupNicknameReq;
import com.fenrorex.asmack.requestBean.UpdateSelfNicknameFromGroupReq;
import com.fenrorex.asmack.requestBean.UserOutGroupReq;
import com.fenrorex.asmack.responseBean.CreateGroupSuccessRps;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.LogUtil;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.asmack.util.NetworkChecker;

import java.util.List;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONException;
import org.json.JSONObject;

public class IMClient {

    /**
     * Shared by every method here and null until setConnection is called. While it is null the
     * request methods return null or false without sending anything, but acceptSubscription uses
     * it without that check, so the connection must be set before acceptSubscription is called.
     */
    private static XMPPTCPConnection connection;

    /**
     * Replaces the shared connection for all later calls; nothing here closes the one it replaces.
     */
    public static void setConnection(XMPPTCPConnection xmppTCPConnection) {
        connection = xmppTCPConnection;
    }

    /**
     * Sends one request synchronously and blocks the calling thread for up to Smack's default
     * reply timeout when the server stays silent. Returns null when the connection is unset, the
     * network is down, no reply arrives, or the reply text contains a query tag.
     */
    public static BaseBean sendRequest(IMProtocal param) {
        BaseBean resBase = null;

        if (connection != null && NetworkChecker.isNetworkAvailable(AppContext.getContext())) {
            // Registers the parser for replies whose child is query in this namespace before the
            // request goes out, so the reply is built by ElementIQProvider. Registering again on
            // later calls replaces the same entry.
            ProviderManager.addIQProvider("query", "com.fenrorex.openfire.iqhandler",
                    new ElementIQProvider("query", "com.fenrorex.openfire.iqhandler"));

            IQRequestParentBean iq = new IQRequestParentBean(param, "query",
                    "com.fenrorex.openfire.iqhandler");

            // Every action goes out as a GET IQ, including set actions such as setcreateroom; only
            // the action name in the payload differs.
            iq.setType(IQ.Type.GET);

            // The collector is created before sending so that a reply arriving at once is still
            // captured. Its filter keeps only IQs that carry this request's packet ID.
            PacketCollector pc = connection.createPacketCollector(
                    new AndFilter(new PacketIDFilter(iq.getPacketID()), new PacketTypeFilter(IQ.class)));

            try {
                // If sending fails, the exception is only printed and the code below still waits,
                // returning null once the timeout passes.
                connection.sendPacket(iq);
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }

            IQ response = (IQ) pc.nextResult(SmackConfiguration.getDefaultPacketReplyTimeout());
            // Cancelling unregisters the collector from the connection; without it, every call
            // would leave behind a collector that keeps gathering packets.
            pc.cancel();

            if (response != null) {

                // The reply's query element holds the JSON text, for example {"code":8000}; an
                // error reply carries none.
                String resultJson = response instanceof ValueIQ ? ((ValueIQ) response).getValue() : "";
                LogUtil.info("imlog,requestIQParent resultJson------>" + resultJson);

                // Text that still contains a query tag is not plain JSON, so it is left unparsed
                // and null is returned. An empty string, as an error reply yields, makes fastjson
                // return null.
                if (!resultJson.contains("<query")) {
                    resBase = JSON.parseObject(resultJson, BaseBean.class);
                }

            }

        }

        return resBase;
    }

    //发送订阅回复，等同于加好友
    public static void acceptSubscription(String userid) {
        Presence subscribedPresence;
        try {
            subscribedPresence = new Presence(Presence.Type.subscribed);
            subscribedPresence.setTo(toUserJid(userid));
            connection.sendPacket(subscribedPresence);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    // 获取群组列表
    public static ContactsGroupListBean getGroupContacts(String userid) {
        // Sends no payload: only the action name and the user's JID identify the request. On code
        // 8000 the body's string form is parsed again as the list bean; any other code, or no
        // reply, gives null.
        IMProtocal param = new IMProtocal("getmuclist", "iq", toUserJid(userid), null);

        Log.d("imlog", "xmpp: --->" + JSON.toJSONString(param));

        BaseBean res = sendRequest(param);
        if (res != null){
            if (res.getCode() == 8000){
                return JSON.parseObject(res.getBody().toString(), ContactsGroupListBean.class);
            }
        }

        return null;
    }

    // 获取个人列表
    public static ContactsUserListBean getUserContacts(String userid) {
        // Follows the same flow as getGroupContacts with the address-list action, parsing the
        // result into ContactsUserListBean.
        IMProtocal param = new IMProtocal("getaddresslist", "iq", toUserJid(userid), null);

        Log.d("imlog", "xmpp: --->" + JSON.toJSONString(param));

        BaseBean res = sendRequest(param);
        if (res != null){
            if (res.getCode() == 8000){
                return JSON.parseObject(res.getBody().toString(), ContactsUserListBean.class);
            }
        }

        return null;
    }

    // 查询个人信息
    public static UserInfoBean searchUser(String data, List<String> tag) {
        // Requires a cached login, because a null LoginRes throws NullPointerException when monoid
        // is read. The same holds for the other methods that read user.monoid, except
        // uploadLocation, which checks it first.
        LoginRes user = LoginCache.getLogin();

        SearchUserReq searchUserReq = new SearchUserReq(data, tag);
        IMProtocal param = new IMProtocal("getsearchpeople", "iq", toUserJid(user.monoid), searchUserReq);

        Log.d("imlog", "xmpp: --->" + JSON.toJSONString(param));

        BaseBean res = sendRequest(param);
        if (res != null){
            if (res.getCode() == 8000){
                return JSON.parseObject(res.getBody().toString(), UserInfoBean.class);
            }
        }

        return null;
    }


    /**
     * 机构管理员添加或删除好友
     * @param workerId 用户id
     * @param optionType 操作类型
     */
    public static BaseBean educateAddOrDelFriend(String workerId, String optionType){
        LoginRes user = LoginCache.getLogin();

        EducateAddOrDelFriendReq educateAddOrDelFriendReq = new EducateAddOrDelFriendReq(workerId, optionType);
        IMProtocal param = new IMProtocal("setaddfriendsedu", "iq", toUserJid(user.monoid), educateAddOrDelFriendReq);

        Log.d("imlog", "xmpp: --->" + JSON.toJSONString(param));

        // Returns the BaseBean whatever its code, so the caller must check getCode itself; null
        // comes back only when sendRequest gave none.
        BaseBean res = sendRequest(param);
        if (res != null){
            return res;
        }

        return null;
    }

    // 查询群组信息
    public static GroupInfoBean queryGroup(String data) {
        LoginRes user = LoginCache.getLogin();

        SearchGroupReq searchGroupReq = new SearchGroupReq(data);
        IMProtocal param = new IMProtocal("getquerymuc", "iq", toUserJid(user.monoid), searchGroupReq);

        Log.d("imlog", "xmpp: --->" + JSON.toJSONString(param));

        BaseBean res = sendRequest(param);
        if (res != null){
            if (res.getCode() == 8000){
                return JSON.parseObject(res.getBody().toString(), GroupInfoBean.class);
            }
        }

        return null;
    }

    // 获取群聊信息
    public static BaseBean getGroupInfo(String data) {
        SingleGroupInfoReq singleGroupInfoReq = new SingleGroupInfoReq(data);
        // Unlike the other methods, this one addresses the request to the passed group id, made
        // into a JID under the user domain, instead of to the logged-in user. It returns the raw
        // BaseBean without checking the code.
        IMProtocal param = new IMProtocal("getmucinfo", "iq", toUserJid(data), singleGroupInfoReq);

        Log.d("imlog", "xmpp: --->" + JSON.toJSONString(param));

        return sendRequest(param);
    }

    /**
     * 设置房间名称
     * @param groupId 房间id
     */
    public static String setRoomSubject(String groupId, String roomName){
        LoginRes user = LoginCache.getLogin();

        // setRoomSubject and setRoomDescription both send ReleaseGroupNotiReq and differ only in
        // the action name. On success, the body's string form is returned as it is.
        ReleaseGroupNotiReq releaseGroupNotiReq = new ReleaseGroupNotiReq(groupId, roomName);
        IMProtocal param = new IMProtocal("setsubject", "iq", toUserJid(user.monoid), releaseGroupNotiReq);

        Log.d("imlog", "xmpp: --->" + JSON.toJSONString(param));

        BaseBean res = sendRequest(param);
        if (res != null){
            if (res.getCode() == 8000){
                return res.getBody().toString();
            }
        }

        return null;
    }

    /**
     * 设置房间描述
     * @param groupId 房间id
     */
    public static String setRoomDescription(String groupId, String roomDescription){
        LoginRes user = LoginCache.getLogin();

        ReleaseGroupNotiReq releaseGroupNotiReq = new ReleaseGroupNotiReq(groupId, roomDescription);
        IMProtocal param = new IMProtocal("setdescription", "iq", toUserJid(user.monoid), releaseGroupNotiReq);

        Log.d("imlog", "xmpp: --->" + JSON.toJSONString(param));

        BaseBean res = sendRequest(param);
        if (res != null){
            if (res.getCode() == 8000){
                return res.getBody().toString();
            }
        }

        return null;
    }


    /**
     * 群成员被邀请设置
     * @param groupId 房间id
     * @param validity 是否需要验证
     */
    public static String setGroupAuth(String groupId, String validity){
        LoginRes user = LoginCache.getLogin();

        // The validity value is passed through as a string and is not checked here.
        GroupAuthReq groupAuthReq = new GroupAuthReq(groupId, validity);
        IMProtocal param = new IMProtocal("setcanverif", "iq", toUserJid(user.monoid), groupAuthReq);

        Log.d("imlog", "xmpp: --->" + JSON.toJSONString(param));

        BaseBean res = sendRequest(param);
        if (res != null){
            if (res.getCode() == 8000){
                return res.getBody().toString();
            }
        }

        return null;
    }

    /**
     * 群聊邀请
     * @param groupId 房间id
     * @param userids 要邀请的用户id
     */
    public static String addMembersToGroup(String groupId, List<String> userids){

        LoginRes user = LoginCache.getLogin();

        // The id list goes into the request bean unchanged, so an empty list is sent as it is.
        AddUserToGroupReq addUserToGroupReq = new AddUserToGroupReq(groupId, userids);
        IMProtocal param = new IMProtocal("setaddmember", "iq", toUserJid(user.monoid), addUserToGroupReq);

        Log.d("imlog", "xmpp: --->" + JSON.toJSONString(param));

        BaseBean res = sendRequest(param);
        if (res != null){
            if (res.getCode() == 8000){
                return res.getBody().toString();
            }
        }

        return null;
    }

    /**
     * 用户离开房间
     * @param groupId 房间id
     */
    public static String leaveGroup(String groupId){
        LoginRes user = LoginCache.getLogin();

        UserOutGroupReq userOutGroupRe = new UserOutGroupReq(groupId);
        IMProtocal param = new IMProtocal("setautobackmuc", "iq", toUserJid(user.monoid), userOutGroupRe);

        Log.d("imlog", "xmpp: --->" + JSON.toJSONString(param));

        BaseBean res = sendRequest(param);
        if (res != null){
            if (res.getCode() == 8000){
                return res.getBody().toString();
            }
        }

        return null;
    }

    /**
     * 群主移除群成员
     * @param groupId 房间id
     * @param userid 要移除的用户id
     */
    public static String masterLeaveGroup(String groupId, String userid){
        LoginRes user = LoginCache.getLogin();

        // masterLeaveGroup and transferRoomMaster build the same GroupMasterOutUserReq and differ
        // only in the action name. The userid therefore names the member to remove or the new
        // owner, depending on which action is sent.
        GroupMasterOutUserReq groupMasterOutUserReq = new GroupMasterOutUserReq(groupId, userid);
        IMProtocal param = new IMProtocal("setmasterbackmuc", "iq", toUserJid(user.monoid), groupMasterOutUserReq);

        Log.i("imlog", "xmpp: --->" + JSON.toJSONString(param));

        BaseBean res = sendRequest(param);
        if (res != null){
            if (res.getCode() == 8000){
                return res.getBody().toString();
            }
        }

        return null;
    }

    /**
     * 解散房间
     * @param groupId 房间id
     */
    public static String destroyRoom(String groupId){
        LoginRes user = LoginCache.getLogin();

        // Reuses UserOutGroupReq, the same payload that leaveGroup sends; only the action name
        // separates destroying the room from leaving it.
        UserOutGroupReq userOutGroupReq = new UserOutGroupReq(groupId);
        IMProtocal param = new IMProtocal("setdestroyroom", "iq", toUserJid(user.monoid), userOutGroupReq);

        Log.d("imlog", "xmpp: --->" + JSON.toJSONString(param));

        BaseBean res = sendRequest(param);
        if (res != null){
            if (res.getCode() == 8000){
                return res.getBody().toString();
            }
        }

        return null;
    }

    /**
     * 群主转让
     * @param groupId 房间id
     * @param userid 转让人id
     */
    public static String transferRoomMaster(String groupId, String userid){
        LoginRes user = LoginCache.getLogin();

        GroupMasterOutUserReq groupMasterOutUserReq = new GroupMasterOutUserReq(groupId, userid);
        IMProtocal param = new IMProtocal("settransfermaster", "iq", toUserJid(user.monoid), groupMasterOutUserReq);

        Log.d("imlog", "xmpp: --->" + JSON.toJSONString(param));

        BaseBean res = sendRequest(param);
        if (res != null){
            if (res.getCode() == 8000){
                return res.getBody().toString();
            }
        }

        return null;
    }

    /**
     * 设置好友备注名
     * @param userid 好友id
     * @param memoName 备注名
     */
    public static String setFriendMemoName(String userid, String memoName){
        LoginRes user = LoginCache.getLogin();

        FriendMemonameSettingReq friendMemonameSettingReq = new FriendMemonameSettingReq(userid, memoName);
        IMProtocal param = new IMProtocal("setfriendmemoname", "iq", toUserJid(user.monoid), friendMemonameSettingReq);

        Log.d("imlog", "xmpp: --->" + JSON.toJSONString(param));

        BaseBean res = sendRequest(param);
        if (res != null){
            if (res.getCode() == 8000){
                return res.getBody().toString();
            }
        }

        return null;
    }

    /**
     * 修改房间名称
     * @param groupId 房间id
     * @param groupName 房间名称
     */
    public static String setRoomName(String groupId, String groupName){
        LoginRes user = LoginCache.getLogin();

        UpdateGroupNicknameReq updateGroupNicknameReq = new UpdateGroupNicknameReq(groupId, groupName);
        IMProtocal param = new IMProtocal("setroomname", "iq", toUserJid(user.monoid), updateGroupNicknameReq);

        Log.d("imlog", "xmpp: --->" + JSON.toJSONString(param));

        BaseBean res = sendRequest(param);
        if (res != null){
            if (res.getCode() == 8000){
                return res.getBody().toString();
            }
        }

        return null;
    }

    /**
     * 创建群聊
     * @param groupType 房间类型
     * @param maxuser 允许最大用户数
     * @param persistent 是否持久化
     * @return 新房间的id
     */
    public static String createRoom(String groupType, int maxuser, int persistent, String groupName){
        LoginRes user = LoginCache.getLogin();

        CreateGroupReq createGroupReq = new CreateGroupReq(groupType, maxuser, persistent, groupName);
        IMProtocal param = new IMProtocal("setcreateroom", "iq", toUserJid(user.monoid), createGroupReq);

        Log.d("imlog", "xmpp: --->" + JSON.toJSONString(param));

        BaseBean res = sendRequest(param);
        if (res == null){
            return null;
        }
        if (res.getCode() == 8000){
            // The body holds a CreateGroupSuccessRps whose content is itself a JSON string, so it
            // is parsed a second time. For content {"roomid":"123"} the method returns "123", and
            // optString gives "" when roomid is absent.
            CreateGroupSuccessRps createGroupSuccessRps = JSON.parseObject(res.getBody().toString(), CreateGroupSuccessRps.class);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(createGroupSuccessRps.getContent());
                return jsonObject.optString("roomid");
            } catch (JSONException e) {
                // Malformed content is printed, and the method then falls through to return null.
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 设置自己在群里面的昵称
     * @param groupId 房间id
     * @param name 昵称
     */
    public static String setSelfGroupNickname(String groupId, String name){
        LoginRes user = LoginCache.getLogin();

        UpdateSelfNicknameFromGroupReq updateSelfNicknameFromGroupReq = new UpdateSelfNicknameFromGroupReq(groupId, name);
        IMProtocal param = new IMProtocal("setmemucnickname", "iq", toUserJid(user.monoid), updateSelfNicknameFromGroupReq);

        Log.d("imlog", "xmpp: --->" + JSON.toJSONString(param));

        BaseBean res = sendRequest(param);
        if (res != null){
            if (res.getCode() == 8000){
                return res.getBody().toString();
            }
        }

        return null;
    }

    public static void sendOfflineMessageRequest() {
        try {
            // Unlike sendRequest, this sends a SET IQ with an empty query element in a separate
            // namespace. It waits for the reply but does not read it.
            if (connection != null && NetworkChecker.isNetworkAvailable(AppContext.getContext())) {
                ProviderManager.addIQProvider("query", "com.fenrorex.openfire.message.offlineMessageSend",
                        new ElementIQProvider("query", "com.fenrorex.openfire.message.offlineMessageSend"));

                IQ offlineMessageIq = new IQ() {
                    @Override
                    public CharSequence getChildElementXML() {
                        // Renders the child as an empty query element in the offline-message
                        // namespace, with no attributes beyond xmlns.
                        StringBuilder buf = new StringBuilder();
                        buf.append("<query xmlns=\"com.fenrorex.openfire.message.offlineMessageSend\">");
                        buf.append("</query>");
                        return buf.toString();
                    }
                };
                offlineMessageIq.setType(IQ.Type.SET);
                PacketCollector pc = connection.createPacketCollector(new AndFilter(new PacketIDFilter(offlineMessageIq.getPacketID()), new PacketTypeFilter(IQ.class)));
                try {
                    connection.sendPacket(offlineMessageIq);
                    IQ response = (IQ) pc.nextResult(SmackConfiguration.getDefaultPacketReplyTimeout());
                } finally {
                    // Runs even when sendPacket throws, so the collector is always removed from
                    // the connection.
                    pc.cancel();
                }

            }
        } catch (
                SmackException.NotConnectedException e
                )

        {
            e.printStackTrace();
        }

    }

    // upload location of user to server.
    public static boolean uploadLocation(String process, String longitude, String latitude) {

        // Returns true only when the connection and network are available, a login with a
        // non-empty monoid is cached, and the server answers with code 8000; every other path
        // returns false.
        if (connection != null && NetworkChecker.isNetworkAvailable(AppContext.getContext())) {

            LoginRes user = LoginCache.getLogin();

            if (user != null) {
                if (!TextUtils.isEmpty(user.monoid)) {
                    // The login's monoid is sent both inside the payload and as the sender JID.
                    TimingLBSToServerReq timingLBSToServerReq = new TimingLBSToServerReq(user.monoid, process, longitude, latitude, 1);
                    IMProtocal param = new IMProtocal("setlbslocation", "iq", toUserJid(user.monoid), timingLBSToServerReq);

                    Log.d("imlog", "xmpp lbs: --->" + JSON.toJSONString(param));

                    BaseBean res = sendRequest(param);

                    if (res != null) {
                        if (res.getCode() == 8000 && res.getBody().toString() != null) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public static TeacherAsmackBean getTeacherDetail(String userid){
        LoginRes user = LoginCache.getLogin();

        SearchTeacherReq searchTeacherReq = new SearchTeacherReq(userid);
        IMProtocal param = new IMProtocal("getteacherdetail", "iq", toUserJid(user.monoid), searchTeacherReq);

        Log.d("imlog", "xmpp: --->" + JSON.toJSONString(param));

        TeacherAsmackBean teacherAsmackBean = null;

        // Returns null when no reply arrives or the code is not 8000; otherwise it returns the
        // body parsed as TeacherAsmackBean.
        BaseBean res = sendRequest(param);
        if (res != null){
            if (res.getCode() == 8000){
                res.getBody().toString();
                teacherAsmackBean = JSON.parseObject(res.getBody().toString(), TeacherAsmackBean.class);
            }
        }

        return teacherAsmackBean;
    }

    public static String toUserJid(String process) {
        return process + "@im.example";
    }

    public static String toGroupJid(String process) {
        return process + "@conference.im.example";
    }

}
