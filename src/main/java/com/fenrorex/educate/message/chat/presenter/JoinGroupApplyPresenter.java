/*
 * Handles a join-group application: accepting it, refusing it with a typed reason, and fetching
 * its details. Each of these goes through JoinGroupApplyModel with the view's loading indicator
 * around the call. It also checks whether the logged-in user already belongs to a group, using a
 * GroupInfoModel created on demand, and then either shows a message or opens
 * ApplyJoinGroupActivity. The refusal dialog and its text field are kept in fields so the button
 * listeners built in refuseApply can reach them later. onDestroy releases both models, the second
 * only if it was created.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.NotiListEntity;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.asmack.model.LoginRes;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.ApplyJoinGroupActivity;
import com.fenrorex.educate.message.chat.contract.IJoinGroupApplyContract;
import com.fenrorex.educate.message.chat.model.GroupInfoModel;
import com.fenrorex.educate.message.chat.model.JoinGroupApplyModel;
import com.fenrorex.educate.message.ui.OutsideTouchDialog;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.BasePresenter;

import java.util.Map;

public class JoinGroupApplyPresenter extends BasePresenter<IJoinGroupApplyContract.View>
        implements IJoinGroupApplyContract.Presenter {

    private JoinGroupApplyModel model;
    /**
     * Replaced on each refuseApply call; the button listeners read this field when they are
     * clicked, not when they are created.
     */
    private OutsideTouchDialog dialog;
    private EditText reasonEdit;
    /**
     * Null until checkGroupMembership first runs; each run creates a new instance.
     */
    private GroupInfoModel groupInfoModel;

    public JoinGroupApplyPresenter(Context context, IJoinGroupApplyContract.View view) {
        super(context, view);
        model = new JoinGroupApplyModel();
    }

    @Override
    public void agreeApply(NotiListEntity entity) {
        mView.showLoading();
        model.agreeApply(entity, new BaseDataCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResult((Boolean) o);
            }

            // The Boolean is not inspected: any successful callback reports opreateSuccess to the
            // view.
            public void handleResult(Boolean result) {
                mView.opreateSuccess();
            }

            @Override
            public void onFinish() {
                mView.hideLoading();
            }
        });
    }

    @Override
    public void refuseApply(final NotiListEntity entity) {
        View contentView = View.inflate(mContext, R.layout.dialog_apply_revert, null);
        contentView.setBackgroundResource(R.drawable.message_shape_search_bg);
        reasonEdit = contentView.findViewById(R.id.dialog_select_ed);
        Button cancle = contentView.findViewById(R.id.dialog_select_btn_cancle);
        Button firm = contentView.findViewById(R.id.dialog_select_btn_firm);
        // The listener can refer to dialog even though the field is assigned further down, because
        // clicks only arrive after show().
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        firm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mView.showLoading();
                // The reason is read before the dialog is dismissed, may be empty, and is sent as
                // typed.
                final String reason = reasonEdit.getText().toString();
                dialog.dismiss();
                model.refuseApply(entity, reason, new BaseDataCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        handleResult((Boolean) o);
                    }

                    // As in agreeApply, the result value is not checked before opreateSuccess is
                    // called.
                    public void handleResult(Boolean result) {
                        mView.opreateSuccess();
                    }

                    @Override
                    public void onFinish() {
                        mView.hideLoading();
                    }
                });
            }
        });
        dialog = new OutsideTouchDialog(mContext, 270, 150, contentView, R.style.dialog);
        dialog.show();
    }

    @Override
    public void getInfo(NotiListEntity entity) {
        mView.showLoading();
        model.queryInfo(entity, new BaseDataCallback() {
            @Override
            public void onSuccess(Object o) {
                handleInfo((Map) o);
            }

            public void handleInfo(Map<String, Object> response) {
                mView.getInfoSuccess(response);
            }

            @Override
            public void onFinish() {
                mView.hideLoading();
            }
        });
    }

    /**
     * The login is read once when the check starts and compared later in the callback. The room id
     * is turned into a string by concatenation. No loading indicator is shown, and onFinish does
     * nothing.
     */
    public void checkGroupMembership(final GroupEntity group) {
        groupInfoModel = new GroupInfoModel();
        final LoginRes login = LoginCache.getLogin();
        groupInfoModel.queryGroupInfo(group.getRoomid() + "", new BaseDataCallback() {
            @Override
            public void onSuccess(Object o) {
                handleGroupInfo((GroupBean) o);
            }

            public void handleGroupInfo(GroupBean groupBean) {
                // A null GroupBean ends the check with no message and no navigation.
                if (groupBean != null) {
                    boolean isHaveThisGroup = false;
                    // Stops at the first member whose monoid matches the logged-in user's.
                    for (GroupBean.MemberfriendsBean memberfriendsBean : groupBean.getMemberfriends()) {
                        if (memberfriendsBean.getMonoid().equals(login.monoid)) {
                            isHaveThisGroup = true;
                            break;
                        }
                    }

                    if (isHaveThisGroup) {
                        mView.showMessage(R.string.you_haved_this_group_member);
                    } else {
                        // Opens the application screen with the group's master, the room id string
                        // and an empty last argument.
                        ApplyJoinGroupActivity.start(mContext, group.getRoomMaster(), group.getRoomid() + "", "");
                    }

                }
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        model.onDestroy();
        // groupInfoModel is null when checkGroupMembership never ran, so it is checked first.
        if (groupInfoModel != null)
            groupInfoModel.onDestroy();
    }
}
