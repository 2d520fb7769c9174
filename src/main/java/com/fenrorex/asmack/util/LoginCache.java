/*
 * Keeps the last login both in memory and in preferences.
 */
package com.fenrorex.asmack.util;

import com.fenrorex.asmack.model.LoginRes;

public class LoginCache {
    private static LoginRes cachedLogin;

    public static void saveLogin(LoginRes login){
        cachedLogin = login;
        PrefsUtil.saveLoginInfo(AppContext.getContext(), login);
    }

    public static LoginRes getLogin(){
        // Falls back to preferences when nothing was saved in this process. The loaded result is
        // not cached, so each such call rereads it.
        return cachedLogin != null ? cachedLogin : PrefsUtil.loadLoginInfo(AppContext.getContext());
    }
}
