/*
 * Group-creation roles: the presenter takes a name, the model creates the group and returns a
 * String through a RequestCallback, and the view receives the new group id.
 */
package com.fenrorex.educate.message.chat.contract;

import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.IModel;
import educate.fenrorex.common.mvp.IView;

/**
 * <p> 类名 : ICreateGroupContract.java </p>
 * <p> 备注 : 创建群组MVP 类 </p>
 */
public interface ICreateGroupContract {
    interface View extends IView{
        void createGroupSuccess(String groupId);
    }
    interface Presenter{
        void createGroup(String groupName);
    }
    interface Model extends IModel{
        void createGroup(String groupName, RequestCallback<String> callBack);
    }
}
