/*
 * Contract for an IM message: sender identity, session and room targets, content, send time, audio
 * length and expiry, plus ImCommand, ImType and SendState tags. Extending Delayed means every
 * implementor must also supply getDelay(TimeUnit) and compareTo(Delayed), so messages can be held
 * in a java.util.concurrent DelayQueue; Serializable lets them be serialized.
 */
package com.fenrorex.asmack.imenum;

import java.io.Serializable;
import java.util.concurrent.Delayed;

/**
 * <dl>
 * <dt>IMMessage</dt>
 * <dd>Description:消息接口  </dd>
 * </dl>
 */
public interface IMMessage extends Serializable,Delayed {
    String getUsername();

    String getNickname();

    void setUsername(String username);

    void setNickname(String nickname);

    String getAvatar();

    void setAvatar(String avatar);

    String getMonoid();

    void setMonoid(String monoid);

    /**
     * 默认Im token
     */
    String getToken();

    void setToken(String token);

    /**
     * 获取消息cmd 值
     */
    ImCommand getImCmd();

    /**
     * 设置消息cmd 值
     */
    void setImCmd(ImCommand type);

    /**
     * 获取消息type 值
     */
    ImType getImType();

    /**
     * 设置消息type 值
     */
    void setImType(ImType type);

    /**
     * 获取发送状态,SENDING 默认,发送中
     */
    SendState getSendState();

    /**
     * 设置发送状态
     */
    void setSendState(SendState state);

    /**
     * 获取发送者account
     */
    String getFromAccount();

    /**
     * 设置发送者account
     */
    void setFromAccount(String fromAccount);

    /**
     * 设置会话account
     */
    void setSessionAccount(String session);

    /**
     * 获取会话account
     */
    String getSessionAccount();

    /**
     * 获取房间id
     */
    String getRoomid();

    /**
     * 设置房间id
     */
    void setRoomid(String roomid);

    /**
     * 获取消息内容
     */
    String getData();

    /**
     * 设置消息内容
     */
    void setData(String content);

    /**
     * 发送时间
     */
    String getSendTime();

    /**
     * 设置发送时间
     */
    void setSendTime(String sendTime);

    /**
     * 语音长度
     */
    String getAudioDuration();

    void setAudioDuration(String audioDuration);

    /**
     * Expiry is a long while the send time is a String; this interface fixes neither unit nor
     * format.
     */
    long getExpire();

    void setExpire(long expire);

}
