/*
 * Lets the user manage a group passed in as a Serializable extra. initData reads the bean and
 * works out isMaster by comparing the part of roommaster before "@" with the current user's
 * monoId. It then wires the rows and fills the name, intro and verify checkbox, using views that
 * setupActivityComponent found earlier. onClick routes the rows, allowing transfer and rename only
 * for the master. The verify checkbox toggles the group's auth setting in the background and flips
 * back on failure. An RxBus subscription keeps the name and intro rows in step with IdText events
 * until onDestroy.
 */
package com.fenrorex.educate.message.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.holder.IdText;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.contract.IGroupManageContract;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class GroupManageActivity extends IMVPActivity implements View.OnClickListener, IGroupManageContract.View {
    private GroupBean groupBean;
    /**
     * Stays false unless initData finds a bean whose master id matches the current user.
     */
    private boolean isMaster = false;
    private LinearLayout transferLayout, nameLayout, issueAnnoLayout, introLayout;
    private TextView nameView, introView;
    private CheckBox verifyCheckBox;
    private Disposable subscription;

    public static void start(Context context, GroupBean groupBean) {
        Intent intent = new Intent(context, GroupManageActivity.class);
        // The key holds the whole bean, not an id, and must match the key read in initData.
        intent.putExtra("EXTRA_GROUP_ID", groupBean);
        context.startActivity(intent);
    }


    @Override
    public int initContextView(Bundle bundle) {
        return R.layout.activity_group_manage;
    }

    @Override
    public int initTitleRes() {
        return R.string.message_group_manage;
    }

    @SuppressLint("CheckResult")
    @Override
    public void setupActivityComponent() {
        transferLayout = findViewById(R.id.ll_group_transfer);
        issueAnnoLayout = findViewById(R.id.ll_group_issue_anno);
        introLayout = findViewById(R.id.ll_group_intro);
        introView = findViewById(R.id.tv_group_intro);
        nameLayout = findViewById(R.id.ll_group_name);
        nameView = findViewById(R.id.tv_group_name);
        verifyCheckBox = findViewById(R.id.cb_group_roomclassify);

        // Listens for IdText events on the main thread; only ids 2 and 4 are handled.
        subscription = RxBus.getInstance()
                .toObservable(IdText.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        handleEvent((IdText) o);
                    }

                    public void handleEvent(IdText idText) {
                        String result = idText.getText();
                        // For id 2, non-empty text clears the intro row, and empty text shows the
                        // "未编辑" placeholder.
                        if (idText.getId() == 2) {
                            if (!TextUtils.isEmpty(idText.getText())) {
                                introView.setText("");
                            } else {
                                introView.setText("未编辑");
                            }
                        } else if (idText.getId() == 4) {
                            // For id 4, the new name goes into the bean too, so a later rename
                            // from this screen starts from it.
                            if (groupBean != null) {
                                groupBean.setRoomname(result);
                            }
                            nameView.setText(result);
                        }
                    }
                });
    }

    @Override
    public void initData(Bundle bundle) {
        Bundle bundle1 = getIntent().getExtras();
        if (bundle1 != null) {
            groupBean = (GroupBean) bundle1.getSerializable("EXTRA_GROUP_ID");
            if (groupBean != null) {
                // Compares only the part before the first "@"; for example, a roommaster of
                // "12345@server" matches monoId "12345".
                isMaster = groupBean.getRoommaster().split("@")[0].equals(getUserEntity().getMonoId());
                transferLayout.setOnClickListener(this);
                issueAnnoLayout.setOnClickListener(this);
                introLayout.setOnClickListener(this);
                nameLayout.setOnClickListener(this);
                nameView.setText(groupBean.getRoomname());
                // The placeholder shows only when the description is empty; otherwise the row is
                // left blank.
                introView.setText(TextUtils.isEmpty(groupBean.getRoomdescription()) ? "未编辑" : "");
                // The box is checked only when canverif is exactly "1".
                verifyCheckBox.setChecked("1".equals(groupBean.getCanverif()));
                verifyCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoading();
                        // The request below runs through RxUtils.subscribeWithCallback, and its
                        // outcome reaches this callback.
                        RxUtils.subscribeWithCallback(new BaseDataCallback<String>() {
                            @Override
                            public void onSuccess(String data) {
                                onSaved(data);
                            }

                            public void onSaved(String canVerify) {
                            }

                            @Override
                            public void onFail(String errStr) {
                                super.onFail(errStr);
                                // The click has already toggled the box, so flipping it again
                                // restores the state from before the failed request.
                                verifyCheckBox.setChecked(!verifyCheckBox.isChecked());
                            }

                            @Override
                            public void onFinish() {
                                // Hides the loading indicator that was shown just before the
                                // request.
                                hideLoading();
                            }
                        }, new io.reactivex.ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> e) throws Exception {
                                // Requests the opposite of the bean's canverif, e.g. "1" becomes
                                // "0". A non-null result emits that value, and a null result emits
                                // an error that ends in onFail.
                                if (IMClient.setGroupAuth(groupBean.getRoomid(), "1".equals(groupBean.getCanverif()) ? "0" : "1") != null) {
                                    e.onNext("1".equals(groupBean.getCanverif()) ? "0" : "1");
                                } else {
                                    e.onError(new Exception("设置失败"));
                                }
                            }
                        });
                    }

                });
            } else {
                // With extras but no bean, the screen shows a message and closes.
                showMessage("为获取到群信息");
                finish();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Transfer opens the member list in mode 2, and only the master may do so.
        if (v.getId() == R.id.ll_group_transfer) {
            if (isMaster) {
                GroupMembersActivity.start(GroupManageActivity.this, groupBean, 2);
            } else
                showMessage(R.string.only_groupmaster_have_permission);
        } else if (v.getId() == R.id.ll_group_issue_anno) {
            // Announcement and intro share one screen, told apart by mode 1 and mode 2.
            GroupAnnouncementActivity.start(this, groupBean.getRoomid(), 1);
        } else if (v.getId() == R.id.ll_group_intro) {
            GroupAnnouncementActivity.start(this, groupBean.getRoomid(), 2);
        } else if (v.getId() == R.id.ll_group_name) {
            if (isMaster) {
                // Renaming is also limited to the master and starts from the bean's current room
                // name.
                ModifyNameActivity.startForGroup(GroupManageActivity.this, groupBean, groupBean.getRoomname(), 1);
            } else {
                showMessage(R.string.only_groupmaster_have_permission);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing ends the RxBus subscription so events no longer touch this activity's views.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }
}
