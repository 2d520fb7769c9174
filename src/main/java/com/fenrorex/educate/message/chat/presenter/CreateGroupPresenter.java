/*
 * Creates a group chat. createGroup shows loading and asks CreateGroupModel to create the group
 * from the given key. On success it hides loading and hands the new group id to the view. On
 * failure, loading is hidden before the base callback's own failure handling runs. The model is
 * released in onDestroy.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.content.Context;

import com.fenrorex.educate.message.chat.contract.ICreateGroupContract;
import com.fenrorex.educate.message.chat.model.CreateGroupModel;

import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;

import org.json.JSONException;

public class CreateGroupPresenter extends BasePresenter<ICreateGroupContract.View> implements ICreateGroupContract.Presenter {
    private CreateGroupModel groupRepository;

    public CreateGroupPresenter(Context context, ICreateGroupContract.View iCreateGroupView) {
        super(context, iCreateGroupView);
        this.groupRepository = new CreateGroupModel();
    }

    @Override
    public void createGroup(String key) {
        mView.showLoading();
        groupRepository.createGroup(key, new RequestCallback<String>() {
            @Override
            public void onSuccess(String groupId) throws JSONException {
                onGroupCreated(groupId);
            }

            private void onGroupCreated(String groupId) {
                mView.hideLoading();
                mView.createGroupSuccess(groupId);
            }

            @Override
            public void onFailed(String msg) {
                // onSuccess and this method are the only places in this callback that hide
                // loading, so without this line a failed request would leave the loading state
                // shown.
                mView.hideLoading();
                super.onFailed(msg);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        groupRepository.onDestroy();
    }
}
