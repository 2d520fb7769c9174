/*
 * Group-list roles: the presenter searches by keyword, with an optional loading indicator, and the
 * model returns a flat group list by token through a callback. The view receives a list of lists.
 */
package com.fenrorex.educate.message.chat.contract;

import com.fenrorex.asmack.entity.GroupEntity;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.IModel;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

/**
 * <p> 类名 : IGroupContract.java </p>
 * <p> 备注 : 我的群组 MVP 类 </p>
 */
public interface IGroupContract {
    interface View extends IView{
        void onSearchGroup(List<List<GroupEntity>> data);
    }
    interface Model extends IModel{
        void queryMyGroup(String token, BaseDataCallback<List<GroupEntity>> callBack);
    }
    interface Presenter{
        void searchGroup(String keyword, boolean needLoading);
    }
}
