/*
 * Runs three confirm-then-request flows on a chat's settings screen: deleting a friend, leaving a
 * group and dissolving a group. Each flow opens a prompt dialog. Only on confirm does it show
 * loading, call the matching model request and pass the returned handle to addDisposable. The
 * callback casts the body to Boolean. On true it posts RxBus events for other subscribers and
 * closes the view; on false it shows an error string. onFinish hides the loading indicator. Cancel
 * does nothing, so no state changes unless the user confirms.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.content.Context;
import android.os.SystemClock;

import com.fenrorex.asmack.holder.IdText;
import com.fenrorex.asmack.holder.LabelHolder;
import com.fenrorex.asmack.holder.MessageState;
import com.fenrorex.asmack.holder.Stub;
import com.fenrorex.asmack.holder.TextHolder;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.contract.IMoreOperateContract;
import com.fenrorex.educate.message.chat.model.MoreOperateModel;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.PromptDialog;

public class MoreOperatePresenter extends BasePresenter<IMoreOperateContract.View> implements IMoreOperateContract.Presenter {

    private MoreOperateModel model = new MoreOperateModel();

    public MoreOperatePresenter(Context context, IMoreOperateContract.View view) {
        super(context, view);
    }

    @Override
    public void deleteFriend(final String userId, final String name) {
        // Nothing is requested at this point; the delete starts only from onConfirm.
        new PromptDialog(mContext).setMessage("确认删除好友吗？").setButtonTexts("确定", "取消")
                .setListener(new PromptDialog.PromptListener() {
                    @Override
                    public void onConfirm() {
                        mView.showLoading();
                        addDisposable(model.delFriend(userId, name, new BaseDataCallback() {

                            @Override
                            public void onSuccess(Object body) {
                                // The body must be a Boolean; any other type fails this cast.
                                onDeleteResult((Boolean) body);
                            }

                            public void onDeleteResult(Boolean success) {
                                // success is unboxed here, so the model has to deliver a non-null
                                // Boolean.
                                if (success) {
                                    // In this flow every view call first checks for a null view,
                                    // because the request can return after the view is gone.
                                    if (mView != null) {
                                        mView.showMessage(R.string.opration_success);
                                    }
                                    // 发布联系人删除成功的广播
                                    RxBus.getInstance().post(new LabelHolder(name));
                                    RxBus.getInstance().post(new Stub());
                                    RxBus.getInstance().post(new TextHolder(name));

                                    // Four events go out, in order: LabelHolder with the name, a
                                    // Stub, TextHolder with the name, then a MessageState with
                                    // enabled set to true.
                                    MessageState messageState = new MessageState();
                                    messageState.setEnabled(true);
                                    RxBus.getInstance().post(messageState);

                                    // The view is closed only after all four events have been
                                    // posted.
                                    if (mView != null) {
                                        mView.killMyself();
                                    }
                                } else {
                                    // 服务器删除数据失败
                                    if (mView != null) {
                                        // 提示异常
                                        mView.showMessage(R.string.delete_friend_fail);
                                    }
                                }

                            }

                            @Override
                            public void onFinish() {
                                // Hides the loading indicator that onConfirm showed.
                                if (mView != null) {
                                    mView.hideLoading();
                                }
                            }
                        }));
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show();
    }

    @Override
    public void memberOutGroup(final String groupId, final String userId) {
        // Same shape as the delete flow, but here the view is called without a null check.
        new PromptDialog(mContext).setMessage("确认退出群组吗？").setButtonTexts("确定", "取消").setListener(new PromptDialog.PromptListener() {
            @Override
            public void onConfirm() {
                mView.showLoading();
                addDisposable(model.memberOutGroup(groupId, userId, new BaseDataCallback() {
                    @Override
                    public void onSuccess(Object body) {
                        onOutResult((Boolean) body);
                    }

                    public void onOutResult(Boolean success) {
                        if (success) {
                            // The event pairs id 6 with the localized leave text; the dissolve
                            // flow uses id 5, so subscribers can tell the two apart only by the
                            // id.
                            RxBus.getInstance().post(new IdText(6, mContext.getString(R.string.out_group)));
                            // 退出成功
                            mView.killMyself();
                        } else {
                            //退出失败
                            mView.showMessage(R.string.out_group_fail);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Hides the loading indicator that onConfirm showed.
                        mView.hideLoading();
                    }
                }));
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    @Override
    public void dissolveGroup(final String groupId, final String userId) {
        new PromptDialog(mContext).setMessage("确认解散群组吗？").setButtonTexts("确定", "取消").setListener(new PromptDialog.PromptListener() {
            @Override
            public void onConfirm() {
                mView.showLoading();
                addDisposable(model.dissolveGroup(groupId, userId, new BaseDataCallback() {
                    @Override
                    public void onSuccess(Object body) {
                        onDissolveResult((Boolean) body);
                    }

                    public void onDissolveResult(Boolean success) {
                        if (success) {
                            RxBus.getInstance().post(new IdText(5, mContext.getString(R.string.this_group_dissovled)));
                            // Blocks the calling thread for 500 ms between posting the event and
                            // closing the view.
                            SystemClock.sleep(500);
                            // 解散成功
                            mView.killMyself();
                        } else {
                            // 解散失败
                            mView.showMessage(R.string.group_dissolve_fail);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Hides the loading indicator that onConfirm showed.
                        mView.hideLoading();
                    }
                }));
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }
}
