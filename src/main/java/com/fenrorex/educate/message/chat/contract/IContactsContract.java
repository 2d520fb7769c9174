/*
 * Contact list roles: the presenter loads contacts by token and reacts to index-dot taps, and the
 * model returns contacts as a key-value map through a callback. The view gets the user and dot
 * lists together and can scroll to a position.
 */
package com.fenrorex.educate.message.chat.contract;

import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.educate.message.chat.entity.ContactsDotBean;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.IModel;
import educate.fenrorex.common.mvp.IView;

import java.util.List;
import java.util.Map;

public interface IContactsContract {
    interface View extends IView{
        void refresh(List<UserBean> usersList, List<ContactsDotBean> dotsList);
        void moveToPosition(int position);
    }

    interface Presenter{
        void clickDot(String dot);
        void getContacts(String token, boolean showLoading);
    }

    interface Model extends IModel{
        void queryContacts(String userId, BaseDataCallback<Map<String, Object>> callBack);
    }
}
