package com.fenrorex.asmack.imenum;

/**
 * <dl>
 * <dt>LoginResult</dt>
 * <dd>Description:登陆结果类型  </dd>
 * </dl>
 */
public enum LoginResult {
    /**
     * 登陆成功
     */
    SUCCESS,
    /**
     * 账号不存在
     */
    ACCOUNTERROR,
    /**
     * 密码错误
     */
    PSWERROR,
    /**
     * 无该应用使用权限
     */
    AUTHERROR,
    /**
     * 服务不可用
     */
    SERVERERROR,

    /**
     * 验证码超时
     */
    SMSCODETIMEOUT;


}
