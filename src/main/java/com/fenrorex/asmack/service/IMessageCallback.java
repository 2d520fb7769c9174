package com.fenrorex.asmack.service;

import com.fenrorex.asmack.model.IMProtocal;

/**
 * Describe: 用于IM回调到外部接口
 */

public interface IMessageCallback {

    /**
     * 发送消息回调
     *
     * @param state   发送状态
     * @param message 消息bean,查询ImQueryCode获取类型
     */
    void onSendMessage(int state, IMProtocal message);

    /**
     * 收到消息回调
     *
     * @param state   收到消息状态,0:成功;-1:失败
     * @param message 收到的消息,已解析,可用使用查询ImQueryCode获取类型
     */
    void onRecerveMessage(int state, IMProtocal message);

    /**
     * 好友订阅请求回调
     *
     * @param state   订阅结果状态,0:成功;-1:失败
     * @param message 收到的消息,已解析,可用使用查询ImQueryCode获取类型
     */
    void onSubscribe(int state, IMProtocal message);

    /**
     * 好友添加邀请回调
     *
     * @param state   邀请结果状态,0:成功;-1:失败
     * @param message 收到的消息,已解析,可用使用查询ImQueryCode获取类型
     */
    void onAddFriend(int state, IMProtocal message);

    /**
     * 好友订阅回调,已经同意添加好友
     *
     * @param state   订阅结果状态,0:成功;-1:失败
     * @param message 收到的消息,已解析,可用使用查询ImQueryCode获取类型
     */
    void passAddFriend(int state, IMProtocal message);

    /**
     * 取消好友订阅回调
     *
     * @param state   取消订阅 结果状态,0:成功;-1:失败
     * @param message 收到的消息,已解析,可用使用查询ImQueryCode获取类型
     */
    void onUnsubscribe(int state, IMProtocal message);

    /**
     * 解除好友关系回调
     *
     * @param state   解除好友关系 结果状态,0:成功;-1:失败
     * @param message 收到的消息,已解析,可用使用查询ImQueryCode获取类型
     */
    void onUnsubscrible(int state, IMProtocal message);

    /**
     * 用户退出群消息回调
     *
     * @param state   退出群 结果状态,0:成功;-1:失败
     * @param message 收到的消息,已解析,可用使用查询ImQueryCode获取类型
     */
    void onUserExitGroup(int state, IMProtocal message);

    /**
     * 修改个人在群里的昵称
     *
     * @param state   发送状态,0:成功;-1:失败
     * @param message 收到的消息,已解析,可用使用查询ImQueryCode获取类型
     */
    void onChangeMyNameInGroup(int state, IMProtocal message);

    /**
     * 邀请个人加入群
     *
     * @param state   发送状态,0:成功;-1:失败
     * @param message 收到的消息,已解析,可用使用查询ImQueryCode获取类型
     */
    void onInviteUser(int state, IMProtocal message);

    /**
     * 转让群主
     *
     * @param state   发送状态,0:成功;-1:失败,
     * @param message 收到的消息,已解析,可用使用查询ImQueryCode获取类型
     */
    void onTransferMaster(int state, IMProtocal message);
}
