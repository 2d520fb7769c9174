package com.fenrorex.asmack.api;

import com.fenrorex.asmack.imenum.LoginResult;
import com.fenrorex.asmack.requestBean.CreatGroupReq;
import com.fenrorex.asmack.requestBean.SetUserInfo;
import com.fenrorex.asmack.responseBean.GroupQueryBean;
import com.fenrorex.asmack.responseBean.RosterEntryBean;
import com.fenrorex.asmack.responseBean.SubmitHelpFeedResponse;
import com.fenrorex.asmack.responseBean.UserModel;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;

/**
 * 登录，获取联系人，以及群聊相关api,用于聊天im操作
 */
public interface IMServer {

    /**
     * connect to the asmack server
     */
    boolean connectServer();

    /**
     * 关闭和IM服务器的链接
     **/
    void closeConnectServer();

    /**
     * reconnect to the IM server.
     */
    void reconnect();

    /**
     * login im server
     *
     * @return return login result. {@link LoginResult}
     */
    LoginResult login(String userId, String password);

    /**
     * Create Group
     */
    String createGroup(String password);

    /**
     * 创建带面对面群聊,创建人的jid
     */
    String faceCreategroup(String groupName, String roomJid, String serverAddress);

    /**
     * Group request,for search or join group.
     *
     * @param type the group request type.
     */
    String groupRequest(String groupNumber, IQ.Type type);

    /**
     * Test that user is Exist
     *
     * @return if true, user is exist.
     */
    boolean addUser(String account, String pwd);


    /**
     * 查询联系人
     *
     * @return IQ type == Type.RESULT success, others failed.
     */
    IQ searchUser(UserModel userModel);

    // group

    /**
     * get the group contact
     */
    List<GroupQueryBean> getGroupContact();

    /***
     * 群组搜索
     */

    List<GroupQueryBean> searchGroup(String groupName);

    /**
     * 取消关注某人
     */
    boolean removeFoolow(String userId);

    /**
     * 移除粉丝
     */
    boolean removeFans(String userId);

    /**
     * 加入房间
     */
    boolean userJoinRoom(String roomId,String inviter);

    /**
     * 接收离线消息
     */
    void receiveOfflineMsgToggle();

    /**
     * 释放房间公告
     */
    boolean releaseRoomNotice(String roomId, String roomSubject);

    /**
     * 修改房间描述公告
     */
    boolean modifyRoomDesc(String roomId, String description);

    /**
     * 用户查询 @ 房间的信息
     */
    GroupQueryBean getEntryRoomInfo(String chatId);

    /**
     * 房主解散房间
     */
    boolean userDismissRoom(String roomId);

    /**
     * 房主转让
     */
    boolean roomMasterTran(String roomId, String futureMaster);

    /**
     * 用户删除房间
     */
    boolean userDeleteRoom(String roomId, String userId);

    /**
     * 成员退出房间
     */
    boolean userDropRoom(String roomId);

    /**
     * 用户根据  @ 查询自己的信息
     */
    String getEntryUserInfo(String chatId);

    /**
     * 设置房间头像
     */
    boolean setRoomPortrait(String roomId, String portrait);

    /**
     * 修改用户信息
     */
    boolean changeUserInfo(SetUserInfo setUserInfo, String type);


    /**
     * 查询群成员是否被加好友
     */
    String isGroupSetValidity(String addType);

    /**
     * Validity is an int here, while IMClient.setGroupAuth sends it as a string; convert when
     * bridging the two.
     */
    boolean setGroupValidity(String roomId, int validity);


    /**
     * 发送通知
     */

    boolean sentNotice(String monoId, String notice);

    /**
     * 设置个人在群聊里的昵称
     */

    boolean setSelfNameFromGroup(String roomId, String newName);

    /**
     * 修改房间名称
     */

    boolean changeRoomName(String roomId, String newName);

    /**
     * 设置内部成员加入房间
     */

    boolean setAuthJoinRoom(String roomId, String canAuth);


    /**
     * 设置附近人加入群聊
     */

    boolean setNearbyAuthJoinRoom(String roomId, String canAuth);

    /**
     * 设置对方备注名字
     */

    boolean setCommentName(String toId, String alias);

    /**
     * Only success or failure comes back; the time argument is a plain string whose format the
     * caller chooses.
     */
    boolean reCallMessage(String messageId, String userId, String toId, String time);

    /**
     * Latitude comes before longitude here, but IMClient.uploadLocation takes longitude first;
     * keep the order straight when delegating.
     */
    boolean timingLBSToServer(String latitude,String longitude,String loctype,String userType);

    /**
     * Returns nothing, so a failed confirmation is not visible to the caller.
     */
    void confirmReceiveAttention(String useId);

    /**
     * Also void; the outcome of answering the request is not reported back.
     */
    void revertFriendRequest(String id,String code);

    /**
     * Returns the response object instead of a boolean, so callers can read what the server sent
     * back.
     */
    SubmitHelpFeedResponse submitHelpFeed(String feedMessage, String feedContact,
                                          String feedType, String softVersion);

    /**
     * The public modifier is redundant in an interface; removing it changes nothing.
     */
    public void ipRelet(String macAddress,String streamId,String monoid);

    List<RosterEntryBean> getRoster();

    /**
     * 创建群聊
     *
     */
    String createRoomGroup(CreatGroupReq createGroupReq);

    /**
     *  获取当前连接
     *
     */
    XMPPConnection getConnection();
}
