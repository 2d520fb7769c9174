/*
 * Edits one of three names, chosen by the type extra: a group name (1), the user's own nickname in
 * a group (2) or a memo name for a friend (3). Typing is filtered to ASCII letters, digits and the
 * U+4E00–U+9FA5 range, and newName always holds the filtered text. Save hands an
 * ObservableOnSubscribe to RxUtils.subscribeWithCallback. It calls IMClient for the chosen type
 * and, when the call returns non-null, updates the local database and/or sends a group message. On
 * a true result the callback shows a toast, posts a Stub and a NameHolder on RxBus and finishes.
 */
package com.fenrorex.educate.message.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.holder.IdText;
import com.fenrorex.asmack.holder.LabelHolder;
import com.fenrorex.asmack.holder.NameHolder;
import com.fenrorex.asmack.holder.Stub;
import com.fenrorex.asmack.data.MessageFactory;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.dao.GroupEntityDao;
import com.fenrorex.asmack.dao.UserEntityDao;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.GroupMenonameChangeMessageBean;
import com.fenrorex.asmack.msgbean.UpdateRoomNameBean;
import com.fenrorex.educate.message.R;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;
import educate.dosmono.common.util.IMManager;
import educate.dosmono.common.util.QuickDialog;
import educate.dosmono.common.util.RxUtils;
import educate.dosmono.common.widget.textview.StrokeTextView;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyNameActivity extends IMVPActivity<IPresenter> implements IView {
    /**
     * Set only by startForGroup; it stays null for friend memo editing, which uses friendMonoId
     * instead.
     */
    private GroupBean group;
    private StrokeTextView  titleText;
    private ImageView clearButton;
    private EditText nameEdit;
    /**
     * Seeded from originalName in readExtras, so saving without edits finishes without a server
     * call.
     */
    private String newName = "";
    private String friendMonoId = "";
    // 1: group name, 2: own nickname in group, 3: friend memo name
    private int editType = 1;
    private String originalName = "";

    /**
     * The whole GroupBean is stored as a Serializable under "EXTRA_GROUP_ID" and read back with
     * getSerializable.
     */
    public static void startForGroup(Context context, GroupBean group, String originalName, int editType) {
        Intent intent = new Intent(context, ModifyNameActivity.class);
        intent.putExtra("EXTRA_GROUP_ID", group);
        intent.putExtra("EXTRA_TYPE", editType);
        intent.putExtra("EXTRA_NAME", originalName);
        context.startActivity(intent);
    }

    /**
     * The type is fixed at 3, and no group is passed.
     */
    public static void startForFriend(Context context, String friendMonoId, String originalName) {
        Intent intent = new Intent(context, ModifyNameActivity.class);
        intent.putExtra("EXTRA_FRIENDMNOID", friendMonoId);
        intent.putExtra("EXTRA_TYPE", 3);
        intent.putExtra("EXTRA_NAME", originalName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_name);
        // Extras are read before the views and toolbar so editType and originalName are ready for
        // the hint, the initial text and the title.
        readExtras();
        initToolbar2();
        initViews();
    }

    private void readExtras() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            group = (GroupBean) bundle.getSerializable("EXTRA_GROUP_ID");
            // getInt yields 0 when the key is missing; the field's default of 1 survives only when
            // there are no extras at all.
            editType = bundle.getInt("EXTRA_TYPE");
            friendMonoId = bundle.getString("EXTRA_FRIENDMNOID");
            // Defaults to "" so originalName is never null when equals is called on save.
            originalName = bundle.getString("EXTRA_NAME", "");
            newName = originalName;
        }
    }

    private void initViews() {
        nameEdit = findViewById(R.id.et_name);
        clearButton = findViewById(R.id.iv_clean);
        // 设置输入合法参数提醒
        if (editType == 3) {
            nameEdit.setHint("中文、英文、数字、长度不能超过16个字");
        }
        // The initial text is set before the watcher is attached, so the original name is shown
        // unfiltered.
        nameEdit.setText(TextUtils.isEmpty(originalName) ?  "" : originalName);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String str = nameEdit.getText().toString();
                // 只允许字母、数字和汉字
                Pattern pattern = Pattern.compile("[^a-zA-Z0-9\u4E00-\u9FA5]");
                Matcher matcher = pattern.matcher(str);
                String trans = matcher.replaceAll("").trim();
                // setText re-enters this watcher. On the second pass nothing is stripped, so the
                // text is not set again and the loop stops. The caret is moved to the end.
                if (!str.equals(trans)) {
                    nameEdit.setText(trans);
                    nameEdit.setSelection(trans.length());
                }
                // Read after any filtering, so newName holds the cleaned text.
                newName = nameEdit.getText().toString();
                clearButton.setVisibility(newName.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameEdit.setText("");
            }
        });
    }

    private void initToolbar2() {
        Toolbar toolbar = findViewById(R.id.group_anno_toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            setTitleBar(toolbar);
            findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty text exits at once. Any non-empty text, including the unchanged
                    // original, asks for confirmation first.
                    if (TextUtils.isEmpty(newName)) {
                        finish();
                    } else {
                        new QuickDialog(ModifyNameActivity.this)
                                .setTitle("提示")
                                .setMessage("你还没保存编辑的内容，确定要退出吗？")
                                .setConfirmButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        finish();
                                    }
                                })
                                .setCancelButton("取消", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                })
                                .show();
                    }
                }
            });

            findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs the save when the name is empty or differs from the original; an
                    // unchanged non-empty name just finishes.
                    if (TextUtils.isEmpty(newName) || !originalName.equals(newName)) {
                        RxUtils.subscribeWithCallback(new BaseDataCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean aBoolean) {
                                handleResult(aBoolean);
                            }

                            public void handleResult(final Boolean isSuccess) {
                                // A false result leaves the screen open without any message.
                                if (isSuccess) {
                                    AppUtil.showToast(ModifyNameActivity.this.getString(R.string.opration_success));
                                    // Both events are posted for every edit type, together with
                                    // the new name.
                                    RxBus.getInstance().post(new Stub());
                                    RxBus.getInstance().post(new NameHolder(newName));
                                    finish();
                                }
                            }

                            @Override
                            public void onFinish() {

                            }
                        }, new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                                // Starts as "" (non-null), so a type outside 1 to 3 reaches onNext
                                // with true without any server call.
                                String monoid = "";
                                if (editType == 1) {
                                    // Group names need at least 2 characters. Example: "A" raises
                                    // the name_must_more_than_two error.
                                    if (newName.length() >= 2) {
                                        // 修改群名称除了要修改当前组件的群名称，还需要发送一条消息
                                        monoid = IMClient.setRoomName(group.getRoomid(), newName);
                                        // A null return from IMClient is treated as failure and
                                        // skips the local updates.
                                        if (null != monoid) {
                                            // Looks up the one local group row for this room id
                                            // and writes the new name into it.
                                            GroupEntity entity = DaoManager.getInstance(AppUtil.getContext()).getGroupEntityDao().queryBuilder().where(GroupEntityDao.Properties.roomid.eq(group.getRoomid())).build().unique();
                                            entity.setRoomName(newName);
                                            DaoManager.getInstance(AppUtil.getContext()).getGroupEntityDao().update(entity);
                                            UpdateRoomNameBean bean = new UpdateRoomNameBean();
                                            bean.setRoomname(newName);
                                            // Members are told of the rename through a
                                            // ROOMNAME_MODIFY protocol message sent to the group
                                            // with no callback.
                                            IMProtocal imProtocal = MessageFactory.createProtocal(group.getRoomid(), ImQueryCode.ROOMNAME_MODIFY, bean);
                                            // 不用回调
                                            IMManager.getInstance().sendMessage(ImType.TYPE_CHATGROUP, imProtocal, null);
                                            RxBus.getInstance().post(new IdText(4, newName));
                                        }
                                    } else {
                                        emitter.onError(new Exception(getString(R.string.name_must_more_than_two)));
                                    }

                                } else if (editType == 2) {
                                    // Only the group is told of the nickname change; no local row
                                    // is updated here.
                                    monoid = IMClient.setSelfGroupNickname(group.getRoomid(), newName);
                                    if (null != monoid) {
                                        GroupMenonameChangeMessageBean entity = new GroupMenonameChangeMessageBean();
                                        entity.setGroupMemoname(newName);
                                        IMProtocal imProtocal = MessageFactory.createProtocal(group.getRoomid(), ImQueryCode.GROUP_MINE_NICKNAME_CHANGE, entity);
                                        // 不用回调
                                        IMManager.getInstance().sendMessage(ImType.TYPE_CHATGROUP, imProtocal, null);
                                    }

                                } else if (editType == 3) {
                                    monoid = IMClient.setFriendMemoName(friendMonoId, newName);
                                    // 本地数据库修改
                                    if (null != monoid) {
                                        // Looks up the one local user row for this friend, stores
                                        // the memo name and then posts a LabelHolder carrying the
                                        // friend id.
                                        UserEntity mUserEntity = DaoManager.getInstance(AppUtil.getContext()).getUserEntityDao().queryBuilder().where(UserEntityDao.Properties.monoid.eq(friendMonoId)).build().unique();
                                        mUserEntity.setMemoname(newName);
                                        DaoManager.getInstance(AppUtil.getContext()).getUserEntityDao().update(mUserEntity);
                                        RxBus.getInstance().post(new LabelHolder(friendMonoId));
                                    }
                                }
                                // The result is true exactly when the server call for the chosen
                                // type returned non-null.
                                emitter.onNext(null != monoid);
                            }
                        });
                    } else {
                        finish();
                    }
                }

            });

            titleText = findViewById(R.id.tv_title);
            // Any type other than 1 or 2 gets the friend memo title.
            titleText.setText(editType == 1 ? getString(R.string.set_group_name)
                    : (editType == 2 ? getString(R.string.setInGroupName) : getString(R.string.set_friend_memoname)));
        }
    }


    /**
     * These hooks return 0 or do nothing; this activity sets its layout, toolbar and views itself
     * in onCreate.
     */
    @Override
    public int initTitleRes() {
        return 0;
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void setupActivityComponent() {

    }


}
