/*
 * Message search roles: the presenter takes a keyword and an int importType, the same pair the
 * model query takes, and the model returns MessageSearchBean results through a callback for the
 * view's searchSuccess.
 */
package com.fenrorex.educate.message.chat.contract;

import com.fenrorex.asmack.msgbean.MessageSearchBean;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.IModel;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

/**
 * <p> 类名 : IMessageSearchContract.java </p>
 * <p> 备注 : 消息搜索 MVP class </p>
 */
public interface IMessageSearchContract {
    interface View extends IView{
        void searchSuccess(List<MessageSearchBean> data);
    }
    interface Model extends IModel{
        void queryMessageList(String keyword, int importType, BaseDataCallback<List<MessageSearchBean>> callback);
    }
    interface Presenter {
        void search(String keyword, int importType);
    }
}
