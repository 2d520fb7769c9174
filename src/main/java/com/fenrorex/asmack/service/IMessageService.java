package com.fenrorex.asmack.service;

import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.imenum.LoginResult;
import com.fenrorex.asmack.model.IMProtocal;

public interface IMessageService {
    /**
     * 注册消息回调
     */
    void addMessageCallback(IMessageCallback callback);

    /**
     * 移除消息回调
     */
    void removeMessageCallback(IMessageCallback callback);

    /**
     * 登录xmpp服务器
     *
     * @param monoId   用户monoid
     * @param userName 登录帐号
     * @param password 密码
     */
    LoginResult login(String monoId, String userName, String password);

    /**
     * 发送消息
     *
     * @param type    消息类型
     * @param message 消息bean
     */
    void sendPacket(ImType type, IMProtocal message);

    /**
     * 关闭xmpp connection
     */
    void closeXmppConnect();
}
