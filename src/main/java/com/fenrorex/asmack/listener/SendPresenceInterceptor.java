/*
 * Reacts to outgoing subscription presences by refreshing the affected user's record in the local
 * database. For subscribe, unsubscribe and unsubscribed, the user name is taken from the recipient
 * address. A pool thread then waits 500 ms, looks the user up through IMClient.searchUser and, if
 * a result comes back, stores it with DaoManager. A subscribed presence is only logged.
 */
package com.fenrorex.asmack.listener;

import android.os.SystemClock;

import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.data.ThreadPoolHolder;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.model.UserInfoBean;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.LogUtil;
import com.fenrorex.asmack.util.ObjectUtil;

import java.util.ArrayList;

import org.jivesoftware.smack.PacketInterceptor;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class SendPresenceInterceptor implements PacketInterceptor {
    @Override
    public void interceptPacket(Packet packet) {
        // The cast assumes only Presence packets are routed to this interceptor; any other type
        // would throw ClassCastException.
        Presence presence = (Presence) packet;
        LogUtil.info("zer,presence send--------->" + presence.toXML());
        presence.getFrom();
        // For an outgoing presence the recipient address names the other user, whose record is
        // refreshed below.
        String chatRoom = presence.getTo();
        if (presence.getType().equals(Presence.Type.subscribe)) {
            //我发起对他人的关注时发送
            LogUtil.printConsole("zer,我发出对 " + chatRoom + " 的关注了");
            // Keeps the text before the first '@', so "abc@xyz" gives "abc"; it is final so the
            // anonymous Runnable can capture it.
            final String userName = chatRoom.split("@")[0];
            ThreadPoolHolder.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // The wait and the network lookup run on a pool thread, so the thread sending
                    // the presence is not held up by them.
                    SystemClock.sleep(500);
                    UserBean userBean = fetchUser(userName);
                    // A null result from fetchUser, meaning no match, leaves the local database
                    // unchanged.
                    if (ObjectUtil.isNotEmpty(userBean)) {
                        DaoManager.getInstance(AppContext.getContext()).insertUserInfo(userBean);
                    }
                }
            });
        } else if (presence.getType().equals(Presence.Type.subscribed)) {
            //他人与我建立关注关系时发送
            LogUtil.printConsole("zer,我同意对 " + chatRoom + " 的关注请求了");
        } else if (presence.getType().equals(Presence.Type.unsubscribe)) {
            //我主动移出他人关注时发送
            LogUtil.printConsole("zer,我移出了对 " + chatRoom + " 的关注了");
            // Same refresh as for subscribe: the local part of the recipient address is looked up
            // on the pool after the same delay.
            final String userName = chatRoom.split("@")[0];
            ThreadPoolHolder.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(500);
                    UserBean userBean = fetchUser(userName);
                    if (ObjectUtil.isNotEmpty(userBean)) {
                        DaoManager.getInstance(AppContext.getContext()).insertUserInfo(userBean);
                    }
                }
            });
        } else if (presence.getType().equals(Presence.Type.unsubscribed)) {
            //我主动移出粉丝时发送
            LogUtil.printConsole("zer,我将 " + chatRoom + " 从我的粉丝里移出了");
            // Removing a follower triggers the same delayed lookup-and-store of the other user.
            final String userName = chatRoom.split("@")[0];
            ThreadPoolHolder.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(500);
                    UserBean userBean = fetchUser(userName);
                    if (ObjectUtil.isNotEmpty(userBean)) {
                        DaoManager.getInstance(AppContext.getContext()).insertUserInfo(userBean);
                    }
                }
            });
        }
    }

    /**
     * Wraps the single name in a list for searchUser and returns the first user in the response's
     * content, or null when the content is empty.
     */
    private UserBean fetchUser(String username) {
        ArrayList<String> uids = new ArrayList<>();
        uids.add(username);
        UserInfoBean userInfoBean = IMClient.searchUser("3", uids);
        return ObjectUtil.isNotEmpty(userInfoBean.getContent()) && userInfoBean.getContent().size() > 0 ? userInfoBean.getContent().get(0) : null;
    }
}
