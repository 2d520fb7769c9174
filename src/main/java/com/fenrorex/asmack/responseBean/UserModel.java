/*
 * Wraps any body object with a token and version fields. The one-argument constructor keeps the
 * field defaults and leaves token null, while the five-argument one sets every field. SearUser is
 * a nested holder for one username.
 */
package com.fenrorex.asmack.responseBean;

public class UserModel {
	private static final String TAG = UserModel.class.getSimpleName();

	public Object body;
	public String ver = "1.0";
	public String sys = "andriod";
	public String sysVer = "1.0";
	public String token;

	public UserModel(Object body) {
		this.body = body;
	}

	public UserModel(String token,String ver, String sys, String sysVer, Object body) {
		this.token = token;
		this.ver = ver;
		this.sys = sys;
		this.sysVer = sysVer;
		this.body = body;
	}

	@SuppressWarnings("unused")
	public static class SearUser {
		public String username;

		public SearUser(String username) {
			this.username = username;
		}
	}

}
