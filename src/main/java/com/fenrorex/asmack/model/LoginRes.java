package com.fenrorex.asmack.model;

/**
 * 登录响应参数
 */
public class LoginRes {
    /**
     * All fields are public with no accessors. Callers read and write them directly.
     */
    private static final String TAG = "LoginRes";
    /**
     * 登录类型
     */
    public int loginType;
    /**
     * mono号
     */
    public String monoid;
    /**
     * 用户名
     */
    public String username;
    /**
     * 登录账号
     */
    public String account;
    /**
     * 用户密码
     */
    public String psw;
    /**
     * 登录资源
     */
    public String loginResource;
    /**
     * 用户头像
     */
    public String avatar;
    /**
     * 用户昵称
     */
    public String nickname;
    /**
     * 用户手机号
     */
    public String phone;
    /**
     * 性别
     */
    public String sex;
    /**
     * 用户资源地址
     */
    public String adr;
    /**
     * 用户简介
     */
    public String intro;
    /**
     * 生日
     */
    public String birthdate;
    /**
     * 注册时间
     */
    public String creationDate;

    /**
     * The output leaves out loginType, loginResource and phone. Every other field appears in it,
     * with psw masked.
     */
    @Override
    public String toString() {
        return "LoginRes{" +
                "username='" + username + '\'' +
                ", avatar='" + avatar + '\'' +
                ", nickname='" + nickname + '\'' +
                ", intro='" + intro + '\'' +
                ", sex='" + sex + '\'' +
                ", adr='" + adr + '\'' +
                ", monoid='" + monoid + '\'' +
                ", birthdate='" + birthdate + '\'' +
                ", creationDate='" + creationDate + '\'' +
                ", account='" + account + '\'' +
                ", psw='" + (psw == null ? null : "***") + '\'' +
                '}';
    }
}
