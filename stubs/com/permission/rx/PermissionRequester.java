/*
 * Stand-in for the runtime-permission requester the chat screens call as
 * com.permission.rx.PermissionRequester (RxPermissions under another name), which no registry
 * serves: asks through the platform's runtime permission API, as the RxPermissions stand-in does,
 * and emits one Boolean, true when every permission asked for is granted.
 */
package com.permission.rx;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.tbruyelle.rxpermissions2.RxPermissions;

public class PermissionRequester extends RxPermissions {

    public PermissionRequester(@NonNull FragmentActivity activity) {
        super(activity);
    }
}
