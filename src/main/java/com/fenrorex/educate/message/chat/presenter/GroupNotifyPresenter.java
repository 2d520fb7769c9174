/*
 * Loads, clears and answers group notifications through GroupNotifyModel and hands the results to
 * the view. Each operation passes a BaseDataCallback whose onSuccess casts the result and then
 * reacts. Both loading and clearing post a RefreshEvent on RxBus before they touch the view.
 * Agreeing to an application reloads the whole list through getGroupNotify when the server reports
 * success.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.content.Context;
import android.view.View;

import com.fenrorex.asmack.event.RefreshEvent;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.asmack.entity.NotiListEntity;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.contract.IGroupNotifyContract;
import com.fenrorex.educate.message.chat.model.GroupNotifyModel;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.QuickDialog;

import java.util.List;

public class GroupNotifyPresenter extends BasePresenter<IGroupNotifyContract.View>
       implements IGroupNotifyContract.Presenter{

    private GroupNotifyModel model;

    public GroupNotifyPresenter(Context context, IGroupNotifyContract.View view) {
        super(context, view);
        model = new GroupNotifyModel();
    }

    @Override
    public void getGroupNotify() {
        mView.showLoading();
        model.queryGroupNotify(new BaseDataCallback() {
            @Override
            public void onSuccess(Object o) {
                // The raw List is treated as NotiListEntity items without any check of the element
                // type.
                handleList((List) o);
            }

            public void handleList(List<NotiListEntity> notiListEntities) {
                // The RefreshEvent is posted on every successful load, before the view receives
                // the new list.
                RxBus.getInstance().post(new RefreshEvent());
                mView.refresh(notiListEntities);
            }

            @Override
            public void onFinish() {
                mView.hideLoading();
            }
        });
    }

    @Override
    public void clearAllNotify() {
        new QuickDialog(mContext)
                .setTitle("清空")
                .setMessage("您确定清空全部群通知?")
                .setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No loading indicator is shown for this call, and its onFinish does
                        // nothing.
                        model.clearAllNoti(new BaseDataCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                handleResult((Boolean) o);
                            }

                            // The Boolean value is not inspected: any successful callback posts a
                            // RefreshEvent and closes the view.
                            public void handleResult(Boolean result) {
                                RxBus.getInstance().post(new RefreshEvent());
                                mView.killMyself();
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
                    }
                })
                .setCancelButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    @Override
    public void agreeApply(NotiListEntity entity) {
        mView.showLoading();
        model.agreeApply(entity, new BaseDataCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResult((Boolean) o);
            }

            public void handleResult(Boolean result) {
                // Null and false both stop here silently, with no message and no reload.
                if (!Boolean.TRUE.equals(result)) {
                    return;
                }
                // Refetches the list rather than editing it locally, so the view shows the
                // server's state after the application is accepted.
                getGroupNotify();
                mView.showMessage(R.string.opration_success);
            }

            @Override
            public void onFinish() {
                mView.hideLoading();
            }
        });
    }
}
