/*
 * Handles incoming subscription presences while a user is logged in, keeping the local user table
 * in step with the other party. A subscribe request is accepted automatically and the sender is
 * then looked up and stored. Unsubscribe and unsubscribed presences trigger the same lookup and
 * store, and a subscribed presence is only logged. Unlike the outgoing interceptor, the lookups
 * run directly on the thread that delivers the packet, with no delay.
 */
package com.fenrorex.asmack.listener;

import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.model.UserInfoBean;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.LogUtil;
import com.fenrorex.asmack.util.ObjectUtil;
import com.fenrorex.asmack.util.PrefsUtil;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class SubscribePresenceListener implements PacketListener {
    @Override
    public void processPacket(Packet packet) throws SmackException.NotConnectedException {

        // The cast relies on this listener being registered for Presence packets only; any other
        // type would throw ClassCastException.
        Presence presence = (Presence) packet;
        LogUtil.info("zer,presence come--------->" + presence.toXML());
        // Presences arriving while no user is logged in are logged above but otherwise ignored.
        if (PrefsUtil.isLoggedIn(AppContext.getContext())) {
            String chatUser = presence.getFrom();
            presence.getTo();
            if (presence.getType().equals(Presence.Type.subscribe)) {
                //别人关注我时发送
                LogUtil.printConsole("zer,用户 " + chatUser + " 关注我了");
                // The request is accepted before the lookup, so acceptance does not depend on
                // whether searchUser finds the sender; "abc@xyz" is accepted as "abc".
                IMClient.acceptSubscription(chatUser.split("@")[0]);
                UserBean userBean = fetchUser(chatUser.split("@")[0]);
                if (ObjectUtil.isNotEmpty(userBean)) {
                    DaoManager.getInstance(AppContext.getContext()).insertUserInfo(userBean);
                }
            } else if (presence.getType().equals(Presence.Type.subscribed)) {
                //对方同意我发出的关注请求时发送
                LogUtil.printConsole("zer,用户 " + chatUser + " 已同意我发出的关注");
            } else if (presence.getType().equals(Presence.Type.unsubscribe)) {
                //我被别人移出关注时发送
                LogUtil.printConsole("zer,我被好友 " + chatUser + " 移出关注了");
                // Being dropped as a follower still refreshes that user's stored record, found by
                // the local part of the sender address.
                UserBean userBean = fetchUser(chatUser.split("@")[0]);
                if (ObjectUtil.isNotEmpty(userBean)) {
                    DaoManager.getInstance(AppContext.getContext()).insertUserInfo(userBean);
                }
            } else if (presence.getType().equals(Presence.Type.unsubscribed)) {
                //我被别人移出粉丝时发送
                LogUtil.printConsole("zer,我被好友 " + chatUser + " 移出粉丝了");
                UserBean userBean = fetchUser(chatUser.split("@")[0]);
                if (ObjectUtil.isNotEmpty(userBean)) {
                    DaoManager.getInstance(AppContext.getContext()).insertUserInfo(userBean);
                }
            }
        }
    }

    /**
     * Puts the one name in a list for searchUser and returns the first user in the content, or
     * null when the content is empty, which callers treat as nothing to store.
     */
    private UserBean fetchUser(String username) {
        ArrayList<String> uids = new ArrayList<>();
        uids.add(username);
        UserInfoBean userInfoBean = IMClient.searchUser("3", uids);
        return ObjectUtil.isNotEmpty(userInfoBean.getContent()) && userInfoBean.getContent().size() > 0 ? userInfoBean.getContent().get(0) : null;
    }
}
