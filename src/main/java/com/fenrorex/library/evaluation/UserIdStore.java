/*
 * Stores a user id in app preferences under the key "user_id" through PrefsUtils.
 */
package com.fenrorex.library.evaluation;

import android.content.Context;

import com.fenrorex.library.util.PrefsUtils;

/**
 * 保存userId
 */
public class UserIdStore {

    public static void saveUserId(Context context, String userId) {
        PrefsUtils.putString(context, "user_id", userId);
    }

}
