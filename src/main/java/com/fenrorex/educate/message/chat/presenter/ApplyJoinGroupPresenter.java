/*
 * Forwards a group join application to ApplyJoinGroupModel and tells the view once it has been
 * sent.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.content.Context;

import com.fenrorex.educate.message.chat.contract.IApplyJoinGroupContract;
import com.fenrorex.educate.message.chat.model.ApplyJoinGroupModel;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.BasePresenter;

public class ApplyJoinGroupPresenter extends BasePresenter<IApplyJoinGroupContract.View>
        implements IApplyJoinGroupContract.Presenter {

    private ApplyJoinGroupModel model;

    public ApplyJoinGroupPresenter(Context context, IApplyJoinGroupContract.View view) {
        super(context, view);
        model = new ApplyJoinGroupModel();
    }

    /**
     * 申请加入群聊
     */
    @Override
    public void applyJoin(String roomId, String owner, String reason, String nickName) {
        // Only a successful reply calls sendFinish. The onFinish hook is empty, so a failed
        // request leaves the view without any notification.
        model.applyJoin(roomId, owner, reason, nickName, new BaseDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                mView.sendFinish();
            }

            @Override
            public void onFinish() {

            }
        });
    }

}
