/*
 * Splits a join-group request across three roles: the presenter takes user, group, reason and
 * remark, the model sends them and reports a Boolean through a callback, and the view is told
 * through sendFinish.
 */
package com.fenrorex.educate.message.chat.contract;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.IModel;
import educate.fenrorex.common.mvp.IView;

/**
 * <p> 类名 : IApplyJoinGroupContract.java </p>
 * <p> 备注 : 申请加群 </p>
 */
public interface IApplyJoinGroupContract {
    interface View extends IView{
        void sendFinish();
    }
    interface Model extends IModel{
        void applyJoin(String userId,String groupId,String reason,String remark, BaseDataCallback<Boolean> callback);
    }
    interface Presenter {
        void applyJoin(String userId,String groupId,String reason,String remark);
    }
}
