package com.fenrorex.asmack.requestBean;

/**
 * Named by IMServer, which nothing implements yet.
 */
public class SetUserInfo {

}
