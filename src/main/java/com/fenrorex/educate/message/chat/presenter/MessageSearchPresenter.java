/*
 * Runs a message search through MessageSearchModel and hands the resulting list of
 * MessageSearchBean to the view. The loading indicator is shown for the call and hidden in
 * onFinish. onDestroy releases the model when it exists.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.content.Context;

import com.fenrorex.asmack.msgbean.MessageSearchBean;
import com.fenrorex.educate.message.chat.contract.IMessageSearchContract;
import com.fenrorex.educate.message.chat.model.MessageSearchModel;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.BasePresenter;

import java.util.List;

public class MessageSearchPresenter extends BasePresenter<IMessageSearchContract.View>
       implements IMessageSearchContract.Presenter{

    private MessageSearchModel model;

    public MessageSearchPresenter(Context context, IMessageSearchContract.View view) {
        super(context, view);
        model = new MessageSearchModel();
    }

    @Override
    public void search(String findtext, int type) {
        mView.showLoading();
        model.queryMessageList(findtext, type, new BaseDataCallback() {
            @Override
            public void onSuccess(Object o) {
                // The raw List is passed on as MessageSearchBean items without any check of the
                // element type.
                handleResult((List) o);
            }

            public void handleResult(List<MessageSearchBean> result) {
                mView.searchSuccess(result);
            }

            @Override
            public void onFinish() {
                mView.hideLoading();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (model != null) {
            model.onDestroy();
        }
    }
}
