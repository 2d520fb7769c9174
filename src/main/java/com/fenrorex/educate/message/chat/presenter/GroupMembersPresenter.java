/*
 * Drives the group member screen: it filters a group's member records into the members list, hands
 * that list to the view, and changes it after server calls. Ownership transfer and member removal
 * both go through GroupMembersModel with a BaseDataCallback. Its onSuccess casts the result to
 * Boolean, and its onFinish hides the loading indicator. A successful transfer or removal posts a
 * RefreshEvent on RxBus. Transfer then closes the view, while removal edits members in place and
 * shows it again. onDestroy releases the model after the base presenter.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.content.Context;
import android.view.View;

import com.fenrorex.asmack.holder.IdText;
import com.fenrorex.asmack.event.RefreshEvent;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.educate.message.chat.contract.IGroupMembersContract;
import com.fenrorex.educate.message.chat.model.GroupMembersModel;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.QuickDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupMembersPresenter extends BasePresenter<IGroupMembersContract.View>
        implements IGroupMembersContract.Presenter {

    private GroupMembersModel model;
    /**
     * Filled only by showMembers and trimmed by deleteGroupMember; it stays null until showMembers
     * keeps at least one member.
     */
    private List<GroupBean.MemberfriendsBean> members;

    public GroupMembersPresenter(Context context, IGroupMembersContract.View view) {
        super(context, view);
        model = new GroupMembersModel();
    }

    @Override
    public void showMembers(GroupBean group) {
        // A null group is ignored and the view is not updated. Each call appends to members
        // without clearing it first, and members whose monoid is the string "-1" are left out.
        if (group != null) {
            for (GroupBean.MemberfriendsBean memberfriendsBean : group.getMemberfriends()) {
                if (!"-1".equals(memberfriendsBean.getMonoid())) {
                    if (members == null) {
                        members = new ArrayList<>();
                    }
                    members.add(memberfriendsBean);
                }
            }
            // On a first call where no member was kept, for example a group whose only entry has
            // monoid "-1", the view receives null.
            mView.showMembers(members);
        }
    }

    @Override
    public void transferGroup(String groupId, GroupBean.MemberfriendsBean member) {
        // Choosing the current user's own monoId returns at once, with no dialog and no server
        // call.
        if (member.getMonoid().equals(mView.getUserEntity().getMonoId())) {
            return;
        }
        new QuickDialog(mContext)
                .setTitle("提示")
                .setMessage("确定转让群主权限？")
                .setConfirmButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mView.showLoading();
                        // The loading indicator is shown only after the user confirms; the cancel
                        // listener does nothing, so cancelling leaves the screen as it was.
                        model.transferGroup(groupId, member, new BaseDataCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                handleResult((Boolean) o);
                            }

                            public void handleResult(Boolean success) {
                                if (success) {
                                    mView.showMessage("群主转让成功");
                                    RxBus.getInstance().post(new RefreshEvent());
                                    // Runs only when the server reports true, after the
                                    // RefreshEvent has been posted.
                                    mView.killMyself();
                                }else{
                                    mView.showMessage("群主转让失败");
                                }
                            }

                            @Override
                            public void onFinish() {
                                mView.hideLoading();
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
    public void deleteGroupMember(String groupId, final GroupBean.MemberfriendsBean member) {
        mView.showLoading();
        model.deleteGroupMember(groupId, member, new BaseDataCallback() {
            @Override
            public void onSuccess(Object o) {
                handleResult((Boolean) o);
            }

            public void handleResult(Boolean success) {
                if (success) {
                    // Removes every entry whose monoid equals the deleted member's, through the
                    // iterator so the list can shrink while it is walked; the same list instance
                    // is then shown again.
                    Iterator<GroupBean.MemberfriendsBean> iterator = members.iterator();
                    while (iterator.hasNext()) {
                        if (member.getMonoid().equals(iterator.next().getMonoid())) {
                            iterator.remove();
                        }
                    }
                    mView.showMembers(members);
                    mView.showMessage("删除群成员成功");
                    // 发送通知
                    RxBus.getInstance().post(new RefreshEvent());
                    RxBus.getInstance().post(new IdText(3, ""));
                } else {
                    mView.showMessage("删除群成员失败");
                }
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
        model.onDestroy();
    }
}
