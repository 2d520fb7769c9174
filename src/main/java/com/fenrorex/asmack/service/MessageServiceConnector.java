/*
 * Binds to XmppMessageService when constructed and, once the binder arrives as
 * XmppMessageService.LocalBinder, registers itself as that binder's message callback and then runs
 * its own onServiceConnected hook. A disconnect or onDestroy unregisters the callback and drops
 * the binder. The incoming callbacks only log or do nothing, and subclasses can override them. The
 * outgoing calls sendPacket, login and closeXmppConnect reach the service only while the binder is
 * held; before that they do nothing.
 */
package com.fenrorex.asmack.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.imenum.LoginResult;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.util.LogUtil;

public class MessageServiceConnector implements IMessageCallback,IMessageModel {
    private final String TAG = getClass().getSimpleName();

    /**
     * Non-null only between a connection that delivered a LocalBinder and the next disconnect or
     * onDestroy, and every forwarding method checks it first.
     */
    private XmppMessageService.LocalBinder mMessageServie;

    /**
     * Set true on any connection, even when the binder is not a LocalBinder, and false again on
     * disconnect.
     */
    protected boolean isServiceOk;

    protected Context mContext;

    public MessageServiceConnector(Context context) {

        mContext = context;
        Intent intent = new Intent(mContext, XmppMessageService.class);
        // The connection result arrives asynchronously through mConnection, so right after
        // construction mMessageServie is still null and forwarded calls have no effect.
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    public void onDestroy() {
        mContext.unbindService(mConnection);
        // Must run before mMessageServie is cleared, since removeCallback does nothing once the
        // binder is null.
        removeCallback();
        mMessageServie = null;
        mContext = null;
    }

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isServiceOk = true;
            if (service instanceof XmppMessageService.LocalBinder) {

                mMessageServie = (XmppMessageService.LocalBinder) service;
                // The callback is registered before the hook runs, so a subclass's
                // onServiceConnected can already rely on receiving callbacks.
                mMessageServie.addMessageCallback(MessageServiceConnector.this);
                MessageServiceConnector.this.onServiceConnected();
            } else {
                LogUtil.error("service not instanceof XmppMessageService");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isServiceOk = false;
            // The callback is unregistered while the binder reference still exists; clearing the
            // reference first would skip the removal.
            removeCallback();
            mMessageServie = null;
            MessageServiceConnector.this.onServiceDisconnected();
        }
    };

    @Override
    public void onServiceConnected() {

    }

    @Override
    public void onServiceDisconnected() {

    }


    @Override
    public void onAddFriend(int type, IMProtocal entity) {
        Log.d(TAG, "onAddFriend: ---------");
    }

    @Override
    public void passAddFriend(int type, IMProtocal entity) {
        Log.d(TAG, "passAddFriend: ---------");
    }

    @Override
    public void onSubscribe(int type, IMProtocal entity) {
        Log.d(TAG, "onSubscribe: ---------");
    }

    @Override
    public void onUnsubscribe(int type, IMProtocal entity) {
        Log.d(TAG, "onUnsubscribe: ----------");
    }



    @Override
    public void onUnsubscrible(int type, IMProtocal entity) {
        Log.d(TAG, "onUnsubscrible: ----------");
    }


    @Override
    public void onUserExitGroup(int type, IMProtocal entity) {
        Log.d(TAG, "onUserExitGroup: ----------");
    }

    @Override
    public void onChangeMyNameInGroup(int type, IMProtocal entity) {
        Log.d(TAG, "onChangeMyNameInGroup: ------------");
    }

    @Override
    public void onInviteUser(int type, IMProtocal entity) {

    }

    @Override
    public void onTransferMaster(int type, IMProtocal entity) {

    }



    @Override
    public void onSendMessage(int type, IMProtocal entity) {

    }

    @Override
    public void onRecerveMessage(int type, IMProtocal entity) {

    }

    @Override
    public void removeCallback() {
        if (mMessageServie != null)
            mMessageServie.removeMessageCallback(this);
    }

    @Override
    public void sendPacket(ImType imType, IMProtocal entity) {
        if (mMessageServie != null)
            mMessageServie.sendPacket(imType, entity);
    }

    @Override
    public LoginResult login(String uName, String scretSting, String type) {
        if (mMessageServie != null)
            return mMessageServie.login(uName, scretSting, type);
        // With no bound service nothing is contacted, and the caller gets AUTHERROR as the result.
        return LoginResult.AUTHERROR;

    }

    @Override
    public void closeXmppConnect() {
        if (mMessageServie != null)
            mMessageServie.closeXmppConnect();
    }



}
