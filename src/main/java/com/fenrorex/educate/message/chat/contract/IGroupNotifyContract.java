/*
 * Group-notification roles: the presenter loads notifications, accepts one application, or clears
 * all. The model performs each through a callback, returning a list for the load and a Boolean
 * otherwise, and the view redraws from the list.
 */
package com.fenrorex.educate.message.chat.contract;

import com.fenrorex.asmack.entity.NotiListEntity;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.IModel;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

/**
 * <p> 类名 : IGroupNotifyContract.java </p>
 * <p> 备注 : 群通知MVPclass </p>
 */
public interface IGroupNotifyContract {
    interface View extends IView{
        void refresh(List<NotiListEntity> data);
    }
    interface Presenter{
        void getGroupNotify();
        void agreeApply(NotiListEntity notiEntity);
        void clearAllNotify();
    }
    interface Model extends IModel{
        void queryGroupNotify(BaseDataCallback<List<NotiListEntity>> callback);
        void agreeApply(NotiListEntity notiEntity,BaseDataCallback<Boolean> callback);
        void clearAllNoti(BaseDataCallback<Boolean> callback);
    }
}
