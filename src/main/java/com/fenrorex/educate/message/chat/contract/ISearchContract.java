/*
 * Search roles: one model call takes a keyword and an int flag and returns Object through the
 * callback. The view has separate hooks for a single UserBean or a GroupBean list, so the
 * presenter must convert the result for each case.
 */
package com.fenrorex.educate.message.chat.contract;

import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.asmack.model.UserBean;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.IModel;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

public interface ISearchContract {
    interface View extends IView{
        void onSearchPersonSuccess(UserBean data);
        void onSearchGroupSuccess(List<GroupBean> data);
    }
    interface Model extends IModel{
        void search(String keyword,int flag,BaseDataCallback<Object> callback);
    }
    interface Presenter{
        void search(String keyword,int flag);
    }
}
